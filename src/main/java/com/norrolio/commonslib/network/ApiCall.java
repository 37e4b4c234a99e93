/*
 * Sends a form request through the app's single Volley queue and turns each outcome into a
 * ResponseObject passed to one of the two RequestComplete callbacks. stringRequest builds the
 * request, sets its retry policy and tag, queues it and returns it so the caller can cancel it. A
 * success body, and any error response that carries a body, both go through deliver, which parses
 * the JSON envelope. Failures without a body get the default message and the HTTP code, or -1 when
 * no response arrived at all.
 */
package com.norrolio.commonslib.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.network.request.StringRequest;
import com.norrolio.commonslib.utils.AMLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Queues requests and turns their answers into ResponseObjects. Volley delivers both outcomes on
 * the main thread.
 */
public class ApiCall {

    /**
     * Keys of the server's JSON envelope.
     */
    private static final String STATUS = "status";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    /**
     * Compared with both the HTTP code and the envelope status.
     */
    private static final int STATUS_SUCCESS = 200;
    /**
     * Reported when Volley has no network response, as on a timeout or a lost connection.
     */
    private static final int NO_STATUS = -1;
    private static final String DEFAULT_MESSAGE = "Something went wrong. Please try again";

    private ApiCall() {
    }

    /**
     * The tag from params is what lets callers cancel the request; the first call also creates the
     * shared queue.
     */
    public static StringRequest stringRequest(RequestParams params, RetryPolicy retryPolicy, final RequestComplete requestComplete) {
        // StringRequest hands only HTTP 200 bodies to the listener; every other code, a timeout
        // or a lost connection reaches the error listener.
        StringRequest request = new StringRequest(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An HTTP 200 body can still fail: {"status":401,...} goes to requestFailed with
                // the server's message.
                deliver(response, STATUS_SUCCESS, requestComplete);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AMLog.e(error);
                NetworkResponse networkResponse = error.networkResponse;
                // A non-200 answer with a body, such as a 404 envelope, still carries the server's
                // message, so it is parsed rather than replaced.
                if (networkResponse != null && networkResponse.data != null) {
                    // Decoded as UTF-8 whatever the headers say, unlike the success path, which
                    // honours the response charset.
                    deliver(new String(networkResponse.data, Charset.forName("UTF-8")), networkResponse.statusCode, requestComplete);
                } else {
                    requestComplete.requestFailed(new ResponseObject(
                            networkResponse != null ? networkResponse.statusCode : NO_STATUS, DEFAULT_MESSAGE, null));
                }
            }
        });
        request.setRetryPolicy(retryPolicy);
        request.setTag(params.getTag());
        // Queued last, so the retry policy and tag are already set when the queue picks the
        // request up.
        RequestManager.getInstance().getRequestQueue().add(request);
        return request;
    }

    /**
     * Success needs HTTP 200 and envelope status 200. A body that is not an envelope fails with
     * the HTTP code and the default message.
     */
    private static void deliver(String body, int httpStatusCode, RequestComplete requestComplete) {
        ResponseObject responseObject;
        try {
            // A body that is not a JSON object, such as an HTML error page or a JSON array, throws
            // here.
            JSONObject envelope = new JSONObject(body);
            // The isNull check turns JSON null into Java null instead of the text "null" that
            // optString would return; null or "" then becomes the default message.
            String message = envelope.isNull(MESSAGE) ? null : envelope.optString(MESSAGE);
            // A missing or non-numeric status throws and counts as an unparseable body.
            responseObject = new ResponseObject(envelope.getInt(STATUS),
                    TextUtils.isEmpty(message) ? DEFAULT_MESSAGE : message,
                    envelope.isNull(DATA) ? null : envelope.opt(DATA));
        } catch (JSONException e) {
            requestComplete.requestFailed(new ResponseObject(httpStatusCode, DEFAULT_MESSAGE, null));
            return;
        }
        // Both codes must be 200: HTTP 200 with envelope 500 fails, and so does HTTP 500 with
        // envelope 200.
        if (httpStatusCode == STATUS_SUCCESS && responseObject.getApiStatusCode() == STATUS_SUCCESS) {
            requestComplete.requestSuccess(responseObject);
        } else {
            requestComplete.requestFailed(responseObject);
        }
    }
}
