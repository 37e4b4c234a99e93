/*
 * Downloads one document from its URL into a local file in the background and reports the result
 * to a callback on the main thread. doInBackground asks FileUtil for a target file built from the
 * pair's URL, name and round name and the candidate id, then streams the HTTP response into that
 * file. onPostExecute passes success or failure to the callback, along with this task, the pair
 * and its list position. When the task is cancelled, AsyncTask runs onCancelled instead of
 * onPostExecute, and it deletes the file found from the same four values.
 */
package com.norrolio.campusapp.thread;

import android.os.AsyncTask;

import com.norrolio.campusapp.model.NameUrlPair;
import com.norrolio.campusapp.utility.FileUtil;
import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DocumentDownloader extends AsyncTask<Void,Void,Boolean> {

    private NameUrlPair nameUrlPair;
    private long candidateId;
    public int position;
    private DocumentDownloaderCallBack downloaderCallBack;


    public DocumentDownloader(NameUrlPair nameUrlPair, long candidateId, int position, DocumentDownloaderCallBack downloaderCallBack){
        this.nameUrlPair=nameUrlPair;
        this.candidateId=candidateId;
        this.position=position;
        this.downloaderCallBack=downloaderCallBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File file = FileUtil.createNewReportFile(nameUrlPair.getUrl(),nameUrlPair.getName(),nameUrlPair.getRoundName(),candidateId);
            // A null file means no target could be created, so the task reports failure without
            // opening a connection.
            if (file==null)
                return false;

            URL url = new URL(nameUrlPair.getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            OutputStream outputStream = new FileOutputStream(file);
            try{
                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                // read returns -1 only at end of stream, and each pass writes just the bytesRead
                // bytes it filled, so a short last chunk adds no stale buffer data.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                return true;
            }
            finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            AMLog.e(e);
            return false;
        }
    }

    @Override
    protected void onCancelled() {
        try{
            AMLog.e("onCancelled");
            File file=FileUtil.getFile(nameUrlPair.getUrl(),nameUrlPair.getName(),nameUrlPair.getRoundName(),candidateId);
            if (file!=null)
                file.delete();
        }catch (Exception e){
            AMLog.e(e);
        }
    }

    @Override
    protected void onPostExecute(Boolean isImageSavedSuccessFully) {

        if(downloaderCallBack!=null){
            if (isImageSavedSuccessFully)
                downloaderCallBack.onDownloadSuccessFull(this,nameUrlPair,position);
            else
                downloaderCallBack.onDownloadFailed(this,nameUrlPair,position);
        }
    }

    /**
     * Equality and hashCode use only position, so two downloaders for the same list position count
     * as the same entry in a set or a contains check, whatever their URL or candidate.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentDownloader that = (DocumentDownloader) o;

        return position == that.position;

    }

    @Override
    public int hashCode() {
        return position;
    }

    public interface DocumentDownloaderCallBack{
        void onDownloadFailed(DocumentDownloader downloader,NameUrlPair nameUrlPair, int position);
        void onDownloadSuccessFull(DocumentDownloader downloader,NameUrlPair nameUrlPair, int position);
    }
}
