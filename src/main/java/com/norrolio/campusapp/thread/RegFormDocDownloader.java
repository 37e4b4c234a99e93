/*
 * Downloads a single URL into a given file on a background thread while the hosting activity shows
 * a progress view. onPreExecute shows the progress, and doInBackground copies the HTTP response
 * into the file. onPostExecute hides the progress and either passes the URL and activity to the
 * callback or shows an error toast. The activity must be a CampBaseActivity, because both progress
 * calls cast it.
 */
package com.norrolio.campusapp.thread;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.callback.RegFormFileDownloadCallback;
import com.norrolio.commonslib.utils.UserToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RegFormDocDownloader extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private File file;
    private Activity activity;
    private RegFormFileDownloadCallback downloadCallback;
    private int position;

    /**
     * Returns the position given at construction, unchanged, so a caller holding several of these
     * tasks can match this one to its position.
     */
    public int getPosition(){
        return position;
    }

    public RegFormDocDownloader(String url, File file, Activity activity, int position, RegFormFileDownloadCallback downloadCallback) {
        this.url = url;
        this.file = file;
        this.activity = activity;
        this.position=position;
        this.downloadCallback=downloadCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            OutputStream outputStream;
            // If the output file cannot be opened, the input stream is closed here before the
            // exception is rethrown, because the finally below has not been entered yet. The outer
            // catch then deletes the file and returns false.
            try {
                outputStream = new FileOutputStream(file);
            } catch (IOException e) {
                inputStream.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                return true;
            } finally {
                // Closing runs whether the copy finishes or throws, output first. An IOException
                // from the copy still reaches the outer catch after both streams are closed.
                outputStream.close();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would be taken for a finished download on the next tap.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((CampBaseActivity) activity).showProgress("Downloading Image");
    }

    @Override
    protected void onPostExecute(Boolean isFileDownloaded) {
        super.onPostExecute(isFileDownloaded);
        // The progress view is hidden either way; the callback is called only on success. A
        // failure is told to the user.
        ((CampBaseActivity) activity).hideProgress();
        if (isFileDownloaded) {
            Log.d("download", "status : " + isFileDownloaded);
            downloadCallback.onImageDownloadCallback(url,activity);
        } else {
            Log.d("download", "status : " + isFileDownloaded);
            UserToast.show(activity, R.string.something_went_wrong);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * These overrides only call super and add no behaviour of their own.
     */
    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
