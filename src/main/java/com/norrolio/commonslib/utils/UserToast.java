/*
 * Static helpers that show a Toast.LENGTH_SHORT toast, from a literal message or from a string
 * resource id that Toast resolves against the given context.
 */
package com.norrolio.commonslib.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts. Call from the main thread.
 */
public class UserToast {

    private UserToast() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, @StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
