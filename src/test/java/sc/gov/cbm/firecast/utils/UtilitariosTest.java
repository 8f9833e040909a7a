package sc.gov.cbm.firecast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sc.gov.cbm.firecast.R;
import sc.gov.cbm.firecast.TesteComServidor;

public class UtilitariosTest extends TesteComServidor {

    /**
     * The UTF-8 charset header makes non-ASCII text such as "ção" decode correctly.
     */
    private static NetworkResponse resposta(String texto) {
        return new NetworkResponse(texto.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"));
    }

    @Test
    public void requisicoesJson() throws Exception {
        Map<String, String> campos = new HashMap<>();
        // A null value is sent as an empty string.
        campos.put("usuario", null);
        campos.put("log", "2");
        CustomJsonObjectRequest objeto = new CustomJsonObjectRequest("http://x/p.php", campos, null, null);
        // The constructor without a method argument uses POST.
        assertEquals(Request.Method.POST, objeto.getMethod());
        assertEquals("", objeto.getParams().get("usuario"));
        assertEquals("2", objeto.getParams().get("log"));
        // The request keeps the values it had at construction, so later changes to the map do not
        // reach it.
        campos.put("log", "1");
        assertEquals("2", objeto.getParams().get("log"));

        Response<JSONObject> lido = objeto.parseNetworkResponse(resposta("{\"chave\":\"ção\"}"));
        assertEquals("ção", lido.result.getString("chave"));
        // An object request rejects an array body with ParseError; the array request below rejects
        // an object body the same way.
        assertTrue(objeto.parseNetworkResponse(resposta("[1]")).error instanceof ParseError);

        CustomJsonArrayRequest lista = new CustomJsonArrayRequest(Request.Method.GET, "http://x/p.php", campos, null, null);
        assertEquals(Request.Method.GET, lista.getMethod());
        Response<JSONArray> linhas = lista.parseNetworkResponse(resposta("[\"ABT-03\",\"123\"]"));
        assertEquals("123", linhas.result.getString(1));
        assertTrue(lista.parseNetworkResponse(resposta("{}")).error instanceof ParseError);
    }

    @Test
    public void preferenciasAusentes() {
        // A missing string or set gives null, while a missing int gives 0.
        assertNull(ManageSharedPreferences.getStringFromSharedPreference(app(), "PREF_FILE_NAMES", "servidor"));
        assertNull(ManageSharedPreferences.getSetStringFromSharedPreference(app(), "PREF_FILE_NAMES", "login"));
        assertEquals(0, ManageSharedPreferences.getIntFromSharedPreference(app(), "PREF_FILE_NAMES", "posicao_servidor"));
    }

    @Test
    public void linhasDoRelatorio() throws Exception {
        ArrayList<JSONObject> linhas = new ArrayList<>();
        linhas.add(new JSONObject().put("viatura", "ABT-03").put("cidade", "Palhoça").put("hora_inicio", "07:00:00")
                .put("hora_fim", "12:00:00").put("status", "LIVRE"));
        linhas.add(new JSONObject().put("viatura", JSONObject.NULL).put("cidade", JSONObject.NULL).put("hora_inicio", JSONObject.NULL)
                .put("hora_fim", JSONObject.NULL).put("status", JSONObject.NULL));
        RelatorioAdapter adapter = new RelatorioAdapter(app(), R.layout.fr_pg_relatorio_cidades, linhas);

        // A filled row shows the end time in the default text color.
        View encerrada = adapter.getView(0, null, new FrameLayout(app()));
        TextView fim = encerrada.findViewById(R.id.tv_fim_relatorio_dados);
        assertEquals("12:00:00", fim.getText().toString());
        TextView padrao = new TextView(app());
        assertEquals(padrao.getCurrentTextColor(), fim.getCurrentTextColor());

        // A row with every field null hides the vehicle and end-time views instead of showing
        // "null".
        View vazia = adapter.getView(1, null, new FrameLayout(app()));
        assertEquals(View.INVISIBLE, vazia.findViewById(R.id.tv_viatura_relatorio_dados).getVisibility());
        assertEquals(View.INVISIBLE, vazia.findViewById(R.id.tv_fim_relatorio_dados).getVisibility());
    }
}
