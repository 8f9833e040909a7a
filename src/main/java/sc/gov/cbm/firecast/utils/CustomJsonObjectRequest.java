package sc.gov.cbm.firecast.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requisição Volley que envia o mapa como campos de formulário e lê a resposta como objeto JSON.
 * Os campos são copiados quando a requisição é criada: quem muda o mapa depois não muda o envio.
 */
public class CustomJsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public CustomJsonObjectRequest(String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    public CustomJsonObjectRequest(int method, String url, Map<String, String> params,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = camposFormulario(params);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(textoResposta(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * Um valor nulo (StopServices envia as preferências mesmo ausentes) vai como campo vazio.
     */
    static Map<String, String> camposFormulario(Map<String, String> params) {
        Map<String, String> campos = new HashMap<>();
        for (Map.Entry<String, String> campo : params.entrySet()) {
            campos.put(campo.getKey(), campo.getValue() == null ? "" : campo.getValue());
        }
        return campos;
    }

    static String textoResposta(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }
}
