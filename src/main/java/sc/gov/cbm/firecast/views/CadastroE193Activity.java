/*
 * Shows a form that registers a duty-roster entry. It fills the user, registration and server
 * fields from Globals, fills six spinners from Globals lists, and restores each spinner's last
 * position from shared preferences. Spinner listeners keep the chosen item and its position in
 * fields. The date and time pickers write Dia, Mes, Ano, Hora and Minuto back into the activity
 * and set two flags. The next button sends only once both flags are true; cadastraUsuario then
 * saves the positions, queues a Volley request tagged CADASTROGU and shows a dialog for the reply,
 * and leaving the screen cancels requests with that tag.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.ListasCadastroGu;
import sc.gov.cbm.firecast.services.UploadService;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;
import sc.gov.cbm.firecast.utils.NetworkUtils;

/**
 * The screen's state lives in fields shared by the spinner listeners, the button handlers and the
 * two picker fragments, which write into them through getActivity.
 */
public class CadastroE193Activity extends AppCompatActivity {

    /**
     * Values sent with the entry; onCreate starts them at today and 08:00, and only the picker
     * callbacks change them afterwards.
     */
    int Dia, Mes, Ano, Hora, Minuto;

    /**
     * Copied from Globals in onCreate only to fill the three text fields; cadastraUsuario reads
     * the text fields, so what the user types there is what gets sent.
     */
    String usuario;
    String matricula;
    String servidor;
    Spinner spTipoEscala;
    Spinner spFuncaoEscala;
    Spinner spViaturaEscala;
    Spinner spObmEscala;
    Spinner spCidadeEscala;
    Spinner spIntervaloEscala;
    /**
     * Positions reported by the spinner listeners; cadastraUsuario stores each as a string under
     * the preference key that onCreate reads back on the next visit.
     */
    Integer posicaoTipo;
    Integer posicaoFuncao;
    Integer posicaoViatura;
    Integer posicaoObm;
    Integer posicaoCidade;
    Integer posicaoIntervalo;

    /**
     * Items chosen in the spinners; their getCodigo values are sent, and each stays null until its
     * listener first runs.
     */
    ListasCadastroGu tipoSelecionado;
    ListasCadastroGu funcaoSelecionada;
    ListasCadastroGu viaturaSelecionada;
    ListasCadastroGu obmSelecionada;
    ListasCadastroGu idCidadeSelecionada;
    /**
     * The interval list holds plain strings, so the text itself is sent rather than a code.
     */
    String intervaloSelecionado;

    TextView txtData;
    TextView txtHora;

    /**
     * Set to true only by AtualizarData and AtualizarHora; the next button needs both before it
     * sends anything.
     */
    Boolean verificadorData;
    Boolean verificadorHora;

    //url de sevidor:
    String urlCadastroGu = Globals.PAGINA_CADASTRO_GU;

    Button next;
    Button back;

    /**
     * One queue per activity; every request on it carries the CADASTROGU tag so onBackPressed and
     * onDestroy can cancel it.
     */
    RequestQueue rq;

    EditText etUsuario;
    EditText etMatricula;
    EditText etServidor;

    /**
     * Replaced by a new map on each cadastraUsuario call, so a second attempt never carries keys
     * left from the first.
     */
    Map<String, String> parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_e193);

        etUsuario = (EditText) findViewById(R.id.et_usuario_cadastro);
        etMatricula = (EditText) findViewById(R.id.et_matricula_cadastro);
        etServidor = (EditText) findViewById(R.id.et_servidor_cadastro);

        // Created here and stopped in onDestroy, so it lives exactly as long as the activity.
        rq = Volley.newRequestQueue(this);

        next = (Button) findViewById(R.id.next_button);
        back = (Button) findViewById(R.id.prev_button);

        verificadorData = false;
        verificadorHora = false;

        spCidadeEscala = (Spinner) findViewById(R.id.sp_cidade_escala);
        spTipoEscala = (Spinner) findViewById(R.id.sp_tipo_escala);
        spObmEscala = (Spinner) findViewById(R.id.sp_obm_cadastro);
        spViaturaEscala = (Spinner) findViewById(R.id.sp_viatura_cadastro);
        spFuncaoEscala = (Spinner) findViewById(R.id.sp_funcao_cadastro);
        spIntervaloEscala = (Spinner) findViewById(R.id.sp_intervalo_escala);

        //recuperando variáveis globais:
        usuario = Globals.getUserName();
        matricula = Globals.getMatricula();
        servidor = Globals.getServidorSelecionado();

        // Removes every single-quote character from the registration before it is shown, and so
        // before it is sent.
        matricula = matricula.replace("'","");

        etUsuario.setText(usuario);
        etMatricula.setText(matricula);
        etServidor.setText(servidor);

        /*Preenchendo o spinner da tela com as listas:*/

        ArrayAdapter<ListasCadastroGu> adapterEscala = new ArrayAdapter<ListasCadastroGu>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeEscalas());
        // All six spinners share the same item and dropdown layouts; ArrayAdapter shows each
        // ListasCadastroGu through its toString text.
        adapterEscala.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spTipoEscala.setAdapter(adapterEscala);

        ArrayAdapter<ListasCadastroGu> adapterFuncao = new ArrayAdapter<ListasCadastroGu>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeFuncoes());
        adapterFuncao.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spFuncaoEscala.setAdapter(adapterFuncao);

        ArrayAdapter<ListasCadastroGu> adapterViatura = new ArrayAdapter<ListasCadastroGu>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeViaturas());
        adapterViatura.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spViaturaEscala.setAdapter(adapterViatura);

        ArrayAdapter<ListasCadastroGu> adapterObm = new ArrayAdapter<ListasCadastroGu>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeObms());
        adapterObm.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spObmEscala.setAdapter(adapterObm);

        ArrayAdapter<ListasCadastroGu> adapterCidade = new ArrayAdapter<ListasCadastroGu>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeCidades());
        adapterCidade.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spCidadeEscala.setAdapter(adapterCidade);

        ArrayAdapter<String> adapterIntervalo = new ArrayAdapter<String>(this, R.layout.sp_item_cadastro_gu, Globals.getListaDeIntervalos());
        adapterIntervalo.setDropDownViewResource(R.layout.sp_dropdown_cadastro_gu);
        spIntervaloEscala.setAdapter(adapterIntervalo);

        /*Buscando as preferencias:*/
        try{
            // All six values come from the PREF_FILE_NAMES file; if any of them is not a number,
            // parseInt throws, the outer catch logs it, and the spinners keep their default first
            // position.
            String tipoEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "tipoEscala");
            String funcaoEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "funcaoEscala");
            String viaturaEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "viaturaEscala");
            String obmEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "obmEscala");
            String cidadeEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "cidadeEscala");
            String intervaloEscala = ManageSharedPreferences.getStringFromSharedPreference(CadastroE193Activity.this, "PREF_FILE_NAMES", "intervaloEscala");

            // A stored index is restored only if it is a position of every list, that is below
            // each count; setSelection is then wrapped in its own try so one bad index cannot stop
            // onCreate.
            if(adapterEscala.getCount() > Integer.parseInt(tipoEscala) &&
                    adapterFuncao.getCount() > Integer.parseInt(funcaoEscala) &&
                    adapterViatura.getCount() > Integer.parseInt(viaturaEscala) &&
                    adapterObm.getCount() > Integer.parseInt(obmEscala) &&
                    adapterCidade.getCount() > Integer.parseInt(cidadeEscala) &&
                    adapterIntervalo.getCount() > Integer.parseInt(intervaloEscala)) {
                try {
                    spTipoEscala.setSelection(Integer.parseInt(tipoEscala));
                    spFuncaoEscala.setSelection(Integer.parseInt(funcaoEscala));
                    spViaturaEscala.setSelection(Integer.parseInt(viaturaEscala));
                    spObmEscala.setSelection(Integer.parseInt(obmEscala));
                    spCidadeEscala.setSelection(Integer.parseInt(cidadeEscala));
                    spIntervaloEscala.setSelection(Integer.parseInt(intervaloEscala));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                // One index out of range for its list resets all six spinners to the first item,
                // not just the spinner whose index was bad.
                spTipoEscala.setSelection(0);
                spFuncaoEscala.setSelection(0);
                spViaturaEscala.setSelection(0);
                spObmEscala.setSelection(0);
                spCidadeEscala.setSelection(0);
                spIntervaloEscala.setSelection(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        /*Observadores das listas*/
        spTipoEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tipoSelecionado = (ListasCadastroGu) parent.getItemAtPosition(position);
                posicaoTipo=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern as the type spinner: keeps the chosen function item and its position for
        // the send and for the saved preference.
        spFuncaoEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                funcaoSelecionada = (ListasCadastroGu) parent.getItemAtPosition(position);
                posicaoFuncao=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spViaturaEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viaturaSelecionada = (ListasCadastroGu) parent.getItemAtPosition(position);
                posicaoViatura=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spObmEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                obmSelecionada = (ListasCadastroGu) parent.getItemAtPosition(position);
                posicaoObm=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The city item is kept under the name idCidadeSelecionada and its code is sent under that
        // key.
        spCidadeEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                idCidadeSelecionada = (ListasCadastroGu) parent.getItemAtPosition(position);
                posicaoCidade=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spIntervaloEscala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Interval entries are strings, so toString yields the entry text itself.
                intervaloSelecionado = parent.getItemAtPosition(position).toString();
                posicaoIntervalo=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        next.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Both flags turn true only after the user confirms a date and a time in the
                // pickers; until then a dialog asks for them and nothing is sent.
                if(verificadorData && verificadorHora) {
                    cadastraUsuario();
                }
                else{
                    // Setando a mensagem que será mostrada no alerta:
                    AlertDialog.Builder builder = new AlertDialog.Builder(CadastroE193Activity.this);
                    builder.setTitle("ERRO!")
                            .setMessage("SELECIONE A DATA E HORA")
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                // The OK button only closes the dialog, leaving the form as it
                                // was.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.create().show();
                }
            }
        });

        back.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closes the screen; onDestroy then cancels any request still pending.
                finish();
            }
        });

        //Parâmetros do tempo:
        txtData = (TextView) findViewById(R.id.txtData);
        txtHora = (TextView) findViewById(R.id.txtHora);

        // Today and 08:00 match where the pickers open; txtData and txtHora are not filled here,
        // so nothing is shown until the user picks.
        final Calendar c = Calendar.getInstance();
        Ano = c.get(Calendar.YEAR);
        Mes = c.get(Calendar.MONTH);
        Dia = c.get(Calendar.DAY_OF_MONTH);
        Hora = 8;
        Minuto = 0;
    }

    /**
     * Any login flag value other than 1 inflates the login menu; exactly 1 inflates the main menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Escondendo o item do menu relacionado a rota "FAZER LOGIN" quando já estiver logado:
        if (Globals.getverificadorLogin() != 1) {
            getMenuInflater().inflate(R.menu.login_activity, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each navigation item opens its screen and finishes this one, so going back does not
        // return to the form.
        if (id == R.id.nav_radio) {

            startActivity(new Intent(CadastroE193Activity.this, RadioOnlineActivity.class));
            finish();

        } else if (id == R.id.nav_cobom) {
            Intent intent = new Intent(this, PaginasActivity.class);
            // The page address is stored in Globals before the page screen starts, since the
            // intent itself carries no address.
            Globals.setUrlSocial("http://www.brigade.example/intranet/e193/");
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_rel) {
            startActivity(new Intent(CadastroE193Activity.this, RelatorioActivity.class));
            finish();
        } else if (id == R.id.nav_fechamento) {
            startActivity(new Intent(CadastroE193Activity.this, FechamentoParte1Activity.class));
            finish();
        } else if(id == R.id.nav_upload_videos){
            Intent intent = new Intent(this, UploadService.class);

            // canUpload is given the service intent; when it returns false, a dialog reports the
            // Wi-Fi and charger requirement and the service is not started.
            if(!NetworkUtils.canUpload(this, intent)) {
                // Setando a mensagem que será mostrada no alerta:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ERRO!")
                        .setMessage("Envio de vídeos somente conectado na WIFI e ao carregador.")
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }else{
                // The new-task flag is added before starting the upload service, and then the form
                // closes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(intent);
                finish();
            }
        }

        // Every item, handled here or not, is still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Cancels pending sends before leaving so no reply callback opens a dialog after the form
        // is gone.
        rq.cancelAll("CADASTROGU");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        rq.cancelAll("CADASTROGU");
        // Stopped after cancelling, as the queue is not used again once the activity ends.
        rq.stop();
        super.onDestroy();
    }

    /**
     * Builds the request fields from the selections and text fields, saves the spinner positions,
     * and queues the send. It is called only from the next button after a date and time were
     * picked. The outcome reaches the user only through the dialogs in the response and error
     * listeners.
     */
    public void cadastraUsuario(){

        parametros = new HashMap<String, String>();
        // Any selection that is still null makes getCodigo throw; the catch calls finish and
        // returns, so nothing is stored or sent.
        try {
            // The text fields are read here, so values typed over the Globals defaults are the
            // ones sent.
            parametros.put("servidor", etServidor.getText().toString());
            parametros.put("funcaoSelecionada", funcaoSelecionada.getCodigo());
            parametros.put("tipoSelecionado", tipoSelecionado.getCodigo());
            parametros.put("obmSelecionada", obmSelecionada.getCodigo());
            parametros.put("idCidadeSelecionada", idCidadeSelecionada.getCodigo());
            parametros.put("viaturaSelecionada", viaturaSelecionada.getCodigo());
            parametros.put("intervaloSelecionado", intervaloSelecionado);
            parametros.put("matriculaSelecionada", etMatricula.getText().toString());
            parametros.put("usuarioSelecionado", etUsuario.getText().toString());
            //Data:
            parametros.put("dia", String.valueOf(Dia));
            parametros.put("mes", String.valueOf(Mes));
            parametros.put("ano", String.valueOf(Ano));
            parametros.put("hora", String.valueOf(Hora));
            parametros.put("minuto", String.valueOf(Minuto));

        }catch(Exception e){
            e.printStackTrace();
            finish();
            return;
        }

        // The fixed action field is added after the try, so it is on every request that is
        // actually queued.
        parametros.put("verificador", "cadastrar");

        //salvando as preferencias locais:
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
                "PREF_FILE_NAMES", "intervaloEscala", posicaoIntervalo.toString());
        // These saves, like the one above, happen before the send, so the choices are remembered
        // even when the server rejects the entry or the network fails.
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
                "PREF_FILE_NAMES", "cidadeEscala", posicaoCidade.toString());
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
                "PREF_FILE_NAMES", "obmEscala", posicaoObm.toString());
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
                "PREF_FILE_NAMES", "viaturaEscala", posicaoViatura.toString());
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
				"PREF_FILE_NAMES", "funcaoEscala", posicaoFuncao.toString());
        ManageSharedPreferences.putInSharedPreferences(CadastroE193Activity.this,
				"PREF_FILE_NAMES", "tipoEscala", posicaoTipo.toString());


        // The request gets the URL from Globals.PAGINA_CADASTRO_GU, the parameter map and two
        // listeners; the reply is handled as a JSON object.
        CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(urlCadastroGu, parametros, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                //se o servidor respondeu com JSON, procede-se a análise.
                Log.i("Script", "SUCCESS_obms: " + response);

                try {
                    // Only the exact value ERRO under CADASTRO counts as failure; any other value
                    // counts as success. A reply without that key makes get throw JSONException,
                    // which is only logged, so no dialog appears.
                    if (response.get("CADASTRO").equals("ERRO")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(CadastroE193Activity.this);
                        builder.setTitle("ERRO!")
                                .setMessage("Verifique as informações e tente novamente.")
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK on the rejection dialog closes the form, unlike the
                                        // network-error dialog, which keeps it open.
                                        finish();
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {

                        // Setando a mensagem que será mostrada no alerta:
                        AlertDialog.Builder builder = new AlertDialog.Builder(CadastroE193Activity.this);
                        builder.setTitle("E193:")
                                .setMessage("Cadastro realizado com sucesso!")
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // On success, OK opens the main screen with the new-task
                                        // flag and closes the form.
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                        // Criando a caixa de alerta:
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and server errors show a message and keep the screen open for another try.
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CadastroE193Activity.this);
                builder.setTitle("ERRO!")
                        .setMessage("Problema ao enviar o cadastro, tente novamente.")
                        .setNeutralButton(R.string.ok, null);
                builder.create().show();
            }
        });

        // This tag is what the cancelAll calls in onBackPressed and onDestroy match.
        jsonObjectRequest.setTag("CADASTROGU");

        // Ten-second socket timeout for each try; the retry count and backoff multiplier are
        // Volley's defaults.
        int MY_SOCKET_TIMEOUT_MS = 10000;
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add returns at once; the reply arrives later on the listeners above.
        rq.add(jsonObjectRequest);

    }

    //Trecho de código para Calendário e Hora:
    private void AtualizarData() {
        // Unpadded output: Dia 5 and Mes 3 give "5/3/", then the year and a trailing space.
        txtData.setText(new StringBuilder()
                .append(Dia).append("/")
                .append(Mes).append("/")
                .append(Ano).append(" "));
        // Set only after a picked date is written, which is what lets the next button send.
        verificadorData = true;
    }

    /**
     * Reads txtData, so it must run after AtualizarData has written the new text.
     */
    private void MensagemData() {
        Toast.makeText(this,
                "Data: " + txtData.getText(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The View argument is not used; the chosen date comes back through
     * DatePickerFragment.onDateSet under the fragment tag "datepicker".
     */
    public void MostrarData(View view) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(this.getFragmentManager(),"datepicker");
    }

    private void AtualizarHora() {
        // Unpadded output: Hora 8 and Minuto 5 show as "8:5".
        txtHora.setText(
                new StringBuilder().append(Hora).append(":")
                        .append(Minuto));

        verificadorHora = true;
    }

    private void MensagemHora() {
        Toast.makeText(this,
                "Hora: " + txtHora.getText(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The View argument is not used; the chosen time comes back through
     * TimePickerFragment.onTimeSet under the fragment tag "timePicker".
     */
    public void MostrarHora(View view) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.show(this.getFragmentManager(),"timePicker");
    }

    //********************************************************
    //**********Classes internas para captura de Data
    //********************************************************

    // Static, so the system can create it again after a rotation; it reaches its screen through
    // getActivity.
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The picker opens at today's date every time, not at a date picked earlier.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // data do calendario
            final Calendar c = Calendar.getInstance();

            // pegando variaveis de ano, mes e dia; only onDateSet changes the screen's date, so a
            // cancelled picker keeps the date chosen before.
            int ano = c.get(Calendar.YEAR);
            int mes = c.get(Calendar.MONTH);
            int dia = c.get(Calendar.DAY_OF_MONTH);

            //retorna picker data atual
            return new DatePickerDialog(getActivity(), this, ano, mes, dia);
        }

        /**
         * Casts the host to CadastroE193Activity, so this fragment works only when shown from this
         * screen; it writes the fields, then refreshes the text, then shows the toast.
         */
        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
            CadastroE193Activity tela = (CadastroE193Activity) getActivity();

            tela.Ano = ano;
            // The picker reports a zero-based month; adding one turns it into calendar numbering
            // before it is shown and sent, so picking 5 March gives mes 2 and stores Mes 3. The
            // value set in onCreate is still zero-based, but it is never sent, because sending
            // needs a picked date.
            tela.Mes = mes + 1;
            tela.Dia = dia;

            // AtualizarData must come first, because MensagemData shows the text it writes.
            tela.AtualizarData();
            tela.MensagemData();
        }
    }

    //********************************************************
    //**********Classes internas para captura de Hora
    //********************************************************

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * The picker follows the device's 24-hour setting through is24HourFormat.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Each time the time picker opens it starts at 08:00; Hora and Minuto keep the earlier
            // choice until onTimeSet, so a cancelled picker changes nothing.
            int hora = 8;
            int minuto = 0;

            return new TimePickerDialog(getActivity(), this, hora, minuto, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * The picker reports the hour as 0 to 23 in either display format, so Hora is stored and
         * sent in 24-hour form; as with the date, the text is updated before the toast reads it.
         */
        public void onTimeSet(TimePicker view, int hora, int minuto) {
            CadastroE193Activity tela = (CadastroE193Activity) getActivity();

            tela.Hora = hora;
            tela.Minuto = minuto;

            tela.AtualizarHora();
            tela.MensagemHora();
        }
    }
}
