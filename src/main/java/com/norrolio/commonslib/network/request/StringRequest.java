package com.norrolio.commonslib.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norrolio.commonslib.network.params.RequestParams;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends the headers and form fields of a RequestParams and hands the body on as a String. Only
 * HTTP 200 counts as a response; any other code goes to the error listener with its body.
 */
public class StringRequest extends Request<String> {

    private final RequestParams requestParams;
    private final Response.Listener<String> listener;

    public StringRequest(RequestParams requestParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(requestParams.getMethod(), requestParams.getUrl(), errorListener);
        this.requestParams = requestParams;
        this.listener = listener;
        // Every call is a POST whose answer depends on its body, so no answer may come from the cache.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return requestParams.getHeaders() != null ? requestParams.getHeaders() : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        return requestParams.getParams();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode != 200) {
            return Response.error(new VolleyError(response));
        }
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
