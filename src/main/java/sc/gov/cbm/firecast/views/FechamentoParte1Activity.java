/*
 * Shows the calling user's open occurrences so one can be picked for closing, and offers the app's
 * navigation menu. pesquisaOcorrenciasAbertas posts the server and registration to the
 * open-occurrences page and fills the list from the JSON array it returns. Tapping a row stores
 * that occurrence in Globals and keeps its id and vehicle in fields, which
 * carregaCaracteristicasEvento later sends as its parameters. So carregaCaracteristicasEvento
 * needs a tap first, or it posts null values. Back asks for confirmation, stops the monitoring
 * service and returns to login.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.utils.CustomJsonArrayRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.OcorrenciaAbertaAdapter;

public class FechamentoParte1Activity extends AppCompatActivity {

    RequestQueue rq;
    ListView listaOcorrenciaAberta;
    /**
     * Backing list shared with the adapter; it is not cleared before a reply is parsed, so each
     * reply adds to the rows already there.
     */
    ArrayList<Ocorrencias_193> ocorrencias_193ArrayList;
    /**
     * Filled from the first element of the event-characteristics reply; stays null until that
     * reply parses.
     */
    Ocorrencias_193 ocorrenciaFechamento;
    /**
     * Set by a row tap together with viaturaOcorrencia and read by carregaCaracteristicasEvento;
     * both are null until the first tap.
     */
    String idOcorrencia;
    String viaturaOcorrencia;

    String servidor193;

    OcorrenciaAbertaAdapter adapter;

    String URL_OCORRENCIAS_ABERTAS = Globals.PAGINA_OCORRENCIAS_ABERTAS;
    String URL_DADOS_COMPLEMENTARES = Globals.PAGINA_DADOS_COMPLEMENTARES;
    String URL_CARACTERISTICAS_EVENTO = Globals.PAGINA_CARACTERISTICAS_EVENTO;

    Map<String, String> PARAMETROS_OCORRENCIAS_ABERTAS;
    Map<String, String> PARAMETROS_DADOS_COMPLEMENTARES;
    Map<String, String> PARAMETROS_OCORRENCIA_FECHAMENTO;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fechamento);

        // The queue belongs to this activity; requests are tagged so they can be cancelled by tag
        // from the click and back handlers, and onDestroy stops it.
        rq = Volley.newRequestQueue(this);
        // Read once at creation and reused in both parameter maps, so a later change in Globals
        // does not reach this screen.
        servidor193 = Globals.getServidorSelecionado();

        listaOcorrenciaAberta = (ListView) findViewById(R.id.lv_ocorrenciasabertas);

        PARAMETROS_OCORRENCIAS_ABERTAS = new HashMap<>();
        PARAMETROS_OCORRENCIAS_ABERTAS.put("servidor", servidor193);
        PARAMETROS_OCORRENCIAS_ABERTAS.put("matricula", Globals.getMatricula());

        ocorrencias_193ArrayList = new ArrayList<>();

        // The reply arrives asynchronously on the main thread, so the click listener set below is
        // in place before any row can be shown.
        pesquisaOcorrenciasAbertas();

        listaOcorrenciaAberta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter is built over the Ocorrencias_193 list.
                Ocorrencias_193 ocorrencia_globals = (Ocorrencias_193) parent.getItemAtPosition(position);
                Log.i("Script", "CLICABERTA: " + ocorrencia_globals);
                // Globals keeps the selection so other screens can reach it after this activity
                // finishes.
                Globals.setOcorrenciaFechamento(ocorrencia_globals);
                idOcorrencia = ocorrencia_globals.getIdOcorrencia();
                viaturaOcorrencia = ocorrencia_globals.getViatura();

                // If the list reply has not arrived yet, cancelling drops it and the list stays as
                // it is.
                rq.cancelAll("OCORRENCIAS_ABERTAS");
            }
        });




    }

    /**
     * Posts the server and registration and turns each array element into a row; the adapter is
     * only attached once the whole reply is parsed.
     */
    public void pesquisaOcorrenciasAbertas(){

        CustomJsonArrayRequest requestAbertas = new CustomJsonArrayRequest(
                Request.Method.POST,
                URL_OCORRENCIAS_ABERTAS,
                PARAMETROS_OCORRENCIAS_ABERTAS,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("Script", "SUCESS ABERTAS: " + response);
                        // The adapter wraps the same list object that the loop fills, so the rows
                        // added below appear without copying.
                        adapter = new OcorrenciaAbertaAdapter(FechamentoParte1Activity.this, R.layout.fr_pg_ocorrencias_abertas_info, ocorrencias_193ArrayList);
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // An element that fails to parse is logged and skipped; e.g. with
                                // 3 elements and a bad second one, rows 1 and 3 are still added.
                                ocorrencias_193ArrayList.add(Ocorrencias_193.buildOcorrenciaDefault(response.getJSONObject(i)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Attached after the loop, so the ListView first draws the complete set.
                        listaOcorrenciaAberta.setAdapter(adapter);
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the list stays empty and nothing tells the
                        // user.
                        Log.i("Script", "ERRO STATUS: " + error);
                    }
                });

        requestAbertas.setTag("OCORRENCIAS_ABERTAS");
        rq.add(requestAbertas);


    }

    /**
     * Builds its parameters from the id and vehicle saved by the last row tap plus the server,
     * then posts them to the event-characteristics page.
     */
    public void carregaCaracteristicasEvento(){

        PARAMETROS_OCORRENCIA_FECHAMENTO = new HashMap<>();
        PARAMETROS_OCORRENCIA_FECHAMENTO.put("id_ocorrencia", idOcorrencia);
        PARAMETROS_OCORRENCIA_FECHAMENTO.put("viatura_ocorrencia", viaturaOcorrencia);
        PARAMETROS_OCORRENCIA_FECHAMENTO.put("servidor", servidor193);

        CustomJsonArrayRequest requestCaracteristicas = new CustomJsonArrayRequest(
                Request.Method.POST,
                URL_CARACTERISTICAS_EVENTO,
                PARAMETROS_OCORRENCIA_FECHAMENTO,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("Script", "SUCESS CARACTERISTICAS: " + response);
                        try {
                            // Only the first element is used; an empty array throws JSONException
                            // here, which leaves ocorrenciaFechamento with its earlier value.
                            ocorrenciaFechamento = Ocorrencias_193.buildOcorrenciaDefault(response.getJSONObject(0));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Script", "ERRO STATUS: " + error);


                    }
                });

        requestCaracteristicas.setTag("CARACTERISTICAS_EVENTO");
        rq.add(requestCaracteristicas);

    }



    /**
     * Replaces the default back action: nothing closes until the user confirms in the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FechamentoParte1Activity.this);
        final Resources r = this.getResources();

        alertBuilder.setTitle(R.string.app_name);
        alertBuilder.setMessage("Deseja retornar a tela de login?");
        alertBuilder.setPositiveButton(r.getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // The stop below is inside the try, so an exception there is only printed and
                    // the login screen still opens.
                    rq.cancelAll("OCORRENCIAS_ABERTAS");

                    Intent monitoramentoIntent = new Intent(getApplicationContext(), MonitoramentoService.class);
                    monitoramentoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    stopService(monitoramentoIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // FLAG_ACTIVITY_NEW_TASK plus finish() leaves login in front and removes this
                // screen from the back stack.
                Intent loginIntent = new Intent(FechamentoParte1Activity.this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);

                finish();
            }
        });
        alertBuilder.setNegativeButton(r.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        alertBuilder.show();
    }

    @Override
    public void onDestroy() {
        // The queue's threads stop with the screen.
        rq.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A login flag of exactly 1 gives the main menu; any other value gives the login menu.
        if (Globals.getverificadorLogin() != 1) {
            getMenuInflater().inflate(R.menu.login_activity, menu);
        }
        else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_monitorar) {
            Intent i = new Intent(FechamentoParte1Activity.this, MainActivity.class);
            startActivity(i);
            finish();

        } else if (id == R.id.nav_cobom) {
            Intent abreCobom = new Intent(FechamentoParte1Activity.this, PaginasActivity.class);
            // The page address goes into Globals before the pages screen starts.
            Globals.setUrlSocial("http://portal.example/intranet/e193/");
            startActivity(abreCobom);
            finish();

        } else if (id == R.id.nav_radio) {
            // no action for the radio item

        } else if (id == R.id.nav_fechamento) {
            // Starting a new instance and finishing this one reloads the list from the server.
            Intent i = new Intent(FechamentoParte1Activity.this, FechamentoParte1Activity.class);
            startActivity(i);
            finish();
        }

        // Every branch still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }


}
