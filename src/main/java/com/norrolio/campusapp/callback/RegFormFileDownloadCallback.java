package com.norrolio.campusapp.callback;

import android.app.Activity;

/**
 * Receives the downloaded file's URL and the activity to act on.
 */
public interface RegFormFileDownloadCallback {
    void onImageDownloadCallback(String url, Activity activity);
}
