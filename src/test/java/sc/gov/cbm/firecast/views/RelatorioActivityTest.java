package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.services.MonitoramentoService;

public class RelatorioActivityTest extends TesteComServidor {

    private static TextView campo(ListView lista, int linha, int id) {
        return lista.getChildAt(linha).findViewById(id);
    }

    @Test
    public void viaturasDeHojeDoServidor() throws Exception {
        // ASU-02 gets a call that the monitoring service will pick up. A started activity shows
        // the service has fetched it, which marks the call delivered, so the report lists ASU-02
        // as in an occurrence.
        monitorando("joao", "'ABTR-01','ASU-02'");
        despacha("ASU-02", "ASU - QUEDA");
        ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
        aguarda(() -> proximaTela() != null);

        RelatorioActivity tela = Robolectric.buildActivity(RelatorioActivity.class).setup().get();
        tela.findViewById(R.id.btn_consultar_relatorio).performClick();
        ListView lista = tela.findViewById(R.id.lv_relatorio_cidades);
        TextView titulo = tela.findViewById(R.id.tv_titulo_relatorio);
        // The rows and the title come from separate replies (the count comes from the numero=1
        // request), so both are awaited.
        aguarda(() -> lista.getChildCount() == 2 && titulo.getText().length() > 0);
        monitoramento.destroy();

        assertEquals("Viaturas (2 neste servidor) que acessaram o app no serviço de hoje:", titulo.getText().toString());
        assertEquals("ABTR-01", campo(lista, 0, R.id.tv_viatura_relatorio_dados).getText().toString());
        assertEquals("Florianópolis", campo(lista, 0, R.id.tv_cidade_relatorio_dados).getText().toString());
        assertEquals("ATIVA", campo(lista, 0, R.id.tv_fim_relatorio_dados).getText().toString());
        assertEquals(Color.parseColor("#ff669900"), campo(lista, 0, R.id.tv_viatura_relatorio_dados).getCurrentTextColor());
        assertEquals("OCORRÊNCIA", campo(lista, 1, R.id.tv_fim_relatorio_dados).getText().toString());
        assertEquals(Color.parseColor("#f7b32c"), campo(lista, 1, R.id.tv_viatura_relatorio_dados).getCurrentTextColor());
    }
}
