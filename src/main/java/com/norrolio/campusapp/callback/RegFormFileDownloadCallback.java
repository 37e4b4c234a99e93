package com.norrolio.campusapp.callback;

import android.app.Activity;

/**
 * Receives the downloaded file's name and the activity to act on.
 */
public interface RegFormFileDownloadCallback {
    void onImageDownloadCallback(String fileName, Activity activity);
}
