/*
 * Shows a per-server report: the user picks a server in a spinner and presses the button, which
 * posts two requests in turn to one URL and fills a list and a title. Both requests share one
 * parameter map, where "servidor" holds the chosen server's IP and "numero" selects the query.
 * With "2" the server returns the report rows as a JSON array; only after that succeeds, "1"
 * returns a JSON object whose "quantidade" goes into the title. Back press asks before returning
 * to login, and the options menu opens other screens and finishes this one.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Servidores_193;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.services.UploadService;
import sc.gov.cbm.firecast.utils.CustomJsonArrayRequest;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.NetworkUtils;
import sc.gov.cbm.firecast.utils.RelatorioAdapter;

public class RelatorioActivity extends AppCompatActivity {

    /**
     * Both the report and the count requests post to this same URL; only the "numero" parameter
     * tells them apart.
     */
    String URL_RELATORIO = Globals.PAGINA_CIDADES;

    /**
     * Shared by both requests and changed between them: the click sets "numero" to "2", then
     * pesquisaNumeroViaturasRelatorio overwrites it with "1" before its own post, so each click
     * has to set "2" again, which onClick does.
     */
    Map<String,String> PARAMETROS_RELATORIO;

    /**
     * Backing list of report rows; the adapter made on each click wraps this same list, so
     * clearing it empties what the adapter shows, and the report response appends to it.
     */
    ArrayList<JSONObject> relatorioArrayList;
    RelatorioAdapter adapter;

    Spinner spServidoresRelatorio;
    Button btn_gerar_relatorio;
    TextView tvTituloViatura;

    ListView listaRelatorio;

    RequestQueue rq;

    String servidor193;

    Servidores_193 servidorSelecionado;

    /**
     * IP of the spinner's current item, set by the selection listener and copied into "servidor"
     * only when the button is pressed.
     */
    String ipServidorSelecionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relatorio_cidades);

        rq = Volley.newRequestQueue(this);

        listaRelatorio=(ListView)findViewById(R.id.lv_relatorio_cidades);

        PARAMETROS_RELATORIO = new HashMap<String, String>();

        PARAMETROS_RELATORIO.put("servidor",servidor193);

        relatorioArrayList= new ArrayList<JSONObject>();

        spServidoresRelatorio = (Spinner) findViewById(R.id.sp_servidores_relatorio);
        btn_gerar_relatorio= (Button) findViewById(R.id.btn_consultar_relatorio);
        tvTituloViatura = (TextView)findViewById(R.id.tv_titulo_relatorio);


        ArrayAdapter<Servidores_193> adapterServidores = new ArrayAdapter<Servidores_193>(RelatorioActivity.this, R.layout.spinner_item, Servidores_193.listaServidores());

        adapterServidores.setDropDownViewResource(R.layout.spinner_dropdown);

        spServidoresRelatorio.setAdapter(adapterServidores);

        spServidoresRelatorio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The spinner's items are Servidores_193 objects, so the selected item is cast
                // back to read its IP.
                servidorSelecionado = (Servidores_193) parent.getItemAtPosition(position);
                ipServidorSelecionado = servidorSelecionado.getIp();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, falls back to the first server so an IP is still set.
                servidorSelecionado= (Servidores_193) parent.getItemAtPosition(0);
                ipServidorSelecionado = servidorSelecionado.getIp();

            }
        });


        btn_gerar_relatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps rows from an earlier query from mixing with the new
                // response.
                relatorioArrayList.clear();
                PARAMETROS_RELATORIO.put("servidor",ipServidorSelecionado);
                // "2" selects the report-rows query; the count query later changes it to "1".
                PARAMETROS_RELATORIO.put("numero","2");
                // A fresh adapter over the cleared list is made here but only attached to the
                // ListView when the report response arrives.
                adapter = new RelatorioAdapter(RelatorioActivity.this,R.layout.fr_pg_relatorio_cidades,relatorioArrayList);
                pesquisaRelatorio();
            }
        });
    }


    /**
     * Posts the report query and, on success, appends each array element to relatorioArrayList,
     * attaches the adapter, then starts the count query. On error it only logs, so the list stays
     * empty and the count is not requested.
     */
    public void pesquisaRelatorio(){

            CustomJsonArrayRequest jsonRequestLocal = new CustomJsonArrayRequest(Request.Method.POST, URL_RELATORIO,PARAMETROS_RELATORIO,

                    new Response.Listener < JSONArray >() {
                        @Override
                        public void onResponse(JSONArray response) {

                            Log.i("Script", "SUCESS RELATORIO CIDADES: " + response);

                            // Example: a response of three objects adds three rows; an element
                            // that is not a JSON object throws JSONException, is printed and
                            // skipped, and the loop goes on.
                            for(int i=0;i<response.length();i++){
                                try {

                                    relatorioArrayList.add(response.getJSONObject(i));


                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                            }

                            listaRelatorio.setAdapter(adapter);

                            // Chained from the success callback rather than the click, so the
                            // count query only runs after the report query succeeded.
                            pesquisaNumeroViaturasRelatorio();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.i("Script", "ERRO RELATORIO: "+error);

                        }
                    });

            // The tag lets onDestroy cancel this request if it is still pending.
            jsonRequestLocal.setTag("RELATORIO");

            rq.add(jsonRequestLocal);



    }


    /**
     * Sends the shared map again with "numero" set to "1" and the same "servidor" IP, and expects
     * an object with a "quantidade" field for the title.
     */
    public void pesquisaNumeroViaturasRelatorio(){

        PARAMETROS_RELATORIO.put("numero","1");
        CustomJsonObjectRequest jsonRequestLocal = new CustomJsonObjectRequest(Request.Method.POST, URL_RELATORIO,PARAMETROS_RELATORIO,

                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String resultado ="";

                        Log.i("Script", "SUCESS RELATORIO CIDADES: " + response);

                        try {

                            // Example: a response {"quantidade": 5} makes the title read "Viaturas
                            // (5 neste servidor) que acessaram o app no serviço de hoje:".
                            resultado = response.get("quantidade").toString();

                                resultado ="Viaturas ("+resultado+" neste servidor) que acessaram o app no serviço de hoje:";

                                tvTituloViatura.setText(resultado);



                        } catch (JSONException e) {

                            // A response without "quantidade" makes get throw, so the title shows
                            // ERRO in place of a count.
                            resultado ="VIATURAS (ERRO neste servidor) QUE ACESSARAM O APP NO SERVIÇO DE HOJE:";

                            tvTituloViatura.setText(resultado);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error only a log line is written; the title keeps its
                        // previous text.
                        Log.i("Script", "ERRO QUANTIDADE: "+error);
                    }
                });


        jsonRequestLocal.setTag("QUANTIDADE");

        rq.add(jsonRequestLocal);
    }


    /**
     * Overrides the default back action: super is not called, so the activity stays open until the
     * user confirms in the dialog.
     */
    public void onBackPressed(){

        AlertDialog.Builder alerta = new AlertDialog.Builder(RelatorioActivity.this);

        Resources res = getResources();

        alerta.setTitle(R.string.app_name);
        alerta.setMessage("Deseja retornar a tela de login?");
        alerta.setPositiveButton(res.getText(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // The monitoring service is stopped before going back to login; any
                            // exception is printed and ignored so the navigation below still
                            // happens.
                            Intent intent = new Intent(getApplicationContext(), MonitoramentoService.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            stopService(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent it = new Intent(RelatorioActivity.this, LoginActivity.class);

                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(it);

                        // Closes this screen after login has been launched.
                        finish();
                    }
                });

        alerta.setNegativeButton(res.getText(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel only closes the dialog and leaves the screen as it was.
                        dialog.cancel();
                    }
                });

        alerta.show();


    }

    @Override
    public void onDestroy() {

        // Pending report and count requests are cancelled by tag, so their callbacks do not touch
        // views after the activity is gone, and the queue's threads are stopped.
        try{
            rq.cancelAll("RELATORIO");
            rq.cancelAll("QUANTIDADE");
            rq.stop();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Any flag value other than 1 gets the login menu; exactly 1 gets the main menu.
        if(Globals.getverificadorLogin() !=1){
            getMenuInflater().inflate(R.menu.login_activity, menu);
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation item starts its screen and finishes this one; the result of super is
        // returned in every case, handled or not.
        int id = item.getItemId();

        if (id == R.id.nav_monitorar) {
            Intent it = new Intent(RelatorioActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_radio) {
            Intent it = new Intent(RelatorioActivity.this, RadioOnlineActivity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_cobom){

            Intent it = new Intent(this, PaginasActivity.class);
            // The page URL is stored in Globals before PaginasActivity is started.
            Globals.setUrlSocial("http://www.cbm.sc.gov.br/intranet/e193/");
            startActivity(it);
            finish();

        }else if (id == R.id.nav_rel) {
            // Picking the report item again starts a new instance of this activity and finishes
            // the current one, which resets its list and selection.
            Intent it = new Intent(RelatorioActivity.this, RelatorioActivity.class);
            startActivity(it);
            finish();
        }else if(id == R.id.nav_fechamento){
            Intent it = new Intent(this, FechamentoParte1Activity.class);
            startActivity(it);
            finish();
        }else if (id == R.id.nav_upload_videos){
            Intent it = new Intent(this, UploadService.class);
            // When canUpload refuses, a dialog explains the condition and this screen stays open;
            // the neutral button only dismisses it.
            if(!NetworkUtils.canUpload(this,it)){
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setTitle("ERRO!").setMessage("Envio de vídeos somente conectado na WIFI e ao carregador.").setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog ad = alerta.create();
                ad.show();

            }else{
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Otherwise the upload service is started and this screen closes.
                startService(it);
                finish();
            }

        }

        return super.onOptionsItemSelected(item);
    }


}
