package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Serviço que o app só encerra (StopServices, fim da tela de ocorrência); nada o inicia.
 */
public class ControleJotasService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
