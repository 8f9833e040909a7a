package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class LoginActivityTest extends TesteComServidor {

    /**
     * Builds the login screen through the full lifecycle, up to resumed.
     */
    private LoginActivity abre() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Calls efetuaLogin directly with a null view, the same handler the login button would use.
     */
    private void entra(LoginActivity tela, String usuario, String senha) {
        tela.txtId.setText(usuario);
        tela.txtPwd.setText(senha);
        tela.efetuaLogin(null);
    }

    @Test
    public void abrePeloLancadorComAVersao() throws Exception {
        // The manifest must resolve the launcher intent of this package to LoginActivity.
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo atividade = app().getPackageManager().resolveActivity(lancador, 0);
        assertEquals(LoginActivity.class.getName(), atividade.activityInfo.name);

        // Snapshot of the threads, so the final wait shows the screen stops its request threads on
        // destroy.
        Set<Thread> antes = filasVolley();
        ActivityController<LoginActivity> controle = Robolectric.buildActivity(LoginActivity.class, lancador).setup();
        String versao = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // There is no space between the label and the version name.
        assertEquals("Versão:" + versao, ((TextView) controle.get().findViewById(R.id.tv_app_version)).getText().toString());
        controle.destroy();
        aguarda(() -> antes.containsAll(filasVolley()));
    }

    @Test
    public void parCertoAbreOMonitoramentoEGuardaOLogin() throws Exception {
        LoginActivity tela = abre();
        entra(tela, "joao", "senha123");
        // The screen finishes only after the server accepts the pair, so the checks below run on
        // the finished state.
        aguarda(tela::isFinishing);

        assertEquals(MainActivity.class.getName(), proximaTela().getComponent().getClassName());
        assertEquals("joao", Globals.getUserName());
        assertEquals(1, Globals.getverificadorLogin());
        // The user is remembered in a string set that later feeds the user field suggestions.
        assertEquals(new LinkedHashSet<>(Arrays.asList("joao")),
                ManageSharedPreferences.getSetStringFromSharedPreference(app(), "PREF_FILE_NAMES", "login"));
    }

    @Test
    public void parErradoLimpaASenhaEServidorForaAvisa() throws Exception {
        LoginActivity tela = abre();
        entra(tela, "joao", "errada");
        aguarda(() -> "Usuário ou senha incorretos.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected pair clears only the password and keeps the user.
        assertEquals("", tela.txtPwd.getText().toString());
        assertEquals("joao", tela.txtId.getText().toString());

        // Uma resposta sem "chave" fecha a espera e avisa como falha de conexão.
        tela.URL_LDAP = Globals.PAGINA_QUESTOES;
        entra(tela, "joao", "senha123");
        aguarda(() -> "Problema ao conectar com o E193.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed on this path as well.
        assertFalse(tela.pDialog.isShowing());
        // Both cases show the same toast, so it is cleared here or the next wait would pass on the
        // old one.
        ShadowToast.reset();

        tela.URL_LDAP = servidorFora("arquivo-verificador-ldap.php");
        entra(tela, "joao", "senha123");
        aguarda(() -> "Problema ao conectar com o E193.".equals(ShadowToast.getTextOfLatestToast()));
        // With the server unreachable, no screen is opened.
        assertNull(proximaTela());
    }

    @Test
    public void telaDeLogin() throws Exception {
        // Two saved logins must show up as two suggestions in the user field.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "login",
                new LinkedHashSet<>(Arrays.asList("joao", "maria")));
        LoginActivity tela = abre();
        assertEquals(2, tela.txtId.getAdapter().getCount());

        CheckBox mostrar = tela.findViewById(R.id.show_password);
        mostrar.setChecked(true);
        // Checking the box removes the transformation, so the password is shown in plain text.
        assertNull(tela.txtPwd.getTransformationMethod());
        mostrar.setChecked(false);
        assertTrue(tela.txtPwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Buttons and pages are parallel arrays: each button opens SocialActivity with the page at
        // the same index.
        int[] botoes = {R.id.icon_face, R.id.icon_twitter, R.id.icon_igarape, R.id.icon_cbm};
        String[] paginas = {"https://pt-br.facebook.com/FBEX", "https://twitter.com/FBEX193",
                "https://www.partner.example/", "https://portal.fbex.example/"};
        for (int i = 0; i < botoes.length; i++) {
            tela.findViewById(botoes[i]).performClick();
            Intent social = proximaTela();
            assertEquals(SocialActivity.class.getName(), social.getComponent().getClassName());
            SocialActivity pagina = Robolectric.buildActivity(SocialActivity.class, social).setup().get();
            assertEquals(paginas[i], shadowOf((WebView) pagina.findViewById(R.id.wv_pagina)).getLastLoadedUrl());
        }

        // Going back asks for confirmation. Accepting starts StopServices and finishes the screen.
        tela.onBackPressed();
        assertEquals("Deseja encerrar o aplicativo?", mensagem(ultimoDialogo()));
        toca(ultimoDialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(StopServices.class.getName(), proximaTela().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }
}
