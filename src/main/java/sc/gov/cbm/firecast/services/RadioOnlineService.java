package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Toca o canal de rádio escolhido em RadioOnlineActivity, com uma notificação fixa que o nomeia.
 * Cada novo início troca para o canal guardado em Globals.
 */
public class RadioOnlineService extends Service {

    private int mId = 7;
    MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(Globals.getServidorRadioSelecionado());
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Rádio: " + Globals.getNomeServidorRadioSelecionado())
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true);
        startForeground(mId, mBuilder.build());

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
