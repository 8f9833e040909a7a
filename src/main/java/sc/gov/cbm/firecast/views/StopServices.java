/*
 * Ends the app's background work without showing any UI. On create it reads the saved server,
 * vehicle list and user from the "PREF_FILE_NAMES" preferences, queues a log request with them,
 * then stops each of nine services and finishes. For all but one service the same intent passed to
 * stopService is also sent as a local broadcast, and four of these intents carry an action name
 * that in-app receivers can filter on. Every stop sits in its own try block, so an exception from
 * one does not leave the services after it running.
 */
package sc.gov.cbm.firecast.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sc.gov.cbm.firecast.services.BackgroundVideoRecorder;
import sc.gov.cbm.firecast.services.ControleJotasService;
import sc.gov.cbm.firecast.services.LocationService;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.services.NovaOcorrenciaService;
import sc.gov.cbm.firecast.services.PlayerService;
import sc.gov.cbm.firecast.services.RadioOnlineService;
import sc.gov.cbm.firecast.services.SocketService;
import sc.gov.cbm.firecast.services.UploadService;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class StopServices extends Activity {

    /**
     * These three values come from shared preferences in onCreate and are sent as request
     * parameters by atualizaLog.
     */
    String servidor193;
    String vtrs;
    String usuario;
    String URL_LOG;

    RequestQueue rq;

    /**
     * Rebuilt on each atualizaLog call; null before it first runs.
     */
    Map<String,String> params;

    /**
     * The log request is queued before the services are stopped. Its queue uses the application
     * context, so it is not bound to this activity, which finishes at the end of onCreate; the
     * log's reply, or its failure, stops the queue.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        URL_LOG = Globals.PAGINA_LOG;

        rq = Volley.newRequestQueue(getApplicationContext());

        // The three preferences have to be read before atualizaLog, which copies them into the
        // request parameters.
        servidor193 =  ManageSharedPreferences.getStringFromSharedPreference(this,"PREF_FILE_NAMES","servidor");
        vtrs =  ManageSharedPreferences.getStringFromSharedPreference(this,"PREF_FILE_NAMES","listaViaturasMatricula");
        usuario =  ManageSharedPreferences.getStringFromSharedPreference(this,"PREF_FILE_NAMES","usuario");

        atualizaLog();

        // Parar Gravação
        try {

            Intent stopGravacaoService = new Intent(getApplicationContext(), BackgroundVideoRecorder.class);
            // The action name is what local receivers can match on; stopService itself finds the
            // service by its class.
            stopGravacaoService.setAction("GRAVACAO_PARADA");
            stopGravacaoService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopGravacaoService);
            // The same intent is then broadcast through LocalBroadcastManager, which reaches only
            // receivers inside this app.
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopGravacaoService);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Parar Upload
        try {
            Intent stopUploadService = new Intent(getApplicationContext(), UploadService.class);
            stopUploadService.setAction("UPLOAD_PARADO");
            stopUploadService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopUploadService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopUploadService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Rádio
        try {
            Intent stopRadioOnlineService = new Intent(getApplicationContext(), RadioOnlineService.class);
            stopRadioOnlineService.setAction("RADIO_PARADO");
            stopRadioOnlineService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopRadioOnlineService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopRadioOnlineService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Player
        try {
            Intent stopPlayerService = new Intent(getApplicationContext(), PlayerService.class);
            stopPlayerService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopPlayerService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopPlayerService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Localização
        try {
            Intent stopLocationService = new Intent(getApplicationContext(), LocationService.class);
            stopLocationService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopLocationService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopLocationService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Socket
        try {
            Intent stopSocketService = new Intent(getApplicationContext(), SocketService.class);
            stopSocketService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopSocketService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopSocketService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Monitoramento
        try {
            Intent stopMonitoramentoService = new Intent(getApplicationContext(),MonitoramentoService.class);
            stopMonitoramentoService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the other action names here, this one carries the package prefix.
            stopMonitoramentoService.setAction("sc.gov.cbm.firecast.MONITORAMENTO_PARADO");
            stopService(stopMonitoramentoService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopMonitoramentoService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar NovaOcorrencia
        try {
            // The only service here that is stopped without a local broadcast.
            Intent stopNovaOcorrenciaService = new Intent(getApplicationContext(), NovaOcorrenciaService.class);
            stopNovaOcorrenciaService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopNovaOcorrenciaService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parar Controle das JOTAS
        try {
            Intent stopControleJotasService = new Intent(getApplicationContext(), ControleJotasService.class);
            stopControleJotasService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            stopService(stopControleJotasService);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopControleJotasService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No layout is set, so the activity closes right after the stops.
        finish();

    }


    /**
     * Builds a new map with "log" set to "2" plus the vehicles, server and user read in onCreate,
     * and posts it to the log URL.
     */
    public void atualizaLog(){

        params = new HashMap<String, String>();

        params.put("log","2");
        params.put("viaturas",vtrs);
        params.put("servidor",servidor193);

        params.put("usuario",usuario);

        CustomJsonObjectRequest jsonRequestLocal = new CustomJsonObjectRequest(Request.Method.POST, URL_LOG,params,

                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("Script", "Atualiza-log: "+response);
                        rq.stop();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The toast uses the application context because this activity has
                        // normally finished by the time the request fails.
                        Toast.makeText(getApplicationContext(), "Tentando registrar LOG", Toast.LENGTH_LONG).show();
                        rq.stop();
                    }

                });

        // The "LOG" tag names this request within its queue.
        jsonRequestLocal.setTag("LOG");

        // Adiciona a requisição Volley
        rq.add(jsonRequestLocal);

    }

}
