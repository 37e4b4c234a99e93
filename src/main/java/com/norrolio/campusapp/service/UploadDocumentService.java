/*
 * Uploads a candidate document image, taken with the camera or picked from the gallery, and also
 * serves bound clients in the same process. The static start methods pack the file or URI and the
 * upload details into an intent, and its action selects the branch in onStartCommand. Gallery
 * images are first copied into the cache folder; either way, uploadFile renames the file to the
 * document name and posts it with ApiHandler. Bound clients reach the service through
 * EvaluationBinder to register a completion listener and to ask whether a round and candidate pair
 * is still uploading. The count of unanswered uploads and the latest start id decide when the
 * service stops itself.
 */
package com.norrolio.campusapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.FileUtil;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UploadDocumentService extends Service {

    private static final String ACTION_UPLOAD_CAMERA_IMAGE = "upload_camera_image";
    private static final String ACTION_UPLOAD_GALLERY_IMAGE = "upload_gallery_image";
    private static final String EXTRA_IMAGE_URI = "image_uri";
    private static final String EXTRA_IMAGE_FILE = "image_file_path";
    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String EXTRA_CANDIDATE_ID = "candidateId";
    private static final String EXTRA_PROCESS_ROUND_ID = "processRoundId";
    private static final String EXTRA_DOCUMENT_NAME = "documentName";
    private static final String EXTRA_CANDIDATE_NAME = "candidateName";
    private static final String EXTRA_TRACK_UPLOAD = "trackUpload";
    /**
     * One binder for the service's lifetime; onBind hands this same instance to every client.
     */
    private EvaluationBinder evaluationBinder = new EvaluationBinder();
    /**
     * Only one listener is held: a new call to setOnUploadCompleteListener replaces it, and null
     * clears it.
     */
    private OnUploadCompleteListener onUploadCompleteListener;
    /**
     * Round and candidate pairs of uploads started with trackUpload and not yet answered. Equal
     * pairs form one entry, so with two tracked uploads for the same pair the first reply clears
     * it.
     */
    private Set<UniqueProcessRound> processRoundIdContainer = new HashSet<>();
    /**
     * Uploads sent and not yet answered, and the latest start id: the service stops itself once
     * none is left and no newer start has come in.
     */
    private int uploadsInFlight;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return evaluationBinder;
    }

    /**
     * The File travels as a Serializable extra and the ids as a long array; with trackUpload set,
     * the upload shows in isDocumentUploading until the server replies.
     */
    public static void startCameraImageUploadAction(Context context, File capturedImagePath,
                                                    String candidateName, String documentName,
                                                    int eventId, long[] candidateId, int processRoundId,
                                                    boolean trackUpload) {
        Intent intent = new Intent(context, UploadDocumentService.class);
        intent.setAction(ACTION_UPLOAD_CAMERA_IMAGE);
        intent.putExtra(EXTRA_IMAGE_FILE, capturedImagePath);
        intent.putExtra(EXTRA_DOCUMENT_NAME, documentName);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_CANDIDATE_ID, candidateId);
        intent.putExtra(EXTRA_PROCESS_ROUND_ID, processRoundId);
        intent.putExtra(EXTRA_CANDIDATE_NAME, candidateName);
        intent.putExtra(EXTRA_TRACK_UPLOAD, trackUpload);
        context.startService(intent);
    }

    /**
     * Same extras as the camera variant, except that the image goes as a Uri, which the service
     * resolves to a file path before copying.
     */
    public static void startGalleryImageUploadAction(Context context, Uri pickedImageUri,
                                                     String candidateName, String documentName,
                                                     int eventId, long[] candidateId, int processRoundId,
                                                     boolean trackUpload) {
        Intent intent = new Intent(context, UploadDocumentService.class);
        intent.setAction(ACTION_UPLOAD_GALLERY_IMAGE);
        intent.putExtra(EXTRA_IMAGE_URI, pickedImageUri);
        intent.putExtra(EXTRA_DOCUMENT_NAME, documentName);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_CANDIDATE_ID, candidateId);
        intent.putExtra(EXTRA_PROCESS_ROUND_ID, processRoundId);
        intent.putExtra(EXTRA_CANDIDATE_NAME, candidateName);
        intent.putExtra(EXTRA_TRACK_UPLOAD, trackUpload);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before any work so that a later reply stops the service only against the most
        // recent start; stopSelf(int) does nothing while a newer start id exists.
        lastStartId = startId;
        if (intent != null) {
            // Missing ids default to 0, and an intent with neither known action uploads nothing
            // and falls through to the stop check below.
            int eventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);
            long[] candidateId = intent.getLongArrayExtra(EXTRA_CANDIDATE_ID);
            int processRoundId = intent.getIntExtra(EXTRA_PROCESS_ROUND_ID, 0);
            String documentName = intent.getStringExtra(EXTRA_DOCUMENT_NAME);
            String action = intent.getAction();
            String candidateName = intent.getStringExtra(EXTRA_CANDIDATE_NAME);
            boolean trackUpload = intent.getBooleanExtra(EXTRA_TRACK_UPLOAD, false);
            if (ACTION_UPLOAD_CAMERA_IMAGE.equals(action)) {
                File imageFile = (File) intent.getSerializableExtra(EXTRA_IMAGE_FILE);
                handleUploadCameraImage(imageFile, candidateName, documentName, eventId, candidateId, processRoundId,
                        trackUpload);
            } else if (ACTION_UPLOAD_GALLERY_IMAGE.equals(action)) {
                Uri imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
                handleUploadGalleryImage(imageUri, candidateName, documentName, eventId, candidateId, processRoundId,
                        trackUpload);
            }
        }
        // A start whose upload was not sent, for example with no connection or a failed copy,
        // leaves the count at zero, so the service stops right away; otherwise the last reply
        // stops it.
        if (uploadsInFlight == 0) {
            stopSelf(startId);
        }
        // Not sticky: if the process is killed, the service is not recreated and uploads still in
        // flight are not resent.
        return START_NOT_STICKY;
    }

    /**
     * Handle action Upload captured image in the provided parameters.
     */
    private void handleUploadCameraImage(File imageFile, String candidateName, String documentName, int eventId,
                                         long[] candidateId, int processRoundId, boolean trackUpload) {
        AMLog.d(" handleUploadCameraImage() called with: " + "imageFile = [" + imageFile + "]");
        // Any exception thrown by uploadFile, including from file operations, ends here as the
        // generic failure toast and a log entry.
        try {
            uploadFile(imageFile, candidateName, documentName, eventId, candidateId, processRoundId, trackUpload);
        } catch (Exception e) {
            UserToast.show(getApplicationContext(), R.string.upload_document_something_went_wrong);
            AMLog.e(e);
        }
    }

    /**
     * Handle action Upload gallery image in the provided parameters.
     */
    private void handleUploadGalleryImage(Uri imageUri, String candidateName, String documentName, int eventId,
                                          long[] candidateId, int processRoundId, boolean trackUpload) {
        AMLog.d(" handleUploadGalleryImage() called with: " + "imageUri = [" + imageUri + "]");
        if (imageUri != null) {
            // An empty or null path from FileUtil ends in the generic failure toast, as does a
            // null Uri.
            String filePath = FileUtil.getRealPathFromUri(getApplicationContext(), imageUri);
            if (!TextUtils.isEmpty(filePath)) {
                // A copy in the cache folder is renamed and uploaded, so the user's own file stays
                // where it is, under its own name.
                File file = new File(getCacheDir(), new File(filePath).getName());
                try {
                    FileUtil.copyFile(new File(filePath), file);
                    uploadFile(file, candidateName, documentName, eventId, candidateId, processRoundId, trackUpload);
                } catch (Exception e) {
                    UserToast.show(getApplicationContext(), R.string.upload_document_something_went_wrong);
                    AMLog.e(e);
                }
            } else {
                UserToast.show(getApplicationContext(), R.string.upload_document_something_went_wrong);
                AMLog.e("file path is null");
            }
        } else {
            UserToast.show(getApplicationContext(), R.string.upload_document_something_went_wrong);
            AMLog.e("file Uri is null");
        }
    }

    private void uploadFile(File file, String candidateName, String documentName, int eventId,
                            long[] candidateId, int processRoundId, boolean trackUpload) throws Exception {
        // A null or missing file shows the generic toast, while a file without an extension is
        // only logged, with no toast and no upload.
        if (file != null && file.exists()) {
            String fileExtension = FileUtil.getFileExtension(file);
            if (TextUtils.isEmpty(fileExtension)) {
                AMLog.e("file extension not found");
            } else {
                // The tracking key holds a candidate id only for single-candidate uploads: {42}
                // gives 42, while {42, 43} gives 0, so all multi-candidate uploads in a round
                // share the key (round, 0).
                long candidatePubId = 0;
                if (candidateId.length == 1) {
                    candidatePubId = candidateId[0];
                }
                // The file is renamed in place to documentName followed by the extension, so the
                // original path no longer exists afterwards. Gallery picks come here as a copy.
                File newFileName = new File(file.getParent(), documentName + fileExtension);
                boolean isRenameSuccessful = file.renameTo(newFileName);
                if (!isRenameSuccessful) {
                    AMLog.e("file rename unsuccessful");
                }
                // Joins the ids with commas for the request: {42, 43, 44} becomes "42,43,44", one
                // id gives just that id, and an empty array gives an empty string.
                StringBuilder candidateIds = new StringBuilder();
                for (int i = 0; i < candidateId.length; i++) {
                    candidateIds.append(candidateId[i]);
                    if (i < candidateId.length - 1) {
                        candidateIds.append(",");
                    }
                }

                // Upload goes ahead only after a successful rename. A failed rename ends in the
                // generic failure toast below.
                if (isRenameSuccessful && CampUtil.isInternetConnected(getApplicationContext())) {
                    // The pair is added before the request is sent, so a bound client sees the
                    // upload as running from this point on.
                    if (trackUpload) {
                        processRoundIdContainer.add(new UniqueProcessRound(processRoundId, candidatePubId));
                    }
                    // A separate final copy is needed because the callbacks capture it and
                    // candidatePubId is assigned twice above, so it is not effectively final.
                    final long finalCandidateId = candidatePubId;
                    ApiHandler.uploadCandidateDocument(getApplicationContext(), eventId, candidateIds.toString(),
                            processRoundId, newFileName, "", this, null, null, null, new RequestComplete() {
                                @Override
                                public void requestSuccess(ResponseObject responseObject) {
                                    // The success toast names the candidate only when a name was
                                    // given; the listener is then told true.
                                    String message;
                                    if (TextUtils.isEmpty(candidateName)) {
                                        message = "Document " + documentName + " uploaded successfully";
                                    } else {
                                        message = "Document " + documentName + " for " +
                                                candidateName + " uploaded successfully";
                                    }
                                    UserToast.show(getApplicationContext(), message);
                                    if (onUploadCompleteListener != null) {
                                        onUploadCompleteListener.onUploadComplete(true);
                                    }
                                    // Removing is harmless when trackUpload was false, since the
                                    // pair was never added; matching relies on
                                    // UniqueProcessRound.equals and hashCode.
                                    processRoundIdContainer.remove(new UniqueProcessRound(processRoundId, finalCandidateId));
                                    AMLog.d(responseObject.getMessage());
                                    // Decrementing before the comparison stops the service on the
                                    // reply that brings the count to zero, using the latest start
                                    // id rather than this upload's.
                                    if (--uploadsInFlight == 0) {
                                        stopSelf(lastStartId);
                                    }
                                }

                                @Override
                                public void requestFailed(ResponseObject responseObject) {
                                    // A failure tells the listener false before the toast, then
                                    // clears the tracked pair and stops the service the same way
                                    // as on success.
                                    if (onUploadCompleteListener != null) {
                                        onUploadCompleteListener.onUploadComplete(false);
                                    }
                                    String message;
                                    if (TextUtils.isEmpty(candidateName)) {
                                        message = "Document " + documentName + " could not be uploaded " +
                                                "please try again";
                                    } else {
                                        message = "Document " + documentName + " for " +
                                                candidateName + " could not be uploaded please try again";
                                    }
                                    UserToast.show(getApplicationContext(), message);
                                    processRoundIdContainer.remove(new UniqueProcessRound(processRoundId, finalCandidateId));
                                    AMLog.e(responseObject.getMessage());
                                    if (--uploadsInFlight == 0) {
                                        stopSelf(lastStartId);
                                    }
                                }
                            });
                    // The reply comes later on the main thread, so it always finds this count.
                    uploadsInFlight++;
                } else {
                    // Reached when the rename failed or there is no connection; in the second case
                    // the file keeps its new name and nothing is tracked or counted.
                    UserToast.show(getApplicationContext(), isRenameSuccessful
                            ? R.string.upload_document_no_internet : R.string.upload_document_something_went_wrong);
                }
            }
        } else {
            UserToast.show(getApplicationContext(), R.string.upload_document_something_went_wrong);
            AMLog.e("file does not exists");
        }
    }

    public void setOnUploadCompleteListener(OnUploadCompleteListener onUploadCompleteListener) {
        this.onUploadCompleteListener = onUploadCompleteListener;
    }

    /**
     * Scans the set for an equal pair, which gives the same answer as contains with a new key.
     * Multi-candidate uploads are tracked under candidate 0, so they are found only when
     * candidateId is 0.
     */
    public boolean isDocumentUploading(int processRoundId, long candidateId) {
        for (UniqueProcessRound runningProcessId : processRoundIdContainer) {
            if (runningProcessId.processRoundId == processRoundId
                    && runningProcessId.candidateId == candidateId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives true after a successful reply and false after a failed one; uploads that never
     * reach the server do not call it.
     */
    public interface OnUploadCompleteListener {
        void onUploadComplete(boolean isSuccessful);
    }

    /**
     * Key for the tracking set: equals and hashCode both cover the round and candidate ids, so two
     * keys built from the same values match in a HashSet.
     */
    class UniqueProcessRound {
        int processRoundId;
        long candidateId;

        public UniqueProcessRound(int processRoundId, long candidateId) {
            this.processRoundId = processRoundId;
            this.candidateId = candidateId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UniqueProcessRound that = (UniqueProcessRound) o;

            return processRoundId == that.processRoundId && candidateId == that.candidateId;

        }

        @Override
        public int hashCode() {
            // Folds the long id into an int the way Long.hashCode does and mixes in the round:
            // round 7 and candidate 42 give 31 * 7 + 42 = 259.
            int result = processRoundId;
            result = 31 * result + (int) (candidateId ^ (candidateId >>> 32));
            return result;
        }
    }

    public class EvaluationBinder extends Binder {

        /**
         * Returns the running instance itself, which works only for clients in the same process
         * that cast the IBinder they receive in onServiceConnected.
         */
        public UploadDocumentService getService() {
            return UploadDocumentService.this;
        }
    }
}
