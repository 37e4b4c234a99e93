package com.norrolio.commonslib.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrolio.commonslib.application.BaseApplication;

/**
 * Holds the one request queue of the app. It is made on first use, so the application must have
 * run onCreate by then.
 */
public class RequestManager {

    private static RequestManager requestManager;

    private final RequestQueue requestQueue;

    private RequestManager() {
        requestQueue = Volley.newRequestQueue(BaseApplication.getApplication());
    }

    public static synchronized RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
