/*
 * Base callback for HTTP outcomes: both success overloads do nothing unless a subclass overrides
 * them, while every failure case must be implemented.
 */
package sc.gov.cbm.firecast.utils;

import org.json.JSONObject;

public abstract class HttpResponseCallback {

    public void success(JSONObject jsonObject){ }

    public void success(byte[] bytes){ }

    public abstract void badConnection();

    public abstract void noConnection();

    public abstract void unauthorized();

    public abstract void badRequest();

    public abstract void badResponse();

    public abstract void failure(int resultCode);
}
