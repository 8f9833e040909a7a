/*
 * Polls the occurrence endpoint every 4 s for the monitored vehicles, while an ongoing
 * notification lets the user open the stop screen. onCreate copies server, vehicles and user from
 * Globals, posts an opening log and schedules MyTimerTask. On each tick the task either sends the
 * user to login, when ServiceUtils.verificaHora() is true, or posts one poll. The parametros map
 * built by insereLog is shared by every poll and by the closing log, so insereLog must run before
 * the first tick. When an occurrence arrives it is stored in Globals, the occurrence screen opens
 * and the service stops, and onDestroy posts the closing log and cancels the timer.
 */
package sc.gov.cbm.firecast.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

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

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ServiceUtils;
import sc.gov.cbm.firecast.views.LoginActivity;
import sc.gov.cbm.firecast.views.MainActivity;
import sc.gov.cbm.firecast.views.OcorrenciaActivity;
import sc.gov.cbm.firecast.views.StopServices;

/**
 * Classe responsável por executar o Serviço de Monitoramento das Viaturas
 */
public class MonitoramentoService extends Service {
    private static final String TAG = "sc.gov.cbm.firecast.services.MonitoramentoService";
    Context context;
    RequestQueue rq;
    /**
     * Used both as the notification id and as the PendingIntent request code, and reused in
     * onDestroy to cancel the notification.
     */
    private int mId = 4;
    Ocorrencias_193 ocorrenciaRecebida;
    /**
     * Copied from Globals once in onCreate; later changes in Globals are not seen by this
     * instance.
     */
    String urlOcorrencias, urlLog, servidorSelecionado, usuario, viaturasMonitoradas;
    /**
     * Created by insereLog, changed in place by atualizaLog and sent by every poll.
     */
    Map<String, String> parametros;
    Handler toastHandler;
    Handler toastProblemaHandler;

    /**
     * 0 at creation and set to 1 once an occurrence is received; sent as "verificador" in the log
     * posts.
     */
    Integer verificadorLog = 0;

    /**
     * The Timer runs MyTimerTask on its own background thread, not on the main thread.
     */
    final MyTimerTask myTask = new MyTimerTask();
    final Timer myTimer = new Timer();

    @Override
    public void onCreate() {
        super.onCreate();

        // Tapping the notification opens StopServices.
        final Intent intent = new Intent(this, StopServices.class);
        context = getApplicationContext();
        rq = Volley.newRequestQueue(context);
        urlOcorrencias = Globals.PAGINA_OCORRENCIAS;
        urlLog = Globals.PAGINA_LOG;
        servidorSelecionado = Globals.getServidorSelecionado();
        viaturasMonitoradas = Globals.getVtrSelecionada();
        usuario = Globals.getUserName();
        Globals.setverificadorLog(verificadorLog);

        //BUILDER DA NOTIFICAÇÃO
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Clique para encerrar.")
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true).setOngoing(true);

        // FLAG_UPDATE_CURRENT lets a new service instance replace the extras of a pending intent
        // left with the same request code.
        PendingIntent contIntent = PendingIntent.getActivity(getBaseContext(), mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        TaskStackBuilder tsb = TaskStackBuilder.create(getBaseContext());
        tsb.addParentStack(MainActivity.class);
        tsb.addNextIntent(intent);

        mBuilder.setContentIntent(contIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Shown under mId, the same id onDestroy cancels.
        manager.notify(mId, mBuilder.build());

        // Must come before the first tick, 1 s later, because it creates the parametros map that
        // verificaOcorrencia posts.
        insereLog();

        // Created in onCreate on the main thread, so messages sent to it show their toast on the
        // main looper.
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(getApplicationContext(), "MONITORANDO " + viaturasMonitoradas, Toast.LENGTH_SHORT).show();
            }
        };
        toastProblemaHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(getApplicationContext(),"ATENÇÃO, MONITORAMENTO PODE ESTAR COM PROBLEMA!!", Toast.LENGTH_SHORT).show();
            }
        };
        // The first run comes after 1000 ms, then runs repeat with a 4000 ms delay between them.
        myTimer.schedule(myTask, 1000, 4000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onDestroy() {
        // Runs before the queue is cancelled; only "OCORRENCIA" requests are cancelled, so this
        // "LOG2" post is still sent, and its reply stops the queue.
        atualizaLog();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(mId);
        // Cancelling stops future ticks; a tick already running still finishes.
        myTimer.cancel();
        myTask.cancel();
        // Only polls are cancelled, so the pending closing log is still delivered.
        rq.cancelAll("OCORRENCIA");
        super.onDestroy();
    }

    /*
    * Meotodo para inserir Log de Login/Logoff das operações.
    * Utiliza o "arquivo-registra-log.php"
    */
    public void insereLog() { // login e monitoramento

        // A fresh map is built here; "log" = "1" marks the opening, and "verificador" is 0 because
        // no occurrence has arrived yet.
        parametros = new HashMap<>();
        parametros.put("log", "1");
        parametros.put("viaturas", viaturasMonitoradas);
        parametros.put("servidor", servidorSelecionado);
        parametros.put("usuario", usuario);
        parametros.put("verificador", verificadorLog.toString());

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST,
                urlLog,
                parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "SUCCESS: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley delivers errors on the main thread, so the toast is shown
                        // directly without a Handler.
                        Toast.makeText(getApplicationContext(), "Problema ao inserir log.", Toast.LENGTH_LONG).show();
                    }
                });
        request.setTag("LOG");
        rq.add(request);
    }

    /*
    * Meotodo para Atualizar o Log de encerramento do monitoramento.
    * Utiliza o "arquivo-registra-log.php"
    */
    public void atualizaLog() {
        // Changes the shared map in place, so any poll built from here on sends log=2.
        parametros.put("log", "2");
        // Picks up the current flag, which is "1" when this stop follows a received occurrence.
        parametros.put("verificador", verificadorLog.toString());

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST,
                urlLog,
                parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "LOG-ATUALIZA: " + response);
                        // The closing log is the service's last request, so its queue stops here.
                        rq.stop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Script", "LOG-ATUALIZA: " + error);
                        Toast.makeText(getApplicationContext(), "Problema ao atualizar log.", Toast.LENGTH_LONG).show();
                        rq.stop();
                    }
                });
        request.setTag("LOG2");
        rq.add(request);
    }

    /*
    * Meotodo para Realizar a verificação de Ocorrência.
    * Utiliza o "arquivo-recebe-ocorrencia.php"
    */
    public void verificaOcorrencia() {

        // Sends the same map as the log posts, so each poll carries log, viaturas, servidor,
        // usuario and verificador; it needs insereLog to have run first.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST,
                urlOcorrencias,
                parametros,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "OCORRENCIA: " + response);
                        try {
                            String monitor = response.getString("id_ocorrencia");
                            // The sentinel means no occurrence, and the "monitoring" toast then
                            // repeats on every tick.
                            if (monitor.equals("SEM OCORRENCIA")) {

                                toastHandler.sendEmptyMessage(0);
                            } else {
                                ocorrenciaRecebida = Ocorrencias_193.convertJSONtoOcorrencias(response);
                                // Stored in Globals, where the occurrence screen and the location
                                // service can read it.
                                Globals.setInfosOcorrencia(ocorrenciaRecebida);
                                // Set before stopSelf, so the closing log posted from onDestroy
                                // reports 1.
                                verificadorLog = 1;
                                Globals.setverificadorLog(verificadorLog);

                                Intent abrirOcorrencia = new Intent(getApplicationContext(), OcorrenciaActivity.class);
                                abrirOcorrencia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(abrirOcorrencia);
                                // Replies already in flight must not open the screen again.
                                rq.cancelAll("OCORRENCIA");
                                // Stopping the service runs onDestroy, which cancels the timer and
                                // posts the closing log.
                                stopSelf();
                            }
                        } catch (JSONException e) {
                            // A reply without "id_ocorrencia" shows the warning toast and polling
                            // continues on the next tick.
                            toastProblemaHandler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors also only warn; the next tick polls again.
                        toastProblemaHandler.sendEmptyMessage(0);
                    }
                });
        request.setTag("OCORRENCIA");
        rq.add(request);
    }

    /*  Implementação da task, para realizar a requisição periodicamente. */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // When ServiceUtils.verificaHora() returns true the login screen opens and the service
            // stops; otherwise this tick posts one poll.
            if (ServiceUtils.verificaHora()) {
                Intent abrirLogin = new Intent(MonitoramentoService.this, LoginActivity.class);
                abrirLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity is started from the timer thread with NEW_TASK because the context
                // is a service.
                startActivity(abrirLogin);
                stopSelf();
            } else {
                verificaOcorrencia();
            }
        }
    }

}
