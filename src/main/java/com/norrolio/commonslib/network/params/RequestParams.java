package com.norrolio.commonslib.network.params;

import java.util.HashMap;

/**
 * What ApiCall needs to build a request: the Volley method, the url, the headers (null when none),
 * the form fields and the tag the request is cancelled by.
 */
public class RequestParams {

    private int method;
    private String url;
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private Object tag;

    public RequestParams(int method, String url, HashMap<String, String> headers, HashMap<String, String> params, Object tag) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.tag = tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public Object getTag() {
        return tag;
    }
}
