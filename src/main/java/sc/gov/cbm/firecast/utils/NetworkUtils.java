package sc.gov.cbm.firecast.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

public class NetworkUtils {

    /**
     * Envio de vídeos somente conectado na WIFI e ao carregador.
     *
     * @param context contexto de quem pede o envio
     * @param intent intent do UploadService que será iniciado; não é lida
     * @return true quando o aparelho está na WIFI e num carregador
     */
    public static boolean canUpload(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = connectivityManager.getActiveNetworkInfo();
        boolean wifi = rede != null && rede.isConnected() && rede.getType() == ConnectivityManager.TYPE_WIFI;

        // O estado da bateria é um broadcast fixo: registrar sem receptor devolve o último.
        Intent bateria = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean carregador = bateria != null && bateria.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;

        return wifi && carregador;
    }
}
