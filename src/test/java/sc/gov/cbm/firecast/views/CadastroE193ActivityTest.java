package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.entity.ListasCadastroGu;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class CadastroE193ActivityTest extends TesteComServidor {

    /**
     * Number of items in the spinner's adapter.
     */
    private static int itens(CadastroE193Activity tela, int spinner) {
        return ((Spinner) tela.findViewById(spinner)).getAdapter().getCount();
    }

    /** Abre os dois seletores, a hora posta em 9:30, e toca este botão em cada um. */
    private static void respondeDataEHora(CadastroE193Activity tela, int botao) {
        tela.MostrarData(null);
        // Run the main looper so the dialog is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        toca((AlertDialog) ShadowDialog.getLatestDialog(), botao);
        tela.MostrarHora(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        toca((AlertDialog) ShadowDialog.getLatestDialog(), botao);
    }

    @Test
    public void cadastraAGuarnicao() throws Exception {
        Globals.setUserName("joao");
        // MainActivity picks its server from this stored preference.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "servidor", CAPITAL);
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait for the matrícula to load. It arrives quoted, and the form shows it without quotes.
        aguarda(() -> "Matrícula: '123456'".equals(((android.widget.TextView) principal.findViewById(R.id.tv_matricula)).getText().toString()));
        // Clear earlier screens so that proximaTela only sees the registration screen.
        shadowOf(app()).clearNextStartedActivities();
        // Uma corrente que falha no meio não deixa itens para a próxima.
        principal.findViewById(R.id.btn_cadastro_e193).performClick();
        // The URL is changed after the click, so the chain fails partway through, at the functions
        // step. The counts below would grow if items from that run were kept.
        principal.urlCadastroGu = servidorFora("arquivo-cadastro-gu.php");
        aguarda(() -> ultimoDialogo() != null && "Problema na função carregaInfosFuncoes".equals(mensagem(ultimoDialogo())));
        principal.urlCadastroGu = Globals.PAGINA_CADASTRO_GU;
        principal.findViewById(R.id.btn_cadastro_e193).performClick();
        Intent[] cadastro = new Intent[1];
        aguarda(() -> (cadastro[0] = proximaTela()) != null);
        assertEquals(CadastroE193Activity.class.getName(), cadastro[0].getComponent().getClassName());

        CadastroE193Activity tela = Robolectric.buildActivity(CadastroE193Activity.class, cadastro[0]).setup().get();
        // The spinner counts come from the server lists; the 21 intervals come from
        // buildListaIntervalos.
        assertEquals(2, itens(tela, R.id.sp_tipo_escala));
        assertEquals(3, itens(tela, R.id.sp_funcao_cadastro));
        assertEquals(3, itens(tela, R.id.sp_viatura_cadastro));
        assertEquals(2, itens(tela, R.id.sp_obm_cadastro));
        assertEquals(4, itens(tela, R.id.sp_cidade_escala));
        assertEquals(21, itens(tela, R.id.sp_intervalo_escala));
        assertEquals("123456", ((EditText) tela.findViewById(R.id.et_matricula_cadastro)).getText().toString());

        tela.findViewById(R.id.next_button).performClick();
        // Going on without a date and time shows this warning.
        assertEquals("SELECIONE A DATA E HORA", mensagem(ultimoDialogo()));

        respondeDataEHora(tela, AlertDialog.BUTTON_POSITIVE);
        // Confirming and then cancelling keeps the confirmed date and time.
        respondeDataEHora(tela, AlertDialog.BUTTON_NEGATIVE);
        ((Spinner) tela.findViewById(R.id.sp_viatura_cadastro)).setSelection(2);
        // The spinner reports its selection through a listener, so the test waits for it.
        aguarda(() -> "ABT-03".equals(tela.viaturaSelecionada.getCodigo()));
        tela.findViewById(R.id.next_button).performClick();
        aguarda(() -> "Cadastro realizado com sucesso!".equals(mensagem(ultimoDialogo())));
        // Vai a data e a hora que a tela mostra.
        assertEquals(tela.txtData.getText().toString(),
                tela.parametros.get("dia") + "/" + tela.parametros.get("mes") + "/" + tela.parametros.get("ano") + " ");
        // The hour is not zero-padded: "9:30", sent as "9" and "30".
        assertEquals("9:30", tela.txtHora.getText().toString());
        assertEquals("9", tela.parametros.get("hora"));
        assertEquals("30", tela.parametros.get("minuto"));
        // The chosen vehicle position is saved as the string "2" and preselected the next time the
        // screen opens.
        assertEquals("2", ManageSharedPreferences.getStringFromSharedPreference(app(), "PREF_FILE_NAMES", "viaturaEscala"));

        CadastroE193Activity outra = Robolectric.buildActivity(CadastroE193Activity.class).setup().get();
        assertEquals(2, ((Spinner) outra.findViewById(R.id.sp_viatura_cadastro)).getSelectedItemPosition());
        ((EditText) outra.findViewById(R.id.et_matricula_cadastro)).setText("");
        respondeDataEHora(outra, AlertDialog.BUTTON_POSITIVE);
        outra.findViewById(R.id.next_button).performClick();
        aguarda(() -> "Verifique as informações e tente novamente.".equals(mensagem(ultimoDialogo())));
    }

    @Test
    public void listaVaziaPosicaoGuardadaForaGiroERedeFora() throws Exception {
        Globals.setUserName("joao");
        Globals.setMatricula("'123456'");
        Globals.setServidorSelecionado(CAPITAL);
        // One single-item list is shared by four spinners, while the city list is empty.
        ArrayList<ListasCadastroGu> uma = new ArrayList<>(List.of(ListasCadastroGu.buildListaEscalasDefault(
                new JSONObject("{\"ch_tp_escala\":\"1\",\"nm_tp_escala\":\"24X72\"}"))));
        Globals.setListaDeEscalas(uma);
        Globals.setListaDeFuncoes(uma);
        Globals.setListaDeViaturas(uma);
        Globals.setListaDeObms(uma);
        Globals.setListaDeCidades(new ArrayList<>());
        for (String chave : List.of("tipoEscala", "funcaoEscala", "viaturaEscala", "obmEscala", "cidadeEscala", "intervaloEscala")) {
            ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", chave, "0");
        }
        // Uma posição igual ao tamanho da lista não é posição dela: a tela abre no primeiro item.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "tipoEscala", "1");
        CadastroE193Activity vazia = Robolectric.buildActivity(CadastroE193Activity.class).setup().get();
        assertEquals(0, ((Spinner) vazia.findViewById(R.id.sp_tipo_escala)).getSelectedItemPosition());
        // Sem cidade escolhida a tela fecha sem guardar nem enviar.
        respondeDataEHora(vazia, AlertDialog.BUTTON_POSITIVE);
        vazia.findViewById(R.id.next_button).performClick();
        assertTrue(vazia.isFinishing());
        // tipoEscala keeps its old "1", which shows nothing was saved.
        assertEquals("1", ManageSharedPreferences.getStringFromSharedPreference(app(), "PREF_FILE_NAMES", "tipoEscala"));

        Globals.setListaDeCidades(uma);
        // Snapshot of the Volley threads so the test can show that destroy stops the queue this
        // screen started.
        Set<Thread> antes = filasVolley();
        ActivityController<CadastroE193Activity> controle = Robolectric.buildActivity(CadastroE193Activity.class).setup();
        // O seletor de data aberto sobrevive ao giro da tela e preenche a tela nova.
        controle.get().MostrarData(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity plays the part of a screen rotation.
        controle.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        toca((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        CadastroE193Activity tela = controle.get();
        // The new instance receives the confirmed date.
        assertTrue(tela.verificadorData);
        tela.MostrarHora(null);
        shadowOf(Looper.getMainLooper()).idle();
        toca((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        tela.urlCadastroGu = servidorFora("arquivo-cadastro-gu.php");
        tela.findViewById(R.id.next_button).performClick();
        // An unreachable server gives the retry message.
        aguarda(() -> "Problema ao enviar o cadastro, tente novamente.".equals(mensagem(ultimoDialogo())));
        controle.destroy();
        // After destroy, no Volley thread is left beyond those that existed before.
        aguarda(() -> antes.containsAll(filasVolley()));
    }
}
