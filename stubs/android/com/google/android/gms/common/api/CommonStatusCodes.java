/*
 * Stand-in for com.google.android.gms.common.api.CommonStatusCodes of Google Play services. Only
 * the code the reCAPTCHA stand-in fails with has a name.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int DEVELOPER_ERROR = 10;

    private CommonStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        return statusCode == DEVELOPER_ERROR ? "DEVELOPER_ERROR" : "unknown status code: " + statusCode;
    }
}
