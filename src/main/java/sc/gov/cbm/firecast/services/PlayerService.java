package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ServiceUtils;

/**
 * Toca em repetição, enquanto o serviço roda, o alarme da natureza da ocorrência atual.
 */
public class PlayerService extends Service {

    MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, ServiceUtils.caminhoAlarme(Globals.getInfosOcorrencia().getTipoOcorrencia()));
        player.setLooping(true);
        player.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
        super.onDestroy();
    }
}
