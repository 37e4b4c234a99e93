package com.norrolio.commonslib.network;

/**
 * The server envelope {"status": int, "message": String, "data": object | array | null}.
 */
public class ResponseObject {

    private int apiStatusCode;
    private String message;
    /**
     * A JSONObject, a JSONArray or null.
     */
    private Object data;

    public ResponseObject(int apiStatusCode, String message, Object data) {
        this.apiStatusCode = apiStatusCode;
        this.message = message;
        this.data = data;
    }

    public int getApiStatusCode() {
        return apiStatusCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseObject{" +
                "apiStatusCode=" + apiStatusCode +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
