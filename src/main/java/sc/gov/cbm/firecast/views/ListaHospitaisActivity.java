/*
 * Lists the destination hospitals already held in Globals and records the one the user taps for
 * the current occurrence. A tap reads the hospital's short name and address, puts the name into
 * the shared parameter map and saves it in shared preferences. It then asks whether to open
 * turn-by-turn navigation. "SIM" opens navigation and "NÃO" skips it, and both then call
 * atualizaHospital, which posts the map to the JOTAS page. The map also carries the vehicle,
 * occurrence id, server and user. A successful reply shows a toast and closes the screen; a failed
 * one shows an error dialog and leaves the list open for another try.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.entity.Ocorrencias_193;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ListaDestinosAdapter;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

public class ListaHospitaisActivity extends AppCompatActivity {

    ListView lv_hospitais;
    ListaDestinosAdapter adapter;
    ArrayList<JSONObject> listadeHospitais;
    String URL_JOTAS;
    RequestQueue rq;
    Ocorrencias_193 ocorrencias193;
    /**
     * Built once in onCreate; only the "hospital" key changes, overwritten on each tap, so a
     * request carries the most recent selection.
     */
    Map<String, String> PARAMETROS_HOSPITAL;
    /**
     * Set on each tap and shown in the toast when the update succeeds.
     */
    String mensagem;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_hospitais);

        // Must already be set in Globals: its vehicle and id go into the parameters, and a null
        // here fails at getViatura.
        ocorrencias193  = Globals.getInfosOcorrencia();
        URL_JOTAS = Globals.PAGINA_JOTAS;

        rq = Volley.newRequestQueue(this);
        listadeHospitais = new ArrayList<>();
        lv_hospitais = (ListView) findViewById(R.id.lv_listahospitais);


        // Replaces the empty list created above; the adapter below wraps the Globals list object
        // itself.
        listadeHospitais = Globals.getJSONHospitais();

        adapter = new ListaDestinosAdapter(this, R.layout.fr_pg_relatorio_cidades, listadeHospitais);

        lv_hospitais.setAdapter(adapter);


        PARAMETROS_HOSPITAL = new HashMap<>();
        PARAMETROS_HOSPITAL.put("jota", "hosp");
        PARAMETROS_HOSPITAL.put("viatura_empenhada", ocorrencias193.getViatura());
        PARAMETROS_HOSPITAL.put("id_ocorrencia", ocorrencias193.getIdOcorrencia());
        PARAMETROS_HOSPITAL.put("servidor", Globals.getServidorSelecionado());
        PARAMETROS_HOSPITAL.put("usuario", Globals.getUserName());


        lv_hospitais.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are JSONObject because the adapter is built over the JSONObject list.
                JSONObject hospitalEmpenhado = (JSONObject) parent.getItemAtPosition(position);

                String hospital = null;
                String endereco_hospital = null;
                // A missing key stops the reads at that point and keeps the values already read;
                // e.g. without "endereco", the name is kept and the address stays null, so the
                // navigation query becomes the text "null".
                try {

                    hospital = hospitalEmpenhado.getString("sigla");
                    // only checks that the id is present
                    hospitalEmpenhado.getString("id");
                    endereco_hospital = hospitalEmpenhado.getString("endereco");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mensagem = "Deslocando para: " + hospital;

                // The name may be null here if "sigla" was missing from the item.
                PARAMETROS_HOSPITAL.put("hospital", hospital);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListaHospitaisActivity.this);
                // Copied into a final local so the anonymous button listener can use it.
                final String finalEnderecoHospital = endereco_hospital;
                alertDialogBuilder.setMessage("EXIBIR NAVEGAÇÃO ATÉ O " + hospital + "?")
                        .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The google.navigation scheme opens a navigation app on the
                                // address; the update is sent right after, and onStop does not
                                // cancel it because this screen is not finishing.
                                Intent navegacaoIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("google.navigation:q=" + finalEnderecoHospital));
                                startActivity(navegacaoIntent);
                                atualizaHospital();
                            }
                        }).setNeutralButton("HOSPITAL ERRADO",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Records the hospital without opening navigation.
                                atualizaHospital();

                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // show() does not block, so this runs before the user answers and saves the name
                // whichever button is chosen.
                ManageSharedPreferences.putInSharedPreferences(ListaHospitaisActivity.this, "PREF_FILE_NAMES", "hospital", hospital);

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Globals.getverificadorLogin() != 1) {
            getMenuInflater().inflate(R.menu.login_activity, menu);
        }
        else{
            getMenuInflater().inflate(R.menu.lista_hospitais, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the shared parameter map to the JOTAS page under the HOSPITAL tag, which onStop uses
     * to cancel it.
     */
    public void atualizaHospital(){



        CustomJsonObjectRequest requestJotas = new CustomJsonObjectRequest(
                URL_JOTAS,
                PARAMETROS_HOSPITAL,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Script", "SUCESS Jotas: " + response);
                        Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
                        // The screen closes only after the server accepted the update.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog only informs; the list stays open so the user can tap a
                        // hospital again and resend.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListaHospitaisActivity.this);
                        builder.setMessage("Problema ao conectar no servidor, tente mais tarde.")
                                .setCancelable(false)
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        Log.i("Script", "ERRO Jotas: " + error);
                    }
                });

        requestJotas.setTag("HOSPITAL");
        rq.add(requestJotas);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending updates are dropped only when the screen is closing; navigation opening on top
        // leaves them running, so their reply still arrives.
        if (isFinishing()) {
            rq.cancelAll("HOSPITAL");
        }
    }

    @Override
    public void onDestroy() {
        // The queue's threads stop with the screen.
        rq.stop();
        super.onDestroy();
    }

}
