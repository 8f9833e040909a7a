package sc.gov.cbm.firecast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import sc.gov.cbm.firecast.GeocoderDeTeste;
import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.views.OcorrenciaActivity;

public class LocationServiceTest extends TesteComServidor {

    private long instante;

    /**
     * Simulates a GPS fix. Each call moves elapsed realtime forward by 3 s (3_000_000_000 ns), so
     * no two fixes share a timestamp.
     */
    private void posicao(double latitude, double longitude) {
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(latitude);
        fixo.setLongitude(longitude);
        fixo.setTime(System.currentTimeMillis());
        instante += 3_000_000_000L;
        fixo.setElapsedRealtimeNanos(instante);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fixo);
    }

    @Test
    public void posicoesVaoAoServidorEDisparamJ9J10EJ12() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        monitorando("joao", "'ASU-02'");
        String id = despacha("ASU-02", "ASU - QUEDA");
        Intent aberta = entrega();
        // The test geocoder resolves the occurrence address to these coordinates. On create the
        // service turns them into DMS: -27.5954 becomes 27°35'43.4"S.
        GeocoderDeTeste.enderecos.put("Rua das Acácias, 120, Centro, Florianópolis", new double[]{-27.5954, -48.548});
        OcorrenciaActivity tela = Robolectric.buildActivity(OcorrenciaActivity.class, aberta).setup().get();
        toca(ultimoDialogo(), AlertDialog.BUTTON_NEUTRAL);

        ServiceController<LocationService> gps = Robolectric.buildService(LocationService.class).create();
        assertEquals("Coordenadas: 27°35'43.4\"S 48°32'52.8\"W", Globals.getDMSOcorrencia());
        // Wait until the GPS listener is registered, because a fix simulated before that reaches
        // no listener.
        aguarda(() -> !shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // The first fix sends J9 and posts the vehicle position tagged with the occurrence id.
        posicao(-27.61, -48.56);
        aguarda(() -> servidor.passos(id).size() == 1);
        assertEquals("j9", servidor.passos(id).get(0).get("jota"));
        assertEquals(-27.61, Globals.getLatitudeJ9(), 0);
        assertEquals(-27.61, servidor.ultimaPosicao("ASU-02").getDouble("lat"), 0);
        assertEquals(id, servidor.ultimaPosicao("ASU-02").getString("id_ocorrencia"));

        // This fix is still away from the address: it only updates the position, with no new step
        // and no new screen.
        posicao(-27.603, -48.555);
        aguarda(() -> servidor.ultimaPosicao("ASU-02").optDouble("lat") == -27.603);
        assertEquals(1, servidor.passos(id).size());
        assertNull(proximaTela());

        // About 11 m from the address (0.0001° of latitude), this fix sends J10 and reopens
        // OcorrenciaActivity.
        posicao(-27.5955, -48.548);
        aguarda(() -> servidor.passos(id).size() == 2);
        assertEquals("j10", servidor.passos(id).get(1).get("jota"));
        assertEquals("-27.5955", servidor.passos(id).get(1).get("lat_o"));
        assertEquals(OcorrenciaActivity.class.getName(), proximaTela().getComponent().getClassName());

        // J11 enables the J12 button. A later fix away from the address then sends J12 as the
        // fourth step and closes the screen.
        tela.findViewById(R.id.btn_j11).performClick();
        aguarda(() -> servidor.passos(id).size() == 3 && tela.findViewById(R.id.btn_j12).isEnabled());
        posicao(-27.6102, -48.56);
        aguarda(tela::isFinishing);
        assertEquals("j12", servidor.passos(id).get(3).get("jota"));
        gps.destroy();
        // Destroying the service removes its GPS listener.
        assertTrue(shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // Sem ocorrência em Globals o fixo não derruba o serviço: ainda anuncia o J9.
        Globals.setInfosOcorrencia(null);
        ServiceController<LocationService> semOcorrencia = Robolectric.buildService(LocationService.class).create();
        aguarda(() -> !shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        posicao(-27.62, -48.57);
        aguarda(() -> semOcorrencia.get().verificadorJ9);
        semOcorrencia.destroy();
    }
}
