package sc.gov.cbm.firecast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;
import sc.gov.cbm.firecast.views.RadioOnlineActivity;

public class RadioOnlineServiceTest extends TesteComServidor {

    @Test
    public void tocaOCanalEscolhidoAteParar() throws Exception {
        // A 60000 ms stream with a 10 ms preparation delay, so the player only reaches STARTED
        // after a wait.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        RadioOnlineActivity tela = Robolectric.buildActivity(RadioOnlineActivity.class).setup().get();
        ((Spinner) tela.findViewById(R.id.sp_canais_radio)).setSelection(1);
        tela.findViewById(R.id.btn_play_radio).performClick();
        assertTrue(iniciado(RadioOnlineService.class));

        // The click only records the start request; the service runs here, and the command has to
        // follow create.
        ServiceController<RadioOnlineService> radio = Robolectric.buildService(RadioOnlineService.class).create().startCommand(0, 1);
        ShadowMediaPlayer som = shadowOf(radio.get().player);
        aguarda(() -> som.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource("https://radio.fbex.example/cobom-regional"), som.getDataSource());
        Notification aviso = shadowOf(radio.get()).getLastForegroundNotification();
        assertEquals("Rádio: COBOM REGIONAL", aviso.extras.getString(Notification.EXTRA_TEXT));
        // The foreground notification names the channel and is ongoing, so the user cannot swipe
        // it away.
        assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        tela.findViewById(R.id.btn_stop_radio).performClick();
        // Stop asks the context to stop the service. Destroying it releases the player (END) and
        // leaves the foreground.
        assertEquals(new ComponentName(app(), RadioOnlineService.class), shadowOf(app()).getNextStoppedService().getComponent());
        radio.destroy();
        assertEquals(ShadowMediaPlayer.State.END, som.getState());
        assertTrue(shadowOf(radio.get()).isForegroundStopped());
    }
}
