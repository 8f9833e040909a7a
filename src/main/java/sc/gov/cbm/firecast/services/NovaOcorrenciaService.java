/*
 * Polls a new-occurrence endpoint every 4 s for the vehicles and server read from Globals at
 * creation. The first reply whose id_ocorrencia is present and is not "SEM OCORRENCIA" is
 * converted and stored in Globals. The timer and pending polls are then cancelled, a
 * "nova_ocorrencia" local broadcast tells listeners to read it, and the service stops itself. Each
 * poll is one tagged Volley request, so onDestroy can cancel them all by tag.
 */
package sc.gov.cbm.firecast.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;

/**
 * Classe responsável por executar o Serviço de Monitoramento de uma nova Ocorrência a partir do envio do id
 */
public class NovaOcorrenciaService extends Service {
    private static final String TAG = "sc.gov.cbm.firecast.services.NovaOcorrenciaService";
    Context context;
    RequestQueue rq;
    private int mId = 10;
    /**
     * Copied from Globals once in onCreate and reused by every poll.
     */
    String urlOcorrencias, servidorSelecionado, viaturasSelecionadas;
    Map<String, String> parametros;


    final MyTimerTask myTask = new MyTimerTask();
    final Timer myTimer = new Timer();

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        servidorSelecionado = Globals.getServidorSelecionado();
        viaturasSelecionadas = Globals.getVtrSelecionada();
        urlOcorrencias = Globals.PAGINA_NOVAS_OCORRENCIAS;
        rq = Volley.newRequestQueue(context);
        // The first poll runs 1 s after creation, then one runs every 4 s.
        myTimer.schedule(myTask, 1000, 4000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {

        // After a successful poll the timer is already cancelled; calling cancel again has no
        // further effect.
        myTimer.cancel();
        myTask.cancel();
        rq.cancelAll("NOVAOCORRENCIA");
        // Pending polls are cancelled first, then the queue's dispatcher threads are stopped.
        rq.stop();
        super.onDestroy();
    }

    /*
    * Meotodo para reconhecimento de Ocorrência, a partir do id direcionado.
    * Utiliza o "arquivo-recebe-nova-ocorrencia.php"
    */
    public void verificaOcorrencia() {

        // Rebuilt on every poll from the same two values.
        parametros = new HashMap<>();
        parametros.put("viaturas", viaturasSelecionadas);
        parametros.put("servidor", servidorSelecionado);

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST,
                urlOcorrencias,
                parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "OCORRENCIA NOVA: " + response);
                        // Stays null when the key is missing, which is treated the same as no
                        // occurrence, so polling continues.
                        String monitor = null;
                        try {
                            monitor = response.getString("id_ocorrencia");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Example: a reply with id_ocorrencia "SEM OCORRENCIA" is ignored, while
                        // one with any other value stores the occurrence and ends polling.
                        if (monitor != null && !monitor.equals("SEM OCORRENCIA")) {
                            Globals.setInfosNovaOcorrencia(Ocorrencias_193.convertJSONtoOcorrencias(response));
                            try{
                                // Stops later polls at once, and cancels the replies already in
                                // flight so they cannot broadcast again.
                                myTimer.cancel();
                                rq.cancelAll("NOVAOCORRENCIA");
                                Intent intent = new Intent("nova_ocorrencia");
                                // Listeners receive only the action; the occurrence itself is read
                                // from Globals.
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                                // onDestroy cancels the timer and queue again and stops the queue.
                                stopSelf();

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged; the next tick retries.
                        Log.i("Script", "OCORRENCIA NOVA: " + error);
                    }
                });
        request.setTag("NOVAOCORRENCIA");
        rq.add(request);
    }

    /*  Implementação da task, para realizar a requisição periodicamente. */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
           // Each tick, running on the timer thread, adds one request to the queue.
           verificaOcorrencia();
        }
    }

}
