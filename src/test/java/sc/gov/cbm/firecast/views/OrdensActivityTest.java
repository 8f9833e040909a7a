package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;

public class OrdensActivityTest extends TesteComServidor {

    private static String texto(ListView lista, int linha, int id) {
        return ((TextView) lista.getChildAt(linha).findViewById(id)).getText().toString();
    }

    /**
     * Selects the server at index servidor, waits until the screen has taken that selection, then
     * queries and waits for exactly linhas rows. Clicking before the selection lands would query
     * the previous server.
     */
    private static ListView consulta(OrdensActivity tela, int servidor, int linhas) throws Exception {
        Spinner servidores = tela.findViewById(R.id.sp_servidores_ordens);
        servidores.setSelection(servidor);
        aguarda(() -> tela.servidorSelecionado == servidores.getSelectedItem());
        tela.findViewById(R.id.btn_consultar_ordens).performClick();
        ListView lista = tela.findViewById(R.id.lv_ordens_servico);
        aguarda(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == linhas);
        return lista;
    }

    @Test
    public void foraDaRedeDoQuartelNegaOAcesso() {
        // Without a wifi() call, the screen denies access as soon as it is set up.
        OrdensActivity tela = Robolectric.buildActivity(OrdensActivity.class).setup().get();
        assertEquals("ACESSO NEGADO", shadowOf(ultimoDialogo()).getTitle().toString());
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), proximaTela().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void naRedeDoQuartelListaAsOrdens() throws Exception {
        // A barracks network address, so the query is allowed.
        wifi("10.193.40.7");
        OrdensActivity tela = Robolectric.buildActivity(OrdensActivity.class).setup().get();
        ListView lista = consulta(tela, 0, 2);
        assertEquals("ABTR-01", texto(lista, 0, R.id.tv_viatura_ordem_dados));
        assertEquals("OS-001/2026", texto(lista, 0, R.id.tv_numero_ordem_dados));
        shadowOf(lista).performItemClick(0);
        Intent ordem = proximaTela();
        assertEquals(Intent.ACTION_VIEW, ordem.getAction());
        assertEquals("https://ordens.fbex.example/os-001-2026.pdf", ordem.getDataString());

        // Index 2 has no orders, so the server answers with its single placeholder row: null
        // vehicle and number, link "NENHUM REGISTRO".
        lista = consulta(tela, 2, 1);
        assertEquals("A pesquisa não teve retorno", texto(lista, 0, R.id.tv_viatura_ordem_dados));
        assertEquals(View.INVISIBLE, lista.getChildAt(0).findViewById(R.id.tv_numero_ordem_dados).getVisibility());
        // The placeholder is not opened as a link; its text is shown as a toast.
        shadowOf(lista).performItemClick(0);
        assertEquals("NENHUM REGISTRO", ShadowToast.getTextOfLatestToast());
    }
}
