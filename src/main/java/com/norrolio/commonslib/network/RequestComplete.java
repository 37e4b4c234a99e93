package com.norrolio.commonslib.network;

/**
 * Outcome of a request made through ApiCall. Both methods run on the main thread.
 */
public interface RequestComplete {

    /**
     * HTTP 200 with envelope status 200.
     */
    void requestSuccess(ResponseObject responseObject);

    /**
     * Any other answer, a network error or a timeout.
     */
    void requestFailed(ResponseObject responseObject);
}
