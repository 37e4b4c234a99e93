/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNetApi of Google Play services (reCAPTCHA).
 * Only the token response is provided.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {

        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
