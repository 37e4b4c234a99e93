/*
 * Static wrappers over android.util.Log that put every message under the one tag AMLog.
 */
package com.norrolio.commonslib.utils;

import android.util.Log;

/**
 * Static logger; every line goes out under one tag.
 */
public class AMLog {

    private static final String TAG = "AMLog";

    private AMLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the whole stack trace rather than only the message.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
