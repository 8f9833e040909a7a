package sc.gov.cbm.firecast.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Como CustomJsonObjectRequest, mas a resposta é lida como lista JSON.
 */
public class CustomJsonArrayRequest extends Request<JSONArray> {

    private final Response.Listener<JSONArray> listener;
    private final Map<String, String> params;

    public CustomJsonArrayRequest(String url, Map<String, String> params,
                                  Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, listener, errorListener);
    }

    public CustomJsonArrayRequest(int method, String url, Map<String, String> params,
                                  Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = CustomJsonObjectRequest.camposFormulario(params);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(CustomJsonObjectRequest.textoResposta(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
