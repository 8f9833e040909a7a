/*
 * Lets the user pick a server, query the service orders held on it and open a listed order file.
 * onCreate first checks the network and shows a blocking dialog that returns to MainActivity if it
 * is not the corporate one. It then fills the spinner from Servidores_193.listaServidores(), and
 * each selection stores that server's IP. The Consultar button puts the IP into the request
 * parameters, builds an OrdensAdapter over the shared order list and calls pesquisaRelatorio. That
 * method's POST reply refills the list and shows it. Tapping a row opens its text as a URI unless
 * it reads "NENHUM REGISTRO". The menu depends on the login flag set in Globals.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.Toast;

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
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.NetworkUtils;
import sc.gov.cbm.firecast.utils.OrdensAdapter;
import sc.gov.cbm.firecast.utils.ServiceUtils;

@SuppressWarnings("Convert2Lambda")
public class OrdensActivity extends AppCompatActivity {
    ListView listaOrdens;
    /**
     * The same list object is handed to each new OrdensAdapter and refilled by the response, so
     * the adapter shows whatever the last reply held.
     */
    ArrayList<JSONObject> ordensArrayList;
    RequestQueue rq;
    /**
     * Reused across queries; each click overwrites its single "servidor" entry, so earlier
     * selections never linger.
     */
    Map<String, String> PARAMETROS_RELATORIO_ORDENS;
    /**
     * Address of the orders page taken from Globals; pesquisaRelatorio posts to it and the error
     * path logs it.
     */
    String PAGINA;
    Spinner spServidoresOrdens;
    Servidores_193 servidorSelecionado;
    Button btn_consultar_ordens;
    /**
     * Set by the spinner listener and sent as the "servidor" parameter on each query.
     */
    String ipServidorSelecionado;
    TextView tvTituloViatura;
    String servidor;
    OrdensAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_ordens);

        PAGINA = Globals.getPaginaConsultaOrdens();
        servidor = Globals.getServidorSelecionado();

        // Método para verificar se a rede é da corporação:
        if (!ServiceUtils.verificaRede(getBaseContext())) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("ACESSO NEGADO").setMessage("Disponível somente na rede do FBEX.").setCancelable(false)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent abrirMonitoramento = new Intent(OrdensActivity.this, MainActivity.class);
                            // Opens MainActivity in a new task, and finish closes this screen.
                            abrirMonitoramento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(abrirMonitoramento);
                            finish();
                        }
                    });
            AlertDialog dialogo = alert.create();
            dialogo.show();
        }

        // Each activity keeps its own Volley queue, stopped in onDestroy; requests are tagged
        // "RELATORIO" but never cancelled here.
        rq = Volley.newRequestQueue(this);

        // The list stays hidden whenever the server changes, and is shown again only when a reply
        // arrives.
        listaOrdens = (ListView) findViewById(R.id.lv_ordens_servico);
        PARAMETROS_RELATORIO_ORDENS = new HashMap<String, String>();
        ordensArrayList = new ArrayList<JSONObject>();
        spServidoresOrdens = (Spinner) findViewById(R.id.sp_servidores_ordens);
        btn_consultar_ordens = (Button) findViewById(R.id.btn_consultar_ordens);
        tvTituloViatura = (TextView) findViewById(R.id.tv_titulo_ordens);

        //Define os itens do Spinner com a lista de servidores.
        ArrayAdapter<Servidores_193> adapterSpinner = new ArrayAdapter<Servidores_193>(this, R.layout.spinner_item, Servidores_193.listaServidores());

        // Uses separate layouts for the closed spinner and its drop-down rows.
        adapterSpinner.setDropDownViewResource(R.layout.spinner_dropdown);
        // Aplica o adapter ao spinner.
        spServidoresOrdens.setAdapter(adapterSpinner);

        // Seta evento de seleção para a Spinner
        // O onItemSelected é triggado sempre que um novo item é selecionado
        spServidoresOrdens.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
                // Ao selecionar um novo item do Spinner, deve-se resetar os parametros
                listaOrdens.setVisibility(View.GONE);
                // The cast holds because the adapter above only contains Servidores_193 items.
                servidorSelecionado = (Servidores_193) parent.getItemAtPosition(posicao);
                ipServidorSelecionado = servidorSelecionado.getIp();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Caso nada seja selecionado, por padrão usa o servidor na posicao 0
                servidorSelecionado = (Servidores_193) parent.getItemAtPosition(0);
                ipServidorSelecionado = servidorSelecionado.getIp();

            }
        });

        // Evento de click no botão Consultar será aplicada a pesquisa por ordens
        btn_consultar_ordens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //limpa ordensArrayList para nao duplicar
                ordensArrayList.clear();
                // Aplica parâmetros para consulta
                PARAMETROS_RELATORIO_ORDENS.put("servidor", ipServidorSelecionado);
                // Instância o adapter utilizado
                adapter = new OrdensAdapter(OrdensActivity.this, R.layout.fr_pg_ordens_servico, ordensArrayList);
                // Executa método para consultar ordens
                pesquisaRelatorio();
            }
        });

        listaOrdens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the text that OrdensAdapter put in the row's tv_arquivo_ordem_dados field.
                // The placeholder "NENHUM REGISTRO" only shows a toast; any other text is treated
                // as the address of the order file.
                TextView texto = (TextView) view.findViewById(R.id.tv_arquivo_ordem_dados);
                String ordem = texto.getText().toString();
                if (ordem.equals("NENHUM REGISTRO")) {
                    Toast.makeText(getApplicationContext(), ordem, Toast.LENGTH_SHORT).show();
                } else {
                    Uri enderecoArquivo = Uri.parse(ordem);
                    // ACTION_VIEW lets the system choose an app for the address, so the text must
                    // be a URI some installed app can open.
                    final Intent abrirArquivo = new Intent(Intent.ACTION_VIEW, enderecoArquivo);
                    startActivity(abrirArquivo);
                }
            }
        });
    }

    // Método para efetuar chamada para lista de ordens
    public void pesquisaRelatorio() {
        // A POST carrying the "servidor" parameter, answered with a JSON array that has one object
        // per order.
        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, PAGINA, PARAMETROS_RELATORIO_ORDENS, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Exibe todos os resultados em LISTVIEW
                Log.i("Script", "pesquisaRelatorio: " + response);
                // Cleared again here, so a second reply replaces the rows instead of adding to them.
                ordensArrayList.clear();
                // An element that is not an object is logged and skipped: if the second of three
                // is malformed, two rows appear.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        ordensArrayList.add(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Exibe o LISTVIEW
                listaOrdens.setVisibility(View.VISIBLE);

                // Atualiza a ListView com os dados do OrdensAdapter
                listaOrdens.setAdapter(adapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged with the page and server, and the user sees no message.
                // The list keeps whatever visibility it had.
                Log.i("Script", "ERRO ORDENS: " + error);
                Log.i("Script", "PAGINA: " + PAGINA);
                Log.i("Script", "SERVIDOR: " + ipServidorSelecionado);
            }
        });
        // Adiciona a requisição assíncrona à fila
        request.setTag("RELATORIO");
        // Asynchronous; onDestroy stops the queue together with the screen.
        rq.add(request);

    }

    @Override
    public void onBackPressed() {
        // OK stops the monitoring service, reopens the login screen in a new task and closes this
        // one; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resources = getResources();
        builder.setTitle(R.string.app_name);
        builder.setMessage("Deseja retornar a tela de login?");

        builder.setPositiveButton(resources.getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //para os serviço de monitoramento
                try {
                    Intent stop_monitoramento = new Intent(getApplicationContext(), MonitoramentoService.class);
                    stop_monitoramento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Stopping a service that is not running does nothing, so this is safe to call
                    // before any monitoring has started.
                    stopService(stop_monitoramento);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent abrir = new Intent(OrdensActivity.this, LoginActivity.class);
                abrir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(abrir);
                finish();
            }
        });

        builder.setNegativeButton(resources.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    public void onDestroy() {
        // Stops the queue's threads when the screen goes away.
        rq.stop();
        super.onDestroy();
    }

    // Adiciona o menu de opções.
    // Estando conectado o menu é outro
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Caso não está logado, exibe o menu de login
        if (Globals.getverificadorLogin() != 1) {
            // A flag other than 1 means no successful login was recorded by LoginActivity, so the
            // login menu is shown instead of the main one.
            getMenuInflater().inflate(R.menu.login_activity, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled choice except video upload starts another screen and finishes this one.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_monitorar) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_radio) {
            Intent it = new Intent(this, RadioOnlineActivity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_cobom) {
            Intent it = new Intent(this, PaginasActivity.class);
            // The intranet address must be in Globals before PaginasActivity starts.
            Globals.setUrlSocial("http://www.fbex.example/intranet/e193/");
            startActivity(it);
            finish();
        } else if (id == R.id.nav_rel) {
            Intent it = new Intent(this, RelatorioActivity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_fechamento) {
            Intent it = new Intent(this, FechamentoParte1Activity.class);
            startActivity(it);
            finish();
        } else if (id == R.id.nav_upload_videos) {
            Intent uploadVideos = new Intent(this , UploadService.class);
            // When the check refuses, only the explanation dialog is shown, and its OK button just
            // closes it.
            if (!NetworkUtils.canUpload(this, uploadVideos)){
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("ERRO!").setMessage("Envio de vídeos somente conectado na WIFI e ao carregador.")
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialogo = alert.create();
                dialogo.show();
            }
            else {
                // Inicia o serviço de upload
                uploadVideos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service is started only when NetworkUtils.canUpload allows it for this
                // intent.
                startService(uploadVideos);
            }

        }

        return super.onOptionsItemSelected(item);
    }
}
