/*
 * Two static string checks, backed by Android's EMAIL_ADDRESS pattern and TextUtils.
 */
package com.norrolio.commonslib.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Utility {

    private Utility() {
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A string of spaces counts as non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
