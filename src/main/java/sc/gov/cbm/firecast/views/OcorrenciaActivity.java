/*
 * Shows the occurrence assigned to a vehicle and walks the crew through its jota steps, posting
 * each step to the server. A step button, or a GPS status arriving by local broadcast, writes the
 * jota code, a timestamp and sometimes coordinates into the shared parametrosOcorrencia map and
 * sends that map through atualizaJotas. Every step method except J12 then broadcasts a status on
 * "statusJota", and mMessageReceiver uses it to silence the alarm, start location tracking and
 * switch which buttons show, blink and accept taps. A reply with j12 "OK" broadcasts "J12", and
 * encerraTelaOcorrencia then stops the services, removes both receivers and finishes.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.services.BackgroundVideoRecorder;
import sc.gov.cbm.firecast.services.ControleJotasService;
import sc.gov.cbm.firecast.services.LocationService;
import sc.gov.cbm.firecast.services.NovaOcorrenciaService;
import sc.gov.cbm.firecast.services.PlayerService;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;
import sc.gov.cbm.firecast.utils.ServiceUtils;

/**
 * Classe para exibir as informacoes com relacao a ocorrencia no sistema Firecast.
 * Activity possui um BroadcastReceiver para receber as atualizacoes do estado atual da
 * ocorrencia (jotas).
 * Neste activity sao apresentadas as principais informacoes relacionadas a ocorrencia, bem como
 * controles para gravacao de video e controle do estado da ocorrencia. A activity manipula
 * diretamente tambem a lista de hospitais de destino.
 */
public class OcorrenciaActivity extends AppCompatActivity {

    Intent intentGoogleMaps;

    TextView tvTipoOc, tvEndereco, tvDescricao, tvIdHora;
    /**
     * ocorrenciaAtual is read from Globals in onCreate and is the occurrence shown on screen;
     * ocorrenciaRecebida holds the last reply from the refresh button; novaOcorrencia is filled by
     * mNovaOcorrenciaReceiver and set back to null by J12.
     */
    Ocorrencias_193 novaOcorrencia, ocorrenciaAtual, ocorrenciaRecebida;
    /**
     * The raw destination array from Globals; onCreate copies its object entries into
     * listadeHospitais, whose entry at index 1 is the fallback destination in
     * carregaHospitalPadrao.
     */
    JSONArray arrayHospitais;
    ArrayList<JSONObject> listadeHospitais;
    /**
     * siglaHospital is the destination label shown on cbHospitalPadrao and sent as "hospital" when
     * that box is checked; it stays null until carregaHospitalPadrao finds a value.
     */
    String siglaHospital, usuario, mensagem, servidorSelecionado;
    CheckBox cbHospitalPadrao, cbRecusaVitima, cbMaisVitimas, cbMacaArticulada, cbJ5,
            cbAssepsia, cbRecusaHospital;
    Button btn_j9, btn_j9_i, btn_j10, btn_j10_i, btn_j11, btn_j12,
            btn_mapa_ocorrencia, btn_detalhes_ocorrencia, btn_listadeDestinos, btn_play, btn_stop;
    ImageButton btn_atualiza_ocorrencia;
    /**
     * verificadorJ12GPS starts false and becomes true only in the "J11" status case, so a
     * "J12-GPS" status can close the occurrence only after J11 has been reached.
     */
    Boolean j11, verificadorJ12GPS;
    /**
     * Keyguard lock taken in onCreate and released again by encerraTelaOcorrencia.
     */
    KeyguardManager.KeyguardLock lock;
    String  latOcorrencia, lngOcorrencia, urlJotas, urlAtualizaOcorrencia;
    /**
     * One progress dialog shared by every atualizaJotas call; the success and error callbacks
     * close it, and so does mMessageReceiver on every status it receives.
     */
    ProgressDialog pDialog;
    /**
     * A single blink animation object is started on whichever step buttons should draw attention,
     * and clearAnimation stops it on each button separately.
     */
    Animation animation;
    SimpleDateFormat formatoData;
    /**
     * parametrosOcorrencia is one map reused for every jota and hospital request, so keys build
     * up: after J9 and then J10, the J10 request still carries hr_j9 next to hr_j10, lat_o and
     * lng_o. parametrosAtualizacao is rebuilt on each tap of the refresh button.
     */
    Map<String, String> parametrosOcorrencia, parametrosAtualizacao;
    /**
     * Volley queue for this screen; requests are tagged "OCORRENCIA" or "HOSPITAL", and onStop
     * cancels only the first tag.
     */
    RequestQueue rq;
    /**
     * The alarm dialog from playAlarme; stopAlarme dismisses whichever dialog this field last
     * pointed to.
     */
    AlertDialog alert;

    /**
     * The order matters: the layout must be set before iniciaBotoes looks up the views, the
     * hospital list must be built before carregaHospitalPadrao can fall back to it, and
     * carregaHospitalPadrao needs the checkbox that iniciaBotoes finds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocorrencia);
        // The queue is tied to this activity's context and serves every request the screen sends.
        this.rq = Volley.newRequestQueue(this);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Disabling the keyguard lets this screen show without the user unlocking the device
        // first; encerraTelaOcorrencia turns the keyguard back on.
        lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();
        listadeHospitais = new ArrayList<>();
        urlJotas = Globals.PAGINA_JOTAS;
        urlAtualizaOcorrencia = Globals.PAGINA_ATUALIZA_OCORRENCIA;
        servidorSelecionado = Globals.getServidorSelecionado();
        formatoData = ServiceUtils.formatoData();
        ocorrenciaAtual = Globals.getInfosOcorrencia();
        usuario = Globals.getUserName();
        arrayHospitais = Globals.getArrayDestinos();
        // Fills listadeHospitais and publishes it to Globals before any of the destination code
        // runs.
        convertArrayToArrayList(arrayHospitais);
        // Base keys sent with every jota and hospital request: vehicle, server, user, a fixed "ON"
        // status and the occurrence id. The step methods then add their own keys to the same map.
        parametrosOcorrencia = new HashMap<>();
        parametrosOcorrencia.put("viatura_empenhada", ocorrenciaAtual.getViatura());
        parametrosOcorrencia.put("servidor", servidorSelecionado);
        parametrosOcorrencia.put("usuario", usuario);
        parametrosOcorrencia.put("status", "ON");
        parametrosOcorrencia.put("id_ocorrencia", ocorrenciaAtual.getIdOcorrencia());
        // Registers both receivers, finds the views and wires every listener; the text views set
        // just below are only non-null after this call.
        iniciaBotoes();
        // If filling the texts throws, the catch reloads the same values from Globals and sets the
        // texts again; an exception in that second attempt is not caught and leaves onCreate.
        try {
            tvTipoOc.setText(ocorrenciaAtual.getTipoOcorrencia());
            tvEndereco.setText(ocorrenciaAtual.getEnderecoCompletoOcorrencia());
            tvDescricao.setText("Descrição: " + ocorrenciaAtual.getDescricaoOcorrencia());
            tvIdHora.setText("Ocorrência: " + ocorrenciaAtual.getIdOcorrencia() + " gerada em: " + ocorrenciaAtual.getGeracaoOcorrencia());
        } catch (Exception e) {
            urlJotas = Globals.PAGINA_JOTAS;
            urlAtualizaOcorrencia = Globals.PAGINA_ATUALIZA_OCORRENCIA;
            servidorSelecionado = Globals.getServidorSelecionado();
            formatoData = ServiceUtils.formatoData();
            ocorrenciaAtual = Globals.getInfosOcorrencia();
            usuario = Globals.getUserName();
            tvTipoOc.setText(ocorrenciaAtual.getTipoOcorrencia());
            tvEndereco.setText(ocorrenciaAtual.getEnderecoCompletoOcorrencia());
            tvDescricao.setText("Descrição: " + ocorrenciaAtual.getDescricaoOcorrencia());
            tvIdHora.setText("Ocorrência: " + ocorrenciaAtual.getIdOcorrencia() + " gerada em: " + ocorrenciaAtual.getGeracaoOcorrencia());
        }
        j11 = true;
        verificadorJ12GPS = false;
        // Starts the alarm sound and shows the dialog that stops it; location tracking only starts
        // once that dialog's button is pressed or a status broadcast arrives.
        playAlarme();
        carregaHospitalPadrao();
    }

    /**
     * Runs the same cleanup used at J12; since the whole cleanup sits inside one try, a failing
     * step is printed and does not stop the destroy.
     */
    protected void onDestroy() {
        encerraTelaOcorrencia();
        super.onDestroy();
    }

    /**
     * Sobrescrita do metodo de Back do sistema para impedir a saida da tela durante a ocorrencia.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only shows the centered toast and the
        // activity stays open.
        try {
            Toast toast = Toast.makeText(getApplicationContext(), "Não é possível sair da tela durante a ocorrência!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cria o menu de opcoes conforme o estado do login.
     *
     * @param menu Menu para ser criado na tela.
     * @return boolean - sempre true, exibindo o menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A login flag of exactly 1 selects the occurrence menu; any other value, including 0,
        // shows the login menu.
        if (Globals.getverificadorLogin() != 1) {
            getMenuInflater().inflate(R.menu.login_activity, menu);
        } else {
            getMenuInflater().inflate(R.menu.ocorrencia, menu);
        }
        return true;
    }

    /**
     * Repassa a opcao selecionada para o tratamento padrao.
     *
     * @param item Opcao do menu que foi selecionada.
     * @return boolean - resultado do tratamento padrao.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Metodo para atualizar as informacoes relativas a Jota 9, guardando a posicao atual.
     * As informacoes sao enviadas pela funcao atualizaJotas() e o estado "J9" e anunciado
     * por broadcast local.
     */
    protected void J9() {

        parametrosOcorrencia.put("jota", "j9");
        parametrosOcorrencia.put("hr_j9", formatoData.format(new Date()));
        // Double.valueOf throws on a null or non-numeric position string; the catch lets the step
        // still be posted, and the J9 coordinates in Globals then keep whatever they held before.
        try {
            Globals.setLatitudeJ9(Double.valueOf(Globals.getLatitude()));
            Globals.setLongitudeJ9(Double.valueOf(Globals.getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is only queued here; the status broadcast below is sent at once and does not
        // wait for the server reply.
        atualizaJotas();

        // mMessageReceiver dismisses pDialog when it handles this broadcast, so the progress
        // dialog opened by atualizaJotas closes as soon as the status is handled, even before the
        // reply arrives.
        Intent i = new Intent("statusJota");
        i.putExtra("StatusAtual", "J9");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);

    }

    /**
     * Metodo para atualizar as informacoes relativas a Jota 10, com a posicao atual da viatura.
     * As informacoes sao enviadas pela funcao atualizaJotas() e o estado "J10" e anunciado
     * por broadcast local.
     */
    protected void J10() {

        // The vehicle position at J10 is sent as the occurrence location under lat_o and lng_o.
        latOcorrencia = Globals.getLatitude();
        lngOcorrencia = Globals.getLongitude();
        parametrosOcorrencia.put("lat_o", latOcorrencia);
        parametrosOcorrencia.put("lng_o", lngOcorrencia);
        j11 = true;
        parametrosOcorrencia.put("jota", "j10");
        parametrosOcorrencia.put("hr_j10", formatoData.format(new Date()));

        atualizaJotas();

        Intent i = new Intent("statusJota");
        i.putExtra("StatusAtual", "J10");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);

    }

    /**
     * Posts jota "j9_i" with its time under hr_j9_i and no coordinates, then broadcasts "J9I" so
     * the receiver shows the J10I button next.
     */
    protected void J9Intermediario() {
        j11 = false;
        parametrosOcorrencia.put("jota", "j9_i");
        parametrosOcorrencia.put("hr_j9_i", formatoData.format(new Date()));

        atualizaJotas();

        Intent i = new Intent("statusJota");
        i.putExtra("StatusAtual", "J9I");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
    }

    /**
     * Metodo para atualizar as informacoes relativas a Jota 10 intermediario, com a posicao
     * atual da viatura. As informacoes sao enviadas pela funcao atualizaJotas() e o estado
     * "J10I" e anunciado por broadcast local.
     */
    protected void J10Intermediario() {
        j11 = false;
        // The time key and the jota value both use the "j10_i_n" form, and the current position
        // goes out under lat_i and lng_i.
        parametrosOcorrencia.put("hr_j10_i_n", formatoData.format(new Date()));
        parametrosOcorrencia.put("lat_i", Globals.getLatitude());
        parametrosOcorrencia.put("lng_i", Globals.getLongitude());
        parametrosOcorrencia.put("jota", "j10_i_n");

        atualizaJotas();

        Intent i = new Intent("statusJota");
        i.putExtra("StatusAtual", "J10I");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
    }

    /**
     * Metodo para atualizar as informacoes relativas a Jota 11. Inicia o servico de nova
     * ocorrencia, envia as informacoes pela funcao atualizaJotas() e anuncia o estado "J11"
     * por broadcast local.
     */
    protected void J11() {
        // NovaOcorrenciaService is started before the step is posted; if starting it throws, the
        // error is printed and the j11_n step is still sent and broadcast.
        try {
            Intent intent = new Intent(OcorrenciaActivity.this, NovaOcorrenciaService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parametrosOcorrencia.put("jota", "j11_n");
        parametrosOcorrencia.put("hr_j11_n", formatoData.format(new Date()));

        atualizaJotas();

        Intent i = new Intent("statusJota");
        i.putExtra("StatusAtual", "J11");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
    }

    /**
     * Metodo para atualizar as informacoes relativas a Jota 12 ou seja finalizacao da ocorrencia.
     * As informacoes sao enviadas pela funcao atualizaJotas().
     */
    protected void J12() {

        // Unlike the other step methods, J12 broadcasts nothing itself; the screen closes only
        // when the reply to this request carries j12 "OK", which makes atualizaJotas broadcast
        // "J12".
        parametrosOcorrencia.put("jota", "j12");
        parametrosOcorrencia.put("hr_j12", formatoData.format(new Date()));
        novaOcorrencia = null;

        atualizaJotas();

    }

    /**
     * The saved preference wins; only when reading it throws does the code fall back to the second
     * hospital in the list.
     */
    protected void carregaHospitalPadrao(){
        try{
            siglaHospital = ManageSharedPreferences.getStringFromSharedPreference(this, "PREF_FILE_NAMES", "hospital");
            cbHospitalPadrao.setText("DESLOCANDO PARA: " + siglaHospital);
        }catch (Exception e){
            try{
                // This fallback needs at least two entries in listadeHospitais, since index 1 is
                // the second one.
                siglaHospital = listadeHospitais.get(1).get("sigla").toString();
                cbHospitalPadrao.setText("DESLOCANDO PARA: " + siglaHospital);
            }catch(JSONException e2){
                e2.printStackTrace();
            }
        }
        // Runs whatever happened above, so if neither source gave a value the label shows the
        // previous siglaHospital; on the first run that is null and the text reads "DESLOCANDO
        // PARA: null".
        cbHospitalPadrao.setText("DESLOCANDO PARA: " + siglaHospital);
    }

    /**
     * Opens turn-by-turn navigation with the occurrence's full address as the query of a
     * google.navigation URI.
     */
    protected void mapaOcorrencia(View v) {
        intentGoogleMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" +
                ocorrenciaAtual.getEnderecoCompletoOcorrencia()));
        startActivity(intentGoogleMaps);
    }

    protected void detalhesOcorrencia(View v) {
        startActivity(new Intent(this, ListaDetalhesActivity.class ));
    }

    /**
     * Starts the background recorder service and swaps the controls: the recording indicator and
     * Stop appear, and Play is hidden and disabled so it cannot be started twice from here.
     */
    protected void botaoPlay(View view) {
        try{
            final Intent intent =
                    new Intent(OcorrenciaActivity.this, BackgroundVideoRecorder.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startService(intent);

            findViewById(R.id.recBall).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_stop).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_play).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_stop).setEnabled(true);
            findViewById(R.id.btn_play).setEnabled(false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors botaoPlay: stops the recorder service and restores Play while hiding Stop and the
     * indicator.
     */
    protected void botaoStop(View view) {
        try {
            final Intent intent =
                    new Intent(OcorrenciaActivity.this, BackgroundVideoRecorder.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.stopService(intent);

            findViewById(R.id.recBall).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_stop).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_stop).setEnabled(false);
            findViewById(R.id.btn_play).setEnabled(true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the alarm service and shows a dialog that cannot be cancelled, so only its PARAR
     * button, or a later stopAlarme, removes it.
     */
    protected void playAlarme() {
        final Intent intent =
                new Intent(OcorrenciaActivity.this, PlayerService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startService(intent);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // PARAR silences the alarm and starts LocationService; until then location tracking is
        // started only by the status receiver.
        builder.setTitle(getString(R.string.parar_alarme)).setCancelable(false).setNeutralButton("PARAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                stopAlarme();
                try {
                    Intent intentLocalizacao = new Intent(OcorrenciaActivity.this, LocationService.class);
                    intentLocalizacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    OcorrenciaActivity.this.startService(intentLocalizacao);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Overwrites the alert field, so after a second playAlarme only the newest dialog is
        // reachable from stopAlarme.
        alert = builder.create();
        alert.show();

    }

    /**
     * mMessageReceiver calls this on every status it gets, so any jota update also silences the
     * alarm and closes its dialog.
     */
    protected void stopAlarme() {
        alert.dismiss();
        final Intent intent =
                new Intent(OcorrenciaActivity.this, PlayerService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.stopService(intent);
    }

    /**
     * Starts ControleJotasService; encerraTelaOcorrencia stops it when the screen closes.
     */
    protected void iniciaControleJotas() {
        try {
            Intent intent = new Intent(OcorrenciaActivity.this, ControleJotasService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both receivers are registered before the views are looked up; encerraTelaOcorrencia must
     * unregister the same two objects.
     */
    protected void iniciaBotoes() {

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("statusJota"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mNovaOcorrenciaReceiver,
                new IntentFilter("nova_ocorrencia"));

        // The J9I button is looked up under the id btn_j09_i, and the status cases refer to it by
        // that same id.
        btn_j9 = (Button) findViewById(R.id.btn_j9);
        btn_j10 = (Button) findViewById(R.id.btn_j10);
        btn_j9_i = (Button) findViewById(R.id.btn_j09_i);
        btn_j10_i = (Button) findViewById(R.id.btn_j10_i);
        btn_j11 = (Button) findViewById(R.id.btn_j11);
        btn_j12 = (Button) findViewById(R.id.btn_j12);
        btn_detalhes_ocorrencia = (Button) findViewById(R.id.btn_detalhes_ocorrencia);
        btn_mapa_ocorrencia = (Button) findViewById(R.id.btn_mapa_ocorrencia);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_atualiza_ocorrencia = (ImageButton) findViewById(R.id.btn_atualiza_ocorrencia);
        btn_listadeDestinos = (Button) findViewById(R.id.btn_abrir_lista);

        tvTipoOc = (TextView) findViewById(R.id.tv_desc_endereco_ocorrencia);
        tvEndereco = (TextView) findViewById(R.id.tv_endereco_ocorrencia);
        tvDescricao = (TextView) findViewById(R.id.tv_descricao_ocorrencia);
        tvIdHora = (TextView) findViewById(R.id.tv_id_hora);
        cbHospitalPadrao = (CheckBox) findViewById(R.id.cb_hospital_padrao);
        cbRecusaVitima = (CheckBox) findViewById(R.id.cb_recusa_vitima);
        cbMaisVitimas = (CheckBox) findViewById(R.id.cb_mais_vitimas);
        cbMacaArticulada = (CheckBox) findViewById(R.id.cb_viatura_sem_maca);
        cbJ5 = (CheckBox) findViewById(R.id.cb_viatura_j5);
        cbAssepsia = (CheckBox) findViewById(R.id.cb_assepsia);
        cbRecusaHospital = (CheckBox) findViewById(R.id.cb_recusa_hospital);

        //ONCLICK LISTENERS.
        btn_j9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J9();
            }
        });
        btn_j10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J10();
            }
        });
        btn_j9_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J9Intermediario();
            }
        });
        btn_j10_i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J10Intermediario();
            }
        });
        btn_j11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J11();
            }
        });
        btn_j12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                J12();
            }
        });
        btn_detalhes_ocorrencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detalhesOcorrencia(v);
            }
        });
        btn_mapa_ocorrencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapaOcorrencia(v);
            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botaoPlay(v);
            }
        });
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botaoStop(v);
            }
        });
        btn_atualiza_ocorrencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle is sent wrapped in single quotes here, unlike in
                // parametrosOcorrencia: a vehicle "V1" is sent as "'V1'".
                parametrosAtualizacao = new HashMap<>();
                parametrosAtualizacao.put("viatura_empenhada", "'" +ocorrenciaAtual.getViatura()+"'");
                parametrosAtualizacao.put("servidor", servidorSelecionado);
                parametrosAtualizacao.put("usuario", usuario);
                atualizaInformacoesOcorrencia();
            }
        });
        btn_listadeDestinos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OcorrenciaActivity.this, ListaHospitaisActivity.class);
                startActivity(i);
            }
        });

        /**ANIMAÇÃO DE PISCAR OS BOTOES.*/
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        // At start only J9 blinks; each status case then moves the blink to the next expected
        // button.
        btn_j9.startAnimation(animation);

        //CHECK BOXES
        cbHospitalPadrao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // jota becomes "hosp" in the shared map and stays so until the next step method
                // overwrites it.
                if (isChecked) {
                    parametrosOcorrencia.put("jota", "hosp");
                    parametrosOcorrencia.put("hospital", siglaHospital);
                    atualizaHospital();
                }
            }
        });

        cbRecusaVitima.setEnabled(false);
        cbRecusaVitima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Checking posts jota "j10_i_s" with the current position under lat_r and lng_r and shows
        // the destination list button; this path queues a request without sending any status
        // broadcast.
        cbRecusaHospital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.btn_abrir_lista).setVisibility(View.VISIBLE);
                    parametrosOcorrencia.put("lat_r", Globals.getLatitude());
                    parametrosOcorrencia.put("lng_r", Globals.getLongitude());
                    parametrosOcorrencia.put("jota", "j10_i_s");
                    parametrosOcorrencia.put("hr_j10_i_s", formatoData.format(new Date()));

                    atualizaJotas();

                }else{
                    // Unchecking only hides the list button; nothing is sent to the server.
                    findViewById(R.id.btn_abrir_lista).setVisibility(View.INVISIBLE);
                }
            }
        });

        cbMaisVitimas.setEnabled(false);
        cbMaisVitimas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Checking asks for confirmation first; only a yes answer sends anything.
        cbMacaArticulada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OcorrenciaActivity.this);
                    alertBuilder.setMessage(getString(R.string.texto_maca_retida))
                            .setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirmed: posts jota "j11_s" with position and time, then
                                    // disables the box so the same step cannot be sent twice.
                                    parametrosOcorrencia.put("lat_m", Globals.getLatitude());
                                    parametrosOcorrencia.put("lng_m", Globals.getLongitude());
                                    parametrosOcorrencia.put("jota", "j11_s");
                                    parametrosOcorrencia.put("hr_j11_s", formatoData.format(new Date()));

                                    atualizaJotas();
                                    cbMacaArticulada.setEnabled(false);
                                }
                            })
                            .setNegativeButton(getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing no unchecks the box, so it can be checked again and
                                    // reopen this dialog.
                                    cbMacaArticulada.setChecked(false);
                                }
                            });
                    // A local variable, so this dialog does not replace the alarm dialog held in
                    // the alert field.
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            }
        });

        // These two boxes are only shown in the J11 state and cannot be toggled.
        cbJ5.setEnabled(false);
        cbAssepsia.setEnabled(false);

    }

    /**
     * Adds every entry that getJSONObject can read to listadeHospitais; entries that are not
     * objects throw JSONException and are skipped. The list is not cleared first, so a second call
     * would append the same hospitals again, and arrayHosp must not be null.
     */
    public void convertArrayToArrayList(JSONArray arrayHosp) {
        for (int i = 0; i < arrayHosp.length(); i++) {
            try {
                JSONObject data = arrayHosp.getJSONObject(i);
                listadeHospitais.add(data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Publishes the filled list to Globals so the destination and details screens can read it.
        Globals.setJSONHospitais(listadeHospitais);
    }

    /** @BroadcastReceiver: verifica os status atual da aplicacao.
     *  Atualiza estado, exibicao e funcionamento dos componentes.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The status must be present: a switch on a null String throws NullPointerException
            // outside the try blocks below.
            String message = intent.getStringExtra("StatusAtual");
            // Runs for every status. pDialog is dismissed last because it is null before the first
            // atualizaJotas, and the exception that causes is caught only after LocationService
            // and stopAlarme have run.
            try {
                Intent intentLocalizacao = new Intent(OcorrenciaActivity.this, LocationService.class);
                intentLocalizacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OcorrenciaActivity.this.startService(intentLocalizacao);
                stopAlarme();
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status values are case-sensitive; the lowercase codes rebroadcast by the
            // atualizaJotas error path, for example "j9", match no case label and reach default.
            switch (message) {

                case "Aguarda-J9":
                    break;

                // After J9 only J10 and J11 can be tapped, and both blink.
                case "J9":
                    btn_j9.clearAnimation();
                    findViewById(R.id.btn_j9).setEnabled(false);
                    findViewById(R.id.btn_j10).setEnabled(true);
                    findViewById(R.id.btn_j10).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_j9).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j11).setEnabled(true);
                    btn_j10.startAnimation(animation);
                    btn_j9_i.clearAnimation();
                    btn_j10_i.clearAnimation();
                    btn_j11.startAnimation(animation);
                    break;

                // J10 reveals J9I and the victim checkboxes, hides the description and id lines,
                // and leaves J9I and J11 as the only enabled steps.
                case "J10":
                    btn_j9.clearAnimation();
                    btn_j10.clearAnimation();
                    btn_j9_i.startAnimation(animation);
                    btn_j10_i.clearAnimation();
                    btn_j11.startAnimation(animation);
                    findViewById(R.id.btn_j09_i).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_j9).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j10).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_descricao_ocorrencia).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_id_hora).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_hospital_padrao).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_recusa_vitima).setVisibility(View.VISIBLE);
                    findViewById(R.id.cb_mais_vitimas).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_j9).setEnabled(false);
                    findViewById(R.id.btn_j10).setEnabled(false);
                    findViewById(R.id.btn_j09_i).setEnabled(true);
                    findViewById(R.id.btn_j10_i).setEnabled(false);
                    findViewById(R.id.btn_j11).setEnabled(true);
                    findViewById(R.id.btn_j12).setEnabled(false);
                    break;

                // J9I leaves only J10I enabled and shows the destination controls: the default
                // hospital box and the list button.
                case "J9I":
                    btn_j9.clearAnimation();
                    btn_j10.clearAnimation();
                    btn_j9_i.clearAnimation();
                    btn_j10_i.startAnimation(animation);
                    btn_j11.clearAnimation();
                    findViewById(R.id.btn_j10_i).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_j09_i).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j9).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j10).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j9).setEnabled(false);
                    findViewById(R.id.btn_j10).setEnabled(false);
                    findViewById(R.id.btn_j09_i).setEnabled(false);
                    findViewById(R.id.btn_j10_i).setEnabled(true);
                    findViewById(R.id.btn_j11).setEnabled(false);
                    findViewById(R.id.btn_j12).setEnabled(false);
                    findViewById(R.id.cb_recusa_hospital).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_hospital_padrao).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_abrir_lista).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_descricao_ocorrencia).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_id_hora).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_recusa_vitima).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_mais_vitimas).setVisibility(View.INVISIBLE);
                    break;

                // J10I re-enables only J11 and swaps the default hospital box for the hospital
                // refusal box.
                case "J10I":
                    btn_j9.clearAnimation();
                    btn_j10.clearAnimation();
                    btn_j9_i.clearAnimation();
                    btn_j10_i.clearAnimation();
                    btn_j11.startAnimation(animation);
                    findViewById(R.id.btn_j9).setEnabled(false);
                    findViewById(R.id.btn_j10).setEnabled(false);
                    findViewById(R.id.btn_j09_i).setEnabled(false);
                    findViewById(R.id.btn_j10_i).setEnabled(false);
                    findViewById(R.id.btn_j11).setEnabled(true);
                    findViewById(R.id.btn_j12).setEnabled(false);
                    findViewById(R.id.cb_recusa_hospital).setVisibility(View.VISIBLE);
                    findViewById(R.id.cb_hospital_padrao).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_abrir_lista).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_descricao_ocorrencia).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_id_hora).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_recusa_vitima).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_mais_vitimas).setVisibility(View.INVISIBLE);
                    break;

                // J11 arms the GPS-triggered J12 and leaves J12 as the only visible and enabled
                // step, showing the stretcher, J5 and asepsis boxes.
                case "J11":
                    verificadorJ12GPS = true;
                    btn_j9.clearAnimation();
                    btn_j10.clearAnimation();
                    btn_j9_i.clearAnimation();
                    btn_j10_i.clearAnimation();
                    btn_j11.clearAnimation();
                    btn_j12.startAnimation(animation);
                    findViewById(R.id.btn_j12).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_j11).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j10_i).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j09_i).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j9).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j10).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_j9).setEnabled(false);
                    findViewById(R.id.btn_j10).setEnabled(false);
                    findViewById(R.id.btn_j09_i).setEnabled(false);
                    findViewById(R.id.btn_j10_i).setEnabled(false);
                    findViewById(R.id.btn_j11).setEnabled(false);
                    findViewById(R.id.btn_j12).setEnabled(true);
                    findViewById(R.id.cb_recusa_hospital).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_hospital_padrao).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_abrir_lista).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_descricao_ocorrencia).setVisibility(View.INVISIBLE);
                    findViewById(R.id.tv_id_hora).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_recusa_vitima).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_mais_vitimas).setVisibility(View.INVISIBLE);
                    findViewById(R.id.cb_viatura_sem_maca).setVisibility(View.VISIBLE);
                    findViewById(R.id.cb_viatura_j5).setVisibility(View.VISIBLE);
                    findViewById(R.id.cb_assepsia).setVisibility(View.VISIBLE);
                    break;

                // Stops every blink and runs the full cleanup, which finishes the activity.
                case "J12":
                    try {
                        btn_j12.clearAnimation();
                        btn_j11.clearAnimation();
                        btn_j10.clearAnimation();
                        btn_j9_i.clearAnimation();
                        btn_j10_i.clearAnimation();
                        btn_j9.clearAnimation();
                        encerraTelaOcorrencia();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // J9 sends its own "J9" broadcast, so a GPS-triggered J9 reaches the normal J9
                // case on a later delivery.
                case "J9-GPS":
                    try {
                        J9();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Falls through: after J10 it also checks the J12 flag. A "J10-GPS" arriving
                // before the J11 status only posts J10.
                case "J10-GPS":

                    try {
                        J10();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // segue para a verificacao do J12 por GPS

                case "J12-GPS":
                    // The flag is set by the "J11" case, so GPS statuses close the occurrence only
                    // after J11 has been reached.
                    if (verificadorJ12GPS) {
                        try {
                            J12();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case "erro":

                    try {
                        Toast.makeText(getApplicationContext(), "EXISTE ALGUM PROBLEMA RELACIONADO À OCORRÊNCIA!!", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Any other text is shown as a short toast as it came.
                default:
                    try {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * All steps share one try, so the first step that throws skips the rest, including finish.
     */
    protected void encerraTelaOcorrencia() {
        try {
            // Re-enables the keyguard disabled in onCreate before the screen goes away.
            lock.reenableKeyguard();
            // Both receivers registered in iniciaBotoes are removed here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNovaOcorrenciaReceiver);
            // Empties the shared map, removing the base keys added in onCreate.
            parametrosOcorrencia.clear();
            Intent intentLocalizacao = new Intent(OcorrenciaActivity.this, LocationService.class);
            intentLocalizacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OcorrenciaActivity.this.stopService(intentLocalizacao);
            Intent intentControleJotas = new Intent(OcorrenciaActivity.this, ControleJotasService.class);
            intentControleJotas.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            OcorrenciaActivity.this.stopService(intentControleJotas);
            Intent intentNovaOcorrencia = new Intent(OcorrenciaActivity.this, NovaOcorrenciaService.class);
            intentNovaOcorrencia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.stopService(intentNovaOcorrencia);
            // Silences the alarm in case its dialog is still open; Dialog.dismiss does nothing on
            // a dialog that is no longer showing.
            stopAlarme();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /*
     *  ## CONEXAO COM API
     */

    public void atualizaJotas() {

        // Each call opens a new dialog and overwrites pDialog, so a dialog still open from an
        // earlier call is closed first and only the latest one stays on screen.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Indeterminate progress dialog; it stays until a callback or mMessageReceiver dismisses
        // it.
        pDialog = ProgressDialog.show(this, "Firecast", "Atualizando ocorrência, aguarde...", true);

        // Posts the whole shared map, with every key added so far, to the jotas page, tagged so
        // onStop can cancel it.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(urlJotas, parametrosOcorrencia,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "SUCESS Jotas: " + response);
                        try {
                            // getString throws JSONException when the reply has no "j12" key; the
                            // catch then skips the dismiss on the next line. Only the exact value
                            // "OK" closes the occurrence.
                            if(response.getString("j12").equals("OK")) {
                                Intent j12BroadCast = new Intent("statusJota");
                                j12BroadCast.putExtra("StatusAtual", "J12");
                                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(j12BroadCast);
                            }
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },  new Response.ErrorListener() {
            // On failure the pending jota code from the map is rebroadcast as the status, so
            // mMessageReceiver still starts location tracking and stops the alarm, and a toast
            // says the data will go with the next step.
            public void onErrorResponse(VolleyError error) {
                Intent i = new Intent("statusJota");
                i.putExtra("StatusAtual", parametrosOcorrencia.get("jota"));
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
                Toast toast = Toast.makeText(OcorrenciaActivity.this.getApplicationContext(),
                        "Problema na rede, informaçoes serao atualizadas no proximo 'J'...",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                Log.i("Script", "ERRO Jotas: " + error);
                pDialog.dismiss();
            }
        });

        // The "OCORRENCIA" tag is what onStop cancels when the activity is finishing.
        request.setTag("OCORRENCIA");
        rq.add(request);

    }

    /**
     * Sends the shared map after the hospital box adds "hosp" and the hospital; no progress dialog
     * is shown, and the "HOSPITAL" tag keeps it from being cancelled in onStop.
     */
    public void atualizaHospital() {
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(urlJotas, parametrosOcorrencia,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "SUCESS Jotas: " + response);
                        // Uses siglaHospital as it is when the reply arrives, so a label changed
                        // in the meantime is the one shown.
                        mensagem = "Deslocando para: "+siglaHospital;
                        Toast.makeText(getApplicationContext(),
                                mensagem,
                                Toast.LENGTH_LONG).show();
                    }
                },   new Response.ErrorListener() {
            // A failure shows a dialog that needs OK; the checkbox stays checked and nothing is
            // retried.
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OcorrenciaActivity.this);
                builder.setMessage("Problema ao conectar no servidor, tente mais tarde.")
                        .setCancelable(false)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                Log.i("Script", "ERRO Jotas: " + error);
            }
        });

        request.setTag("HOSPITAL");
        rq.add(request);
    }

    /**
     * Posts parametrosAtualizacao, which the refresh button must have filled first, to the
     * occurrence update page and shows what comes back.
     */
    public void atualizaInformacoesOcorrencia() {

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(urlAtualizaOcorrencia,
                parametrosAtualizacao, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.i("Script", "ENDEREÇO NOVO: " + response);
                // The reply is converted and stored in Globals as the current occurrence, so other
                // screens see the refreshed data.
                ocorrenciaRecebida = Ocorrencias_193.convertJSONtoOcorrencias(response);
                Globals.setInfosOcorrencia(ocorrenciaRecebida);
                tvTipoOc.setText(ocorrenciaRecebida.getTipoOcorrencia());
                tvEndereco.setText(ocorrenciaRecebida.getEnderecoCompletoOcorrencia());
                // Only the address is copied into ocorrenciaAtual; its vehicle and id, which the
                // jota map uses, are kept as they were.
                ocorrenciaAtual.setEnderecoCompleto(ocorrenciaRecebida.getEnderecoCompletoOcorrencia());
                // The extra-information dialog appears unless that field holds the text "null",
                // the form a JSON null takes when read as a string.
                if (!ocorrenciaRecebida.getInformacaoAdicional().equals("null")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OcorrenciaActivity.this);
                    builder.setMessage(ocorrenciaRecebida.getInformacaoAdicional())
                            .setTitle("Informação Adicional:")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.i("Script", "ENDEREÇO NOVO: " + error);
            }
        });
        // Reloads the destination label as soon as the request is queued, without waiting for the
        // reply.
        carregaHospitalPadrao();
        request.setTag("OCORRENCIA");
        rq.add(request);

    }

    /**
     * Only requests tagged "OCORRENCIA" are cancelled, meaning jotas and occurrence updates, and
     * only when the screen is closing; a screen hidden by the map, details or destinations keeps
     * them. A pending "HOSPITAL" request still delivers its reply.
     */
    public void onStop(){
        super.onStop();
        if (isFinishing()) {
            this.rq.cancelAll("OCORRENCIA");
        }
    }

    /** @BroadcastReceiver: Nova Ocorrencia.
     *  Atualiza o estado do sistema diante da comunicacao de uma nova ocorrencia.
     */
    BroadcastReceiver mNovaOcorrenciaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Stops NovaOcorrenciaService once it has announced the new occurrence; J11 starts
                // it again if the crew opens that occurrence.
                Intent intentNovaOcorrencia = new Intent(OcorrenciaActivity.this, NovaOcorrenciaService.class);
                intentNovaOcorrencia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OcorrenciaActivity.this.stopService(intentNovaOcorrencia);
                // Takes the new occurrence from Globals and sounds the alarm again, which also
                // replaces the alarm dialog referenced by alert.
                novaOcorrencia = Globals.getInfosNovaOcorrencia();
                playAlarme();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(OcorrenciaActivity.this);
            // Not cancelable: CANCELAR only silences the alarm and keeps the current occurrence on
            // screen, while ABRIR moves on.
            builder.setMessage("NOVA OCORRENCIA").setCancelable(false).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        stopAlarme();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setPositiveButton("ABRIR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        stopAlarme();
                        // J11 and J12 run back to back, so two jota requests are queued and the
                        // second progress dialog replaces the first; the screen closes when the
                        // J12 reply carries "OK".
                        J11();
                        J12();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
