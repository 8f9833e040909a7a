/*
 * Drives a monitoring screen: it picks a server, fetches the user's vehicles and registration from
 * it, starts MonitoramentoService and opens further screens. onCreate runs iniciaFuncoes (views,
 * spinner, receivers), then executaCarregamentoFuncoes (URLs and listeners), then
 * iniciaAutomaticamente, each only if the one before returned true. iniciaAutomaticamente restores
 * the saved server and queues the vehicle and service-order requests. A good vehicle reply saves
 * its data, starts the service, loads hospitals and turns the switch on. The GU button runs five
 * requests in sequence and then opens CadastroE193Activity. Every request goes on rq with a tag
 * that onDestroy cancels.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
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
import sc.gov.cbm.firecast.entity.ListasCadastroGu;
import sc.gov.cbm.firecast.entity.Servidores_193;
import sc.gov.cbm.firecast.services.MonitoramentoService;
import sc.gov.cbm.firecast.services.UploadService;
import sc.gov.cbm.firecast.utils.CustomJsonArrayRequest;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;
import sc.gov.cbm.firecast.utils.NetworkUtils;
import sc.gov.cbm.firecast.utils.ServiceUtils;

/**
 * The fields are shared by the request callbacks, which Volley delivers on the main thread. Each
 * request method overwrites parametros before it builds its request, so the map always belongs to
 * the request built last.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * usuario comes from Globals. ipServidorSelecionado is set by the spinner or read back from
     * preferences. The two lista strings hold the vehicle reply with and without the registration.
     * The url fields are copied from Globals constants in executaCarregamentoFuncoes.
     */
    String usuario, ipServidorSelecionado, listaViaturasMatricula, listaViaturasSemMatricula, url, urlHospitais, urlQuestoes, urlCadastroGu;
    /**
     * Item picked in the spinner; its getIp value becomes ipServidorSelecionado and the Globals
     * server.
     */
    Servidores_193 servidorSelecionado;
    /**
     * Position read back from preferences, or 9999 when reading failed. Only iniciaAutomaticamente
     * sets and reads it.
     */
    int posicaoServidor;
    /**
     * Created and disabled in iniciaFuncoes, and re-enabled in onDestroy with this same object.
     */
    KeyguardManager.KeyguardLock lock;
    // minhas variaveis globals
    Map<String, String> parametros;
    /**
     * Its own field, so building the question request never reassigns parametros, which the
     * vehicle, hospital and GU methods use.
     */
    Map<String, String> parametrosQuestoes;
    /**
     * Value of the questao key from the last question reply that parsed; mostraQuestao reads it.
     */
    String questao;
    /**
     * Filled by the carregaInfos chain, one list per request, and handed to Globals only when the
     * last step succeeds.
     */
    ArrayList<ListasCadastroGu> listaDeEscalas, listaDeFuncoes, listaDeViaturas, listaDeObms, listaDeCidades;
    // telas
    TextView tvUsuario, tvViaturas, tvMatricula, tvAppVersion;
    /**
     * Holds Servidores_193 items from the adapter set in iniciaFuncoes.
     */
    Spinner spServidores;
    /**
     * Checking it starts the automatic load and unchecking it stops monitoring, through the
     * listener in executaCarregamentoFuncoes.
     */
    Switch switchMonitoramento;
    /**
     * Starts the five-request GU chain.
     */
    Button btnCadastroGu;
    // requests
    RequestQueue rq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The queue is created before iniciaFuncoes so that requests queued by
        // iniciaAutomaticamente have a queue to go to. onDestroy cancels its tagged requests and
        // stops it.
        rq = Volley.newRequestQueue(this);

        // Each step runs only if the one before returned true. Both methods catch every exception
        // and return false, so a failure leaves the screen without listeners or without the
        // automatic start.
        if (iniciaFuncoes()) {
            if (executaCarregamentoFuncoes()) {
                iniciaAutomaticamente();
            }
        }
    }

    private boolean executaCarregamentoFuncoes() {
        try {
            // Read once here. The spinner listener and the vehicle reply save this same value to
            // preferences.
            usuario = Globals.getUserName();
            url = Globals.PAGINA_VIATURAS_MATRICULA;
            urlHospitais = Globals.PAGINA_HOSPITAIS;
            urlQuestoes = Globals.PAGINA_QUESTOES;
            urlCadastroGu = Globals.PAGINA_CADASTRO_GU;

            tvAppVersion.setText("Versão:" + Globals.getappVersion());

            // Spinner click listener
            spServidores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switchMonitoramento.setChecked(false);
                    // The adapter was built from Servidores_193.listaServidores, so the cast
                    // matches what iniciaFuncoes put in.
                    servidorSelecionado = (Servidores_193) parent.getItemAtPosition(position);
                    Globals.setPosicaoServidorSelecionado(position);
                    Globals.setServidorSelecionado(servidorSelecionado.getIp());
                    // registra dados do servidor escolhido nas preferencias para usar em outras Activitys
                    ipServidorSelecionado = servidorSelecionado.getIp();
                    ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "posicao_servidor", position);
                    ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "usuario", usuario);
                    ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "servidor", ipServidorSelecionado);
                }

                // No action: the last chosen server stays in the fields and in preferences.
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            switchMonitoramento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked only calls this listener when the state actually changes. Code
                    // that sets the switch to the value it already holds therefore does not rerun
                    // iniciaAutomaticamente or desativaMonitoramento.
                    if (isChecked) {
                        iniciaAutomaticamente();
                        // Nothing in this class disables the button; it is enabled here and again
                        // after the empty-vehicle dialog.
                        btnCadastroGu.setEnabled(true);
                    } else {
                        desativaMonitoramento();
                    }
                }
            });

            btnCadastroGu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CadastroE193Activity opens only if all five chained requests succeed.
                    carregaInfosEscalas();
                }
            });

            return true;

        } catch
                (Exception e) {

            // Listeners registered before the failure stay registered. onCreate then skips
            // iniciaAutomaticamente.
            return false;
        }

    }

    /**
     * Posts usuario and the selected IP to url. The parsing below treats the reply as an array
     * whose last element is the registration and whose other elements are vehicles.
     */
    private void requisicaoViaturas() {
        parametros = new HashMap<String, String>();
        parametros.put("usuario", usuario);
        parametros.put("servidor", ipServidorSelecionado);


        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(url, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "requisicaoViaturas: " + response);
                listaViaturasMatricula = response.toString();
                // Example: ["V1","V2","M9"] becomes 'V1','V2','M9' after these three replacements.
                // Every quote and bracket in the text is replaced, not only the outer ones.
                listaViaturasMatricula = listaViaturasMatricula.replace("\"", "'");
                listaViaturasMatricula = listaViaturasMatricula.replace("[", "");
                listaViaturasMatricula = listaViaturasMatricula.replace("]", "");
                // separa a matricula do resto da string retornada
                String[] partts = listaViaturasMatricula.split(",");
                int tamanhoPartts = partts.length - 1;
                String matricula = partts[tamanhoPartts];
                // Reset before the loop; without the reset the field would keep the previous
                // reply's list and the new parts would be appended to it.
                listaViaturasSemMatricula = "";
                // separando a lista de viaturas tras tudo menos a matrícula
                for (int i = 0; i < tamanhoPartts; i++) {
                    listaViaturasSemMatricula += partts[i] + ",";
                }

                // removendo a última vírgula
                try {

                    // Drops the trailing comma, so 'V1','V2', becomes 'V1','V2'. With a
                    // one-element reply the loop adds nothing, substring(0, -1) throws, the catch
                    // leaves the string empty and the dialog branch below runs. An empty array
                    // yields one empty part, so matricula is empty as well.
                    listaViaturasSemMatricula = listaViaturasSemMatricula.substring(0, (listaViaturasSemMatricula.length() - 1));

                } catch (Exception e) {

                    e.printStackTrace();
                }

                Log.i("Script", "Matricula: " + matricula);
                // The registration is saved to preferences and Globals even when the vehicle list
                // turns out empty.
                ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "matricula", matricula);
                Globals.setMatricula(matricula);
                // verifica se ao selecionar o servidor nenhuma viatura for retornada
                if (listaViaturasSemMatricula.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Nenhuma viatura para esse usuário. Verifique se o servidor escolhido está correto.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                tvUsuario.setVisibility(View.INVISIBLE);
                                tvViaturas.setVisibility(View.INVISIBLE);
                                tvMatricula.setVisibility(View.INVISIBLE);
                                // If the switch was on, unchecking it here runs
                                // desativaMonitoramento through the listener.
                                switchMonitoramento.setChecked(false);
                                btnCadastroGu.setEnabled(true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {// continua o metodo caso o usuario retornado for válido

                    try {
                        // sw_monitor is the same view that iniciaFuncoes bound to
                        // switchMonitoramento.
                        findViewById(R.id.sw_monitor).setEnabled(true);
                        // atribuindo a lista de viaturas sem a matricula a uma variavel global
                        Globals.setVtrSelecionada(listaViaturasSemMatricula);
                        ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "usuario", usuario);
                        ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "servidor", ipServidorSelecionado);
                        // This preference keeps the quoted, comma-joined text including the
                        // registration. Globals gets the list without it.
                        ManageSharedPreferences.putInSharedPreferences(MainActivity.this, "PREF_FILE_NAMES", "listaViaturasMatricula", listaViaturasMatricula);

                        // inicia o serviço de monitoramento.
                        try {
                            // Monitoring starts only once a non-empty vehicle list has been saved
                            // to preferences and Globals above.
                            Intent monitoramentoIntent = new Intent(getApplicationContext(), MonitoramentoService.class);
                            monitoramentoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Called on every good reply. For a service that is already running,
                            // Android delivers the new intent to its onStartCommand instead of
                            // creating a second instance.
                            startService(monitoramentoIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tvUsuario.setText("Usuário: " + usuario);
                        tvViaturas.setText("Viaturas: " + listaViaturasSemMatricula);
                        tvMatricula.setText("Matrícula: " + matricula);
                        tvUsuario.setVisibility(View.VISIBLE);
                        tvViaturas.setVisibility(View.VISIBLE);
                        tvMatricula.setVisibility(View.VISIBLE);
                        // chama o metodo que ira recuperar a lista de hospitais do servidor.
                        requisicaoHospitais();

                        // If the switch was off, this change fires its listener, which calls
                        // iniciaAutomaticamente and queues the vehicle and question requests
                        // again. The next good reply finds the switch already on, so the repeat
                        // stops there.
                        switchMonitoramento.setChecked(true);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only a toast is shown; the switch and the views keep their current state.
                Toast msg = Toast.makeText(getApplicationContext(), "Problema ao buscar as viaturas, tente novamente.", Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.BOTTOM, 0, 0);
                msg.show();
            }
        }
        );
        customJsonArrayRequest.setTag("VIATURAS");
        rq.add(customJsonArrayRequest);
    }

    /**
     * Sent only from a good vehicle reply. The raw array is stored in Globals without any parsing.
     */
    private void requisicaoHospitais() {
        parametros = new HashMap<String, String>();
        parametros.put("servidor", ipServidorSelecionado);

        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(urlHospitais, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "requisicaoHospitais: " + response);
                Globals.setArrayDestinos(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure setArrayDestinos is not called, so Globals keeps the destinations
                // from any earlier reply.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema ao buscar a lista de hospitais, tente mais tarde.").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        );
        customJsonArrayRequest.setTag("HOSPITAL");
        rq.add(customJsonArrayRequest);

    }

    /**
     * Queued right after requisicaoViaturas, so listaViaturasSemMatricula holds the list from an
     * earlier vehicle reply, or null before the first one. The second pass started by the switch
     * sends the fresh list.
     */
    private void pesquisaQuestoes() {
        parametrosQuestoes = new HashMap<String, String>();
        parametrosQuestoes.put("servidor", ipServidorSelecionado);
        parametrosQuestoes.put("viatura_cadastrada", listaViaturasSemMatricula);

        CustomJsonObjectRequest customJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, urlQuestoes, parametrosQuestoes, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Script", "pesquisaQuestoes: " + response);
                try {

                    // getString throws when the key is absent. mostraQuestao is then skipped and
                    // questao keeps its old value.
                    questao = response.getString("questao");
                    mostraQuestao();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; no message reaches the user.
                Log.i("Script", "pesquisaQuestoes: " + error);
            }
        }
        );
        customJsonObjectRequest.setTag("QUESTAO");
        rq.add(customJsonObjectRequest);
    }

    /**
     * Hides the user details and hands over to the StopServices activity. When this runs from the
     * switch listener the switch is already off, so setChecked(false) does not fire the listener
     * again.
     */
    private void desativaMonitoramento() {

        try { // setando visibilidade da tela de monitoramento
            tvUsuario.setVisibility(View.INVISIBLE);
            tvViaturas.setVisibility(View.INVISIBLE);
            tvMatricula.setVisibility(View.INVISIBLE);
            switchMonitoramento.setChecked(false);

            Intent stopIntent = new Intent(getApplicationContext(), StopServices.class);
            stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(stopIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called from onCreate and each time the switch is turned on.
     */
    private void iniciaAutomaticamente() {

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider only produces a warning; the requests below still run.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast msg = Toast.makeText(getApplicationContext(), "ATIVE O GPS DO APARELHO!", Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
        }
        // verifica se no shared preference tem algum servidor salvo
        try {
            ipServidorSelecionado = ManageSharedPreferences.getStringFromSharedPreference(MainActivity.this, "PREF_FILE_NAMES", "servidor");
            posicaoServidor = ManageSharedPreferences.getIntFromSharedPreference(MainActivity.this, "PREF_FILE_NAMES", "posicao_servidor");
            // Restoring the position lets onItemSelected fire, which unchecks the switch and
            // writes the same values back to preferences.
            spServidores.setSelection(posicaoServidor);

        } catch (Exception e) {
            // 9999 marks "no saved server" and suppresses the vehicle request below; the spinner
            // shows the first server.
            posicaoServidor = 9999;
            spServidores.setSelection(0);
            e.printStackTrace();
        }

        // Only a saved server triggers the vehicle request. The question request runs either way,
        // with whatever ipServidorSelecionado holds at that point.
        if (posicaoServidor != 9999) {
            requisicaoViaturas();
        }
        pesquisaQuestoes();
    }

    /**
     * Acts only when the reply text contains http; any other value shows nothing.
     */
    private void mostraQuestao() {

        if (questao.contains("http")) {
            // When verificaRede returns false, only a toast is shown and the link is not offered.
            boolean isConectedWIFI = ServiceUtils.verificaRede(getBaseContext());

            if (!isConectedWIFI) {

                Toast msg = Toast.makeText(getApplicationContext(), "Esta viatura possui uma ordem de serviço para o dia de hoje! CONECTE NA REDE DO QUARTEL PARA BAIXAR A ORDEM.", Toast.LENGTH_LONG);
                msg.setGravity(Gravity.BOTTOM, 0, 0);
                msg.show();
            } else {
                // Copied to a final local so that the click opens the link seen now, even if a
                // later reply changes questao.
                final String url_arquivo = questao;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Esta viatura possui uma ordem de serviço para o dia de hoje!").setTitle("ATENÇÃO!").setCancelable(false).setNeutralButton("BAIXAR", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // ACTION_VIEW leaves the choice of app to the system. If no installed app
                        // handles the link, startActivity throws ActivityNotFoundException.
                        Uri uriUrl = Uri.parse(url_arquivo);
                        Intent baixarIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(baixarIntent);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    //Requisicoes para informações da GU
    private void carregaInfosEscalas() {
        // Every chain fills new lists: one that failed part way leaves nothing behind, and the
        // lists handed to Globals by an earlier chain are not touched again.
        listaDeEscalas = new ArrayList<>();
        listaDeFuncoes = new ArrayList<>();
        listaDeViaturas = new ArrayList<>();
        listaDeObms = new ArrayList<>();
        listaDeCidades = new ArrayList<>();
        parametros = new HashMap<>();
        parametros.put("servidor", ipServidorSelecionado);
        parametros.put("verificador", "tiposEscala");

        // Each array element that throws JSONException, in getJSONObject or in the build call, is
        // skipped and the rest are kept.
        CustomJsonArrayRequest obterInfoEscalas = new CustomJsonArrayRequest(urlCadastroGu, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "carregaInfosEscalas: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {

                        listaDeEscalas.add(ListasCadastroGu.buildListaEscalasDefault(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The next step is requested only after the whole array is read. The five requests
                // run strictly one after another, each posting servidor with its own verificador
                // to urlCadastroGu.
                carregaInfosFuncoes();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed step ends the chain: no later request is sent and CadastroE193Activity
                // is not opened.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema na função carregaInfosEscalas").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                Log.i("Script", "carregaInfosEscalas: " + error);
            }
        }
        );
        // All five steps share the CADASTROGU tag, so a single cancelAll in onDestroy drops
        // whichever step is pending.
        obterInfoEscalas.setTag("CADASTROGU");
        rq.add(obterInfoEscalas);
    }

    /**
     * Second step, tiposFuncao, started only from a good tiposEscala reply.
     */
    private void carregaInfosFuncoes() {
        parametros = new HashMap<>();
        parametros.put("servidor", ipServidorSelecionado);
        parametros.put("verificador", "tiposFuncao");

        CustomJsonArrayRequest obterInfoFuncoes = new CustomJsonArrayRequest(urlCadastroGu, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "carregaInfosFuncoes: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {

                        listaDeFuncoes.add(ListasCadastroGu.buildListaFuncoesDefault(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Third step, the vehicle list.
                carregaInfosViaturas();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Script", "carregaInfosFuncoes: " + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema na função carregaInfosFuncoes").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        );
        obterInfoFuncoes.setTag("CADASTROGU");
        rq.add(obterInfoFuncoes);
    }

    /**
     * viaturasAtivas fills listaDeViaturas, which is separate from the monitoring vehicle string
     * built in requisicaoViaturas.
     */
    private void carregaInfosViaturas() {
        parametros = new HashMap<>();
        parametros.put("servidor", ipServidorSelecionado);
        parametros.put("verificador", "viaturasAtivas");

        CustomJsonArrayRequest obterInfoViaturas = new CustomJsonArrayRequest(urlCadastroGu, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "carregaInfosViaturas: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {

                        listaDeViaturas.add(ListasCadastroGu.buildListaViaturasDefault(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fourth step, the obm list.
                carregaInfosObms();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Script", "carregaInfosViaturas: " + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema na função carregaInfosViaturas").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        );
        obterInfoViaturas.setTag("CADASTROGU");
        rq.add(obterInfoViaturas);
    }

    /**
     * Fourth step, obmsAtivas, reached only after three good replies.
     */
    private void carregaInfosObms() {
        parametros = new HashMap<>();
        parametros.put("servidor", ipServidorSelecionado);
        parametros.put("verificador", "obmsAtivas");

        CustomJsonArrayRequest obterInfoObms = new CustomJsonArrayRequest(urlCadastroGu, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "carregaInfosObms: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {

                        listaDeObms.add(ListasCadastroGu.buildListaObmsDefault(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fifth and last step.
                carregaInfosCidades();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Script", "carregaInfosObms: " + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema na função carregaInfosObms").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        );
        obterInfoObms.setTag("CADASTROGU");
        rq.add(obterInfoObms);
    }

    /**
     * Last step, cidadesAtivas. Its success handler publishes all five lists at once.
     */
    private void carregaInfosCidades() {
        parametros = new HashMap<>();
        parametros.put("servidor", ipServidorSelecionado);
        parametros.put("verificador", "cidadesAtivas");

        CustomJsonArrayRequest obterInfoCidades = new CustomJsonArrayRequest(urlCadastroGu, parametros, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("Script", "carregaInfosCidades: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        listaDeCidades.add(ListasCadastroGu.buildListaCidadesDefault(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // repassa as listas carregadas e abre o cadastro da GU
                Globals.setListaDeEscalas(listaDeEscalas);
                Globals.setListaDeFuncoes(listaDeFuncoes);
                Globals.setListaDeViaturas(listaDeViaturas);
                Globals.setListaDeObms(listaDeObms);
                Globals.setListaDeCidades(listaDeCidades);
                // CadastroE193Activity opens only from here, after all five lists are in Globals.
                // finish is not called, so this screen stays open underneath.
                Intent cadE193Intent = new Intent(getApplicationContext(), CadastroE193Activity.class);
                cadE193Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cadE193Intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Script", "carregaInfosCidades: " + error);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Problema na função carregaInfosCidades").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        );
        obterInfoCidades.setTag("CADASTROGU");
        rq.add(obterInfoCidades);

    }

    /**
     * Disables the keyguard, binds views, fills the server spinner and
     * registers local broadcast receivers. Returns false on any exception, and the steps after the
     * failing one do not run.
     */
    private boolean iniciaFuncoes() {
        // inicia todas as funções que serao utilizadas nesta activity
        try {
            // The lock is stored in a field so that onDestroy can re-enable the keyguard with the
            // same object.
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
            lock.disableKeyguard();

            //telas
            this.tvUsuario = (TextView) findViewById(R.id.tv_usuario);
            this.tvViaturas = (TextView) findViewById(R.id.tv_viaturas);
            this.tvMatricula = (TextView) findViewById(R.id.tv_matricula);
            this.tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
            // Binding must finish before executaCarregamentoFuncoes attaches listeners. A missing
            // view would make those calls throw, and that method would return false.
            this.spServidores = (Spinner) findViewById(R.id.sp_servidores);
            this.switchMonitoramento = (Switch) findViewById(R.id.sw_monitor);
            this.btnCadastroGu = (Button) findViewById(R.id.btn_cadastro_e193);

            // Creating adapter for spinner
            ArrayAdapter<Servidores_193> dataAdapter = new ArrayAdapter<Servidores_193>(this, R.layout.spinner_item, Servidores_193.listaServidores());
            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
            // attaching data adapter to spinner
            spServidores.setAdapter(dataAdapter);
            // registrando para pegar a mensagem do bloadcast e trabalhar os eventos na Activity.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("sc.gov.cbm.firecast.MONITORAMENTO_PARADO"));
            // Each receiver is registered with the local broadcast manager for its own action and
            // removed in onDestroy. The receivers only change the switch or show a toast.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageVideoReceiver, new IntentFilter("sc.gov.cbm.firecast.COMPLETED_UPLOAD"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageVideoUpdateReceiver, new IntentFilter("sc.gov.cbm.firecast.UPLOAD_PROGRESS"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageVideoCancelReceiver, new IntentFilter("sc.gov.cbm.firecast.CANCEL_UPLOAD"));

            return true;
        } catch (Exception e) {
            // onCreate then skips both executaCarregamentoFuncoes and iniciaAutomaticamente.
            return false;
        }
    }


    /**
     * On MONITORAMENTO_PARADO the switch is turned off. If it was on, its listener runs
     * desativaMonitoramento, which starts StopServices.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switchMonitoramento.setChecked(false);
        }
    };

    /**
     * The three upload receivers only show a toast each and do not read any intent extras.
     */
    BroadcastReceiver mMessageVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "Todos vídeos já foram enviados.", Toast.LENGTH_SHORT).show();
        }
    };

    BroadcastReceiver mMessageVideoUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "Enviando vídeos...", Toast.LENGTH_SHORT).show();
        }
    };

    BroadcastReceiver mMessageVideoCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "Envio de vídeos cancelado.", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Only the value 1 from getverificadorLogin selects the main menu; any other value inflates
     * login_activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (Globals.getverificadorLogin() != 1) {
            getMenuInflater().inflate(R.menu.login_activity, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    /**
     * Every branch falls through to super, whose result is returned. Entries that open another
     * screen also finish this one, which leads to onDestroy, where the keyguard is re-enabled and
     * requests are cancelled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle the selected item based on its ID
        int id = item.getItemId();

        // nav_monitorar has no action here.
        if (id == R.id.nav_monitorar) {

        } else if (id == R.id.nav_radio) {

            startActivity(new Intent(this, RadioOnlineActivity.class));
            finish();

        } else if (id == R.id.nav_cobom) {

            Intent paginaIntent = new Intent(this, PaginasActivity.class);
            // The URL goes through Globals rather than the intent, so it is set before the
            // activity starts.
            Globals.setUrlSocial("http://www.portal.example/intranet/e193/");
            startActivity(paginaIntent);
            finish();

        } else if (id == R.id.nav_rel) {

            startActivity(new Intent(this, RelatorioActivity.class));
            finish();

        } else if (id == R.id.nav_ordens) {

            startActivity(new Intent(this, OrdensActivity.class));
            finish();

        } else if (id == R.id.nav_fechamento) {

            startActivity(new Intent(this, FechamentoParte1Activity.class));
            finish();

        } else if (id == R.id.nav_upload_videos) {
            final Intent upload = new Intent(this, UploadService.class);
            // canUpload also receives the service intent. When it returns false, a dialog states
            // the conditions and this screen stays open.
            boolean canUpload = NetworkUtils.canUpload(this, upload);
            if (!canUpload) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name).setMessage("Envio de vídeos somente conectado na WIFI e ao carregador.")
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                upload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The service starts and the screen finishes only when canUpload returned true.
                startService(upload);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Confirmation before leaving. CANCELAR only closes the dialog and nothing else changes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Deseja retornar a tela de login?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {

                    // Monitoring is stopped before the login screen opens. If stopping throws, the
                    // catch still opens LoginActivity and finishes.
                    Intent stopIntent = new Intent(getApplicationContext(), MonitoramentoService.class);
                    stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainActivity.this.stopService(stopIntent);
                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();

                } catch (Exception e) {
                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled, so no reply shows a dialog after destroy, the queue's
        // threads are stopped, and the receivers registered in iniciaFuncoes are removed.
        try {
            // lock is null when iniciaFuncoes failed before assigning it. The call then throws,
            // and the catch skips every step after it.
            lock.reenableKeyguard();
            rq.cancelAll("HOSPITAL");
            rq.cancelAll("VIATURAS");
            rq.cancelAll("CADASTROGU");
            rq.cancelAll("QUESTAO");
            // Stops the queue's dispatcher threads; rq is not used again after this.
            rq.stop();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageVideoReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageVideoUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageVideoCancelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try and catch, so it is reached even when a step above throws.
        super.onDestroy();
    }

}
