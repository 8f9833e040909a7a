package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class CadastroE193ActivityTest extends TesteComServidor {

    private static int itens(CadastroE193Activity tela, int spinner) {
        return ((Spinner) tela.findViewById(spinner)).getAdapter().getCount();
    }

    private static void escolheDataEHora(CadastroE193Activity tela) {
        tela.MostrarData(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        toca((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        tela.MostrarHora(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        toca((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void cadastraAGuarnicao() throws Exception {
        Globals.setUserName("joao");
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "servidor", CAPITAL);
        MainActivity principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        aguarda(() -> "Matrícula: '123456'".equals(((android.widget.TextView) principal.findViewById(R.id.tv_matricula)).getText().toString()));
        shadowOf(app()).clearNextStartedActivities();
        principal.findViewById(R.id.btn_cadastro_e193).performClick();
        Intent[] cadastro = new Intent[1];
        aguarda(() -> (cadastro[0] = proximaTela()) != null);
        assertEquals(CadastroE193Activity.class.getName(), cadastro[0].getComponent().getClassName());

        CadastroE193Activity tela = Robolectric.buildActivity(CadastroE193Activity.class, cadastro[0]).setup().get();
        assertEquals(2, itens(tela, R.id.sp_tipo_escala));
        assertEquals(3, itens(tela, R.id.sp_funcao_cadastro));
        assertEquals(3, itens(tela, R.id.sp_viatura_cadastro));
        assertEquals(2, itens(tela, R.id.sp_obm_cadastro));
        assertEquals(4, itens(tela, R.id.sp_cidade_escala));
        assertEquals(21, itens(tela, R.id.sp_intervalo_escala));
        assertEquals("123456", ((EditText) tela.findViewById(R.id.et_matricula_cadastro)).getText().toString());

        tela.findViewById(R.id.next_button).performClick();
        assertEquals("SELECIONE A DATA E HORA", mensagem(ultimoDialogo()));

        escolheDataEHora(tela);
        ((Spinner) tela.findViewById(R.id.sp_viatura_cadastro)).setSelection(2);
        aguarda(() -> "ABT-03".equals(tela.viaturaSelecionada.getCodigo()));
        tela.findViewById(R.id.next_button).performClick();
        aguarda(() -> "Cadastro realizado com sucesso!".equals(mensagem(ultimoDialogo())));
        assertEquals("2", ManageSharedPreferences.getStringFromSharedPreference(app(), "PREF_FILE_NAMES", "viaturaEscala"));

        CadastroE193Activity outra = Robolectric.buildActivity(CadastroE193Activity.class).setup().get();
        assertEquals(2, ((Spinner) outra.findViewById(R.id.sp_viatura_cadastro)).getSelectedItemPosition());
        ((EditText) outra.findViewById(R.id.et_matricula_cadastro)).setText("");
        escolheDataEHora(outra);
        outra.findViewById(R.id.next_button).performClick();
        aguarda(() -> "Verifique as informações e tente novamente.".equals(mensagem(ultimoDialogo())));
    }
}
