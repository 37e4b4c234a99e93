package com.norrolio.commonslib.utils;

import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs authenticated requests the way the server checks them.
 */
public class ApiSignature {

    private static final String ALGORITHM = "HmacSHA256";

    private ApiSignature() {
    }

    /**
     * Base64 (no wrap) of HMAC-SHA256, keyed by apiSecretKey, over
     * httpMethod + "\n" + url path + "\n" + apiSpecificToken + "\n" + params, where params are
     * sorted by key and joined as key=value pairs with "&". Returns "" if signing fails, which the
     * server refuses like any other wrong signature.
     */
    public static String createSignature(String apiSpecificToken, String apiSecretKey, HashMap<String, String> params, String url, String httpMethod) {
        StringBuilder content = new StringBuilder();
        String signature = "";
        try {
            content.append(httpMethod).append('\n')
                    .append(new URL(url).getPath()).append('\n')
                    .append(apiSpecificToken).append('\n');
            String separator = "";
            for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
                content.append(separator).append(param.getKey()).append('=').append(param.getValue());
                separator = "&";
            }
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(apiSecretKey.getBytes(utf8), ALGORITHM));
            signature = Base64.encodeToString(mac.doFinal(content.toString().getBytes(utf8)), Base64.NO_WRAP);
        } catch (MalformedURLException | GeneralSecurityException e) {
            AMLog.e(e);
        }
        return signature;
    }
}
