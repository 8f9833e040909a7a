package sc.gov.cbm.firecast.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class StopServicesTest extends TesteComServidor {

    @Test
    public void registraOFimEParaTodosOsServicos() throws Exception {
        monitorando("joao", "'ABTR-01','ASU-02'");
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "servidor", CAPITAL);
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "usuario", "joao");
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "listaViaturasMatricula", "'ABTR-01','ASU-02','123456'");
        ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
        aguarda(() -> servidor.sessaoAberta(CAPITAL, "ABTR-01") && servidor.sessaoAberta(CAPITAL, "ASU-02"));

        StopServices parada = Robolectric.buildActivity(StopServices.class).setup().get();
        assertTrue(parada.isFinishing());
        aguarda(() -> !servidor.sessaoAberta(CAPITAL, "ABTR-01") && !servidor.sessaoAberta(CAPITAL, "ASU-02"));

        Set<String> parados = new HashSet<>();
        for (Intent parado = shadowOf(app()).getNextStoppedService(); parado != null; parado = shadowOf(app()).getNextStoppedService()) {
            parados.add(parado.getComponent().getShortClassName());
        }
        assertEquals(Set.of("sc.gov.cbm.firecast.services.BackgroundVideoRecorder", "sc.gov.cbm.firecast.services.UploadService",
                "sc.gov.cbm.firecast.services.RadioOnlineService", "sc.gov.cbm.firecast.services.PlayerService",
                "sc.gov.cbm.firecast.services.LocationService", "sc.gov.cbm.firecast.services.SocketService",
                "sc.gov.cbm.firecast.services.MonitoramentoService", "sc.gov.cbm.firecast.services.NovaOcorrenciaService",
                "sc.gov.cbm.firecast.services.ControleJotasService"), parados);
        monitoramento.destroy();
    }
}
