package sc.gov.cbm.firecast.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;

public class ServiceUtils {

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            // Compares fully qualified class names, so a service class of the same name in another
            // package also matches.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static SimpleDateFormat formatoData() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * Descrição da função:Converter lista em objeto JSON
     * <p>
     * Utilização da função:Converter lista em objeto JSON
     * <p>
     * Parâmetros da função
     * @param lista Lista a ser convertida em json
     * @return objeto JSON com os pares nome/valor da lista
     */
    public static JSONObject convertToJSON(List<NameValuePair> lista) {
        JSONObject obj = new JSONObject();
        for (NameValuePair i : lista) {

            try {
                // A failed pair is skipped and the rest of the list is still converted.
                obj.put(i.getName(), i.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static boolean verificaHora() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String hora = sdf.format(new Date());
        // True only during the single minute 08:00 of device local time, so a caller must check
        // within that minute.
        return hora.equals("08:00");
    }

    /**
     * Descrição da função:Função que formata a distancia até a ocoorência
     * <p>
     * Utilização da função:Função que formata a distancia até a ocoorência
     * <p>
     * <p>
     * Parâmetros da função
     *
     * @param value distancia em metros
     * @return distancia formatada em metros ou quilômetros
     */
    public static String formatNumber(double value) {

        String unidade = "m";
        // Exactly 1000 stays in metres; 1500 gives "1.500km", and 250 gives "250.000m".
        if (value > 1000) {
            value = value / 1000;
            unidade = "km";
        }
        return String.format("%4.3f%s", value, unidade);
    }


    /**
     * Converte as coordenadas decimais
     * @param decimal Valor decimal a ser convertido
     * @return Retorna String com o valor convertido
     */
    public static String decimalToGMS(double decimal) {
        // Works in tenths of a second of the absolute value, so every degree, minute and second
        // count carries over exactly; e.g. 27.5 gives 27°30'00.0".
        long decimos = Math.round(Math.abs(decimal) * 36000);
        String deg = String.valueOf(decimos / 36000);
        String minString = String.format(Locale.US, "%02d", decimos / 600 % 60);
        long seg = decimos % 600;
        String segString = String.format(Locale.US, "%02d.%d", seg / 10, seg % 10);
        // The sign of the input is dropped, so south and west values print the same as north and
        // east; the callers add the hemisphere letter.
        return deg + "°" + minString + "'" + segString + "\"";
    }

    public static Uri caminhoAlarme(String ocorrência) {
        String natureza = "ASU";

        // "ASU" takes priority over the other codes, and the other codes are tried in this order
        // when more than one appears.
        if (!ocorrência.contains("ASU")) {
            if (ocorrência.contains("ABT")) {
                natureza = "ABT";
            } else if (ocorrência.contains("ABS")) {
                natureza = "ABS";
            } else if (ocorrência.contains("ATM")) {
                natureza = "ATM";
            }else if(ocorrência.contains("outros")){
                natureza = "outros";
            }else {
                // An unrecognised occurrence falls through to the default sound, which is the same
                // resource as "outros".
                natureza = "";
            }
        }
        Uri uri;
        switch (natureza) {
            case "ASU":
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_asu);

                break;
            case "ABT":
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_abt);
                break;
            case "ABS":
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_abs);
                break;
            case "ATM":
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_abs);
                break;
            case "outros":
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_outros);
                break;
            default:
                uri = Uri.parse("android.resource://igarape.cbmsc.bombcast/" + R.raw.alarme_outros);
                break;
        }

        return uri;
    }

    /**
     * @param context
     * @description função que verifica se o dispositivo está conectado via wifi
     * às redes 10.194.x.x ou 10.193.x.x
     * @return retorna um boolean com o valor true ou false dependendo da situação do dispositivo
     */
    public static boolean verificaRede(Context context) {
        ConnectivityManager connectionManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            boolean conexao = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
            if (conexao) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                int ipAddress = wifiInf.getIpAddress();
                // getIpAddress returns the address with the first octet in the lowest byte, so the
                // shifts read it from low to high.
                String ip = String.format("%d.%d.%d.%d",
                        (ipAddress & 0xff),
                        (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff),
                        (ipAddress >> 24 & 0xff));

                // The lock is held only while the address is checked.
                WifiManager.WifiLock wl = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "LockTag");
                wl.acquire();

                String[] oct = ip.split("\\.");
                wl.release();
                // Only the first two octets are compared, so any 10.194.x.x or 10.193.x.x address
                // passes.
                if (oct[0].equals("10") && (oct[1].equals("194") || (oct[1].equals("193")))) {
                    return true;
                }
            }
        }
        return false;
    }
}
