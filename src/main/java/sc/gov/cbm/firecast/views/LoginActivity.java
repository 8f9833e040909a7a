/*
 * Login screen that sends the typed user and password to the connection page and, on success,
 * opens the main screen. onCreate stores the app version in Globals before carregaBotoes reads it
 * for the version label, creates the Volley queue and wires the views. efetuaLogin posts the
 * credentials, and its callbacks read the "chave" field of the reply. On success it copies the
 * credentials and a login flag into Globals, adds the user to the saved login set in shared
 * preferences, and finishes into MainActivity. Those saved logins feed the autocomplete list the
 * next time the screen is built.
 */
package sc.gov.cbm.firecast.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.utils.CustomJsonObjectRequest;
import sc.gov.cbm.firecast.utils.Globals;
import sc.gov.cbm.firecast.utils.ManageSharedPreferences;

@SuppressWarnings({"Convert2Lambda"})
public class LoginActivity extends AppCompatActivity {
    Context context;
    RequestQueue rq;
    AutoCompleteTextView txtId;
    EditText txtPwd;
    TextView tvAppVersion;
    ProgressDialog pDialog;
    // Captured when the request is sent, so the success callback stores the values that were
    // submitted even if the fields change while waiting.
    String usuario;
    String senha;
    // Read from Globals once, when the activity object is constructed.
    String URL_LDAP = Globals.PAGINA_CONEXAO;
    Map<String, String> PARAMETROS;
    // Stays 0 until a reply with "chave" equal to "1" sets it to 1. It is then copied into
    // Globals, where OrdensActivity tests it to choose its menu.
    int verificadorLogin = 0;
    String acesso;
    // Shared by carregaBotoes, which reads it for suggestions, and the login callback, which adds
    // to it and writes it back.
    Set<String> logins;
    PackageInfo pInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        // Mostras a versão do APP:
        try {
            // Flags 0 are enough because only versionName is read. If the lookup fails, the
            // version becomes "ND", so the label built later in carregaBotoes always has a value.
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            Globals.setAppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Globals.setAppVersion("ND");
            e.printStackTrace();
        }
        // One queue per screen; efetuaLogin adds to it, onBackPressed cancels its "LOGIN" requests
        // and onDestroy stops it.
        rq = Volley.newRequestQueue(context);
        // Must follow setContentView, because it looks up the views, and the version setup above,
        // because it shows that version.
        carregaBotoes();

    }

    // Takes a View so it can act as a click handler; the view itself is not used.
    public void efetuaLogin(View view) {

        // The indeterminate dialog stays up until a callback dismisses it, and each response path
        // below calls dismiss.
        pDialog = ProgressDialog.show(context, "Login:", "Efetuando acesso, aguarde...", true);

        usuario = txtId.getText().toString();
        senha = txtPwd.getText().toString();

        // A new map per attempt, so a request still in the queue keeps its own user and password.
        PARAMETROS = new HashMap<>();
        PARAMETROS.put("usuario", usuario);
        PARAMETROS.put("senha", senha);

        // Volley runs the listeners on the main thread, so they can touch views, Globals and the
        // dialog directly.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(URL_LDAP, PARAMETROS, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Script", "SUCCESS: " + response);

                try {
                    // getString throws JSONException when "chave" is missing; the catch below then
                    // closes the progress dialog and shows the connection message.
                    acesso = response.getString("chave");

                    // Only "1" and "0" are handled. Any other value dismisses the dialog with no
                    // message and leaves the fields as they are.
                    if (acesso.equals("1")) {
                        //salva as informações sobre usuário & senha
                        Globals.setUserName(usuario);
                        // Kept in Globals so later screens can reuse the logged-in user and
                        // password.
                        Globals.setUserPwd(senha);
                        verificadorLogin = 1;
                        Globals.setVerificadorLogin(verificadorLogin);

                        //salva as informações sobre logins no sharedpreferences:
                        logins = ManageSharedPreferences.getSetStringFromSharedPreference(LoginActivity.this, "PREF_FILE_NAMES", "login");

                        // With no stored set, a new one is started. Being a set, a user who logs
                        // in again is kept once: logging in as the same user twice leaves one
                        // entry.
                        if (logins == null) {
                            logins = new LinkedHashSet<>();
                        }

                        logins.add(usuario);
                        // The whole set is written back, including earlier users.
                        ManageSharedPreferences.putInSharedPreferences(LoginActivity.this, "PREF_FILE_NAMES", "login", logins);

                        Intent abrir = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(abrir);
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return here.
                        finish();
                    } else if (acesso.equals("0")) {
                        //exibe msg de erro para o usuário
                        Toast.makeText(getApplicationContext(), "Usuário ou senha incorretos.", Toast.LENGTH_LONG).show();
                        // Only the password is cleared, so the user can retype it without
                        // re-entering the login.
                        txtPwd.setText("");
                    }
                    // Also reached after the success branch has started MainActivity, so the
                    // dialog is closed there too.
                    pDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Problema ao conectar com o E193.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Script", "SUCCESS: " + error);

                try {
                    // Guarded so that an exception from dismiss still lets the toast below be
                    // shown.
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "Problema ao conectar com o E193.", Toast.LENGTH_LONG).show();

            }
        });

        // The tag lets onBackPressed cancel this request if the user quits while waiting.
        request.setTag("LOGIN");

        // Returns immediately; the result arrives later through one of the two listeners above.
        rq.add(request);
    }

    // Looks up the views, fills the version label and login suggestions, and attaches the
    // listeners for the password checkbox and the four link buttons.
    private void carregaBotoes() {
        CheckBox mostrarSenha = (CheckBox) findViewById(R.id.show_password);
        ImageButton btn_face = (ImageButton) findViewById(R.id.icon_face);
        ImageButton btn_twitter = (ImageButton) findViewById(R.id.icon_twitter);
        ImageButton btn_igarape = (ImageButton) findViewById(R.id.icon_igarape);
        ImageButton btn_cbmsc = (ImageButton) findViewById(R.id.icon_cbm);
        tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        // Reads the version that onCreate stored just before this method ran.
        tvAppVersion.setText("Versão:" + Globals.getappVersion());

        txtId = (AutoCompleteTextView) findViewById(R.id.txtLoginUser);

        // Force the keyboard to show when the field gains focus.
        txtId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard request is posted to the field and runs on the main thread 200
                    // ms after focus arrives.
                    txtId.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtId, 0);
                        }
                    }, 200);
                }
            }
        });

        // Autocomplete adapter for the login field, fed by the saved logins
        try {
            // If the helper returns null, iterator() throws; the catch below then leaves the field
            // without suggestions instead of stopping the screen.
            logins = ManageSharedPreferences.getSetStringFromSharedPreference(LoginActivity.this, "PREF_FILE_NAMES", "login");
            Iterator<String> iterator = logins.iterator();

            int position = 0;
            // Sized to the set: for example, three saved logins fill slots 0 to 2.
            String[] autoCompleteValues = new String[logins.size()];
            while (iterator.hasNext()) {
                autoCompleteValues[position] = iterator.next();
                position++;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, autoCompleteValues);
            txtId.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtPwd = (EditText) findViewById(R.id.txtLoginPassword);

        // A null transformation shows the password as plain text, and unchecking restores the
        // masking.
        mostrarSenha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    txtPwd.setTransformationMethod(null);
                else
                    txtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // The target address is passed to SocialActivity through Globals, not the intent, so it
        // must be set before startActivity.
        btn_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(getApplicationContext(), SocialActivity.class);
                Globals.setUrlSocial("https://pt-br.facebook.com/FBEX");
                startActivity(open);
            }
        });

        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(getApplicationContext(), SocialActivity.class);
                Globals.setUrlSocial("https://twitter.com/FBEX193");
                startActivity(open);
            }
        });

        btn_igarape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(getApplicationContext(), SocialActivity.class);
                Globals.setUrlSocial("https://www.partner.example/");
                startActivity(open);
            }
        });

        btn_cbmsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(getApplicationContext(), SocialActivity.class);
                Globals.setUrlSocial("https://portal.fbex.example/");
                startActivity(open);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The queue's threads stop with the screen.
        rq.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // OK starts StopServices in a new task, cancels a pending login and closes this screen;
        // CANCELAR only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Deseja encerrar o aplicativo?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent stop_app = new Intent(LoginActivity.this, StopServices.class);
                stop_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stop_app);
                // Volley does not deliver replies for cancelled requests, so no callback touches
                // the finished screen.
                rq.cancelAll("LOGIN");
                finish();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_activity, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Radio and the intranet page open on top of this screen, while the report screen replaces
        // it through finish.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.nav_radio) {
            Intent it = new Intent(this, RadioOnlineActivity.class);
            startActivity(it);
        } else if (id == R.id.nav_cobom) {
            Intent it = new Intent(this, PaginasActivity.class);
            // Set before startActivity because the page address travels through Globals.
            Globals.setUrlSocial("http://www.fbex.example/intranet/e193/");
            startActivity(it);
        } else if (id == R.id.nav_rel) {
            Intent it = new Intent(this, RelatorioActivity.class);
            startActivity(it);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
