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
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class StopServicesTest extends TesteComServidor {

    @Test
    public void registraOFimEParaTodosOsServicos() throws Exception {
        monitorando("joao", "'ABTR-01','ASU-02'");
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "servidor", CAPITAL);
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "usuario", "joao");
        // The vehicle list ends with the registration number, in the order the server's vehicle
        // query returns it.
        ManageSharedPreferences.putInSharedPreferences(app(), "PREF_FILE_NAMES", "listaViaturasMatricula", "'ABTR-01','ASU-02','123456'");
        ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
        // Log 1 has opened today's session for both vehicles.
        aguarda(() -> servidor.sessaoAberta(CAPITAL, "ABTR-01") && servidor.sessaoAberta(CAPITAL, "ASU-02"));

        StopServices parada = Robolectric.buildActivity(StopServices.class).setup().get();
        assertTrue(parada.isFinishing());
        // Closing both sessions needs log 2 sent for each vehicle, which happens after the
        // activity has already finished.
        aguarda(() -> !servidor.sessaoAberta(CAPITAL, "ABTR-01") && !servidor.sessaoAberta(CAPITAL, "ASU-02"));

        Set<String> parados = new HashSet<>();
        // Drains the stopped-service queue, so each stopped service is seen once.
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

    @Test
    public void as8HorasVoltaAoLoginEOMonitoramentoPara() throws Exception {
        monitorando("joao", "'ABTR-01'");
        TimeZone anterior = TimeZone.getDefault();
        // Um fuso fixo em que agora são 08:00:05 no relógio do aparelho.
        long agora = System.currentTimeMillis();
        // Offset = (08:00:05 − now) mod 24h. Example: at 14:00:00 UTC, the offset is 18:00:05, and
        // 14:00:00 + 18:00:05 ≡ 08:00:05. The offset is below 86,400,000, so it fits the int cast.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(8 * 3600_000L + 5_000L - agora, 24 * 3600_000L), "Turno"));
        try {
            ServiceController<MonitoramentoService> monitoramento = Robolectric.buildService(MonitoramentoService.class).create();
            // At this hour, the service stops itself and opens the login screen.
            aguarda(() -> shadowOf(monitoramento.get()).isStoppedBySelf());
            assertEquals(LoginActivity.class.getName(), proximaTela().getComponent().getClassName());
            monitoramento.destroy();
        } finally {
            // Restores the real zone so later tests see the actual clock time.
            TimeZone.setDefault(anterior);
        }
    }
}
