/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNet of Google Play services (reCAPTCHA),
 * which no registry serves. Only getClient(Activity) is provided.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
