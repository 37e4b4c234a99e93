/*
 * Stand-in for com.google.android.gms.safetynet.SafetyNetClient of Google Play services
 * (reCAPTCHA): a local verification service. It answers a fresh non-empty token for any site key
 * and fails with an ApiException when the site key is empty.
 */
package com.google.android.gms.safetynet;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (TextUtils.isEmpty(siteKey)) {
            return new Task<>(null, new ApiException(CommonStatusCodes.DEVELOPER_ERROR));
        }
        return new Task<>(new SafetyNetApi.RecaptchaTokenResponse(UUID.randomUUID().toString()), null);
    }
}
