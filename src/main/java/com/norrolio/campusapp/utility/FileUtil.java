/*
 * Builds and looks up files in a fixed folder on external storage and its candidate-report
 * subfolder, turns content, document and file Uris into file system paths, and reads, copies,
 * Base64-encodes and writes file bytes. Report and signature names are built from the given file
 * name, round name and candidate id; signature names also carry a timestamp cut from the file's
 * URL. getFile, isReportFileExists and createNewReportFile each use isSignatureFileName to pick
 * which name builder applies. The folder getters create their folder on each call if it is
 * missing, so callers need no setup step.
 */
package com.norrolio.campusapp.utility;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * Folder directly under the external storage root; every path this class builds for its own
     * files lies in it or in its report subfolder.
     */
    private static final String FILE_STORAGE_FOLDER_NAME = "CampusApp";
    private static final String CANDIDATE_REPORT_STORAGE_SUB_FOLDER = "CandidateReports";

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private FileUtil(){}

    //Create a file to store image captured from camera
    public static File createNewImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // A capture at 14:05:09 gives a prefix such as "JPEG_<yyyyMMdd>_140509_"; createTempFile
        // then adds a random number and ".jpg", so two captures in the same second still get
        // distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getStorageFolder();
        // Unlike the other builders here, createTempFile makes the empty file on disk, not just a
        // path, and throws IOException if the folder cannot be written.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    //Create a file to download url
    public static File createRegFormFile(String url) {
        // Keeps everything after the last separator: "/docs/forms/reg.pdf" gives "reg.pdf", and a
        // URL with no separator gives the whole string, since -1 plus 1 is 0. Only the path is
        // built; no file is created.
        String fileName = url.substring(url.lastIndexOf(File.separator) + 1, url.length());
        return new File(getStorageFolder() + File.separator + fileName);
    }

    //Method to create storage folder. This is where CampusApp related data will be stored
    private static File getStorageFolder() {
        // Rebuilt on every call from the current external storage root.
        File rootStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_STORAGE_FOLDER_NAME);
        if (!rootStorageDir.exists()) {
            // mkdir makes only this single level; the folder is returned whether or not it
            // succeeds.
            rootStorageDir.mkdir(); // Create the directory in case it doesn't exist
        }
        return rootStorageDir;
    }

    private static File getCandidateReportStorageFolder() {
        // getStorageFolder runs first, so the parent exists before this subfolder's one-level
        // mkdir.
        File storageDir = new File(getStorageFolder() + File.separator + CANDIDATE_REPORT_STORAGE_SUB_FOLDER);
        if (!storageDir.exists()) {
            storageDir.mkdir(); // Create the directory in case it doesn't exist
        }
        return storageDir;
    }

    private static String buildSignatureFileName(String timeStamp, String fileName, String roundName, long candidateId) {
        // Splits on literal dots and keeps only the first two parts, so the name needs at least
        // one dot or reading the extension throws; "a.b.png" keeps only "a" and "b".
        String[] fileNameFileExtensionArr = fileName.split("\\.");
        // "signature.png" with timestamp "1699", round "HR Round" and id 42 gives
        // "signature_1699_HR Round_42.png", and the replace below turns the space into "_", giving
        // "signature_1699_HR_Round_42.png".
        fileName = fileNameFileExtensionArr[0] + "_" + timeStamp + "_" +roundName + "_" + candidateId + "." + fileNameFileExtensionArr[1];
        fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
        return fileName;
    }

    /**
     * Builds only the path in the report subfolder; the public overload adds name building and the
     * existence check.
     */
    private static File getSignatureFile(String fileName) {
        String completeFileName = getCandidateReportStorageFolder() + File.separator + fileName;
        return new File(completeFileName);
    }

    /**
     * The report branch returns a File whether or not it exists, while the signature branch
     * returns null when the file is missing.
     */
    public static File getFile(String fileUrl, String fileName, String roundName, long candidateId) {
        File file;
        // Names that start with "signature" ignoring case and go on, such as "signature.png", take
        // the signature path. All other names take the report path.
        if(isSignatureFileName(fileName)) {
            file = getSignatureFile(fileUrl, fileName , roundName, candidateId);
        }
        else {
            file = getReportFile(buildReportFileName(fileName, roundName, candidateId));
        }
        return file;
    }

    private static boolean isSignatureFileName(String fileName) {
        // True only when the name is strictly longer than Constant.DEFAULT_SIGANTURE_NAME and
        // starts with it, ignoring case; a name equal to it in full fails the length test and
        // counts as a report.
        return fileName.length() > Constant.DEFAULT_SIGANTURE_NAME.length() && fileName.regionMatches(true, 0, Constant.DEFAULT_SIGANTURE_NAME, 0, Constant.DEFAULT_SIGANTURE_NAME.length());
    }

    //Returns the signature file if it exists, otherwise null.
    public static File getSignatureFile(String  fileUrl, String fileName, String roundName, long candidateId) {
        // The timestamp is the URL segment just before the file name, so fileUrl must end with "/"
        // followed by fileName.
        String timeStamp = getSignatureTimeStamp(fileName, fileUrl);
        File file = getSignatureFile(buildSignatureFileName(timeStamp, fileName, roundName, candidateId));
        if(!file.exists()) {
            file = null;
        }
        return file;
    }

    //Builds the file name for a candidate report
    private static String buildReportFileName(String fileName, String roundName, long candidateId) {
        String[] fileNameFileExtensionArr = fileName.split("\\.");
        // "report.pdf" with round "Tech 1" and id 7 gives "report_Tech 1_7.pdf", which the replace
        // turns into "report_Tech_1_7.pdf"; the same dot rule as for signature names applies.
        fileName = fileNameFileExtensionArr[0] + "_" + roundName + "_" + candidateId + "." + fileNameFileExtensionArr[1];
        fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
        return fileName;
    }

    //Creates a new File for report.
    private static File getReportFile(String fileName) {
        // Only builds the path; existence is checked by the callers.
        String completeFileName = getCandidateReportStorageFolder() + File.separator + fileName ;
        return new File(completeFileName);
    }

    //Gets time stamp attached with the signature file name.
    private static String getSignatureTimeStamp(String fileName, String source) {
        // Cuts the file name and the one character before it from the end of source, then keeps
        // the last remaining segment: for ".../files/1699/signature.png" with "signature.png" the
        // cut leaves ".../files/1699" and the result is "1699".
        int index = source.length() - (fileName.length() + 1);
        String substringUrl = source.substring(0, index);
        // With no "/" left, lastIndexOf gives -1 and the whole remaining prefix is returned.
        int lastIndex = substringUrl.lastIndexOf("/");
        String timeStamp = substringUrl.substring(lastIndex + 1);
        return timeStamp;
    }

    public static boolean isReportFileExists(String fileUrl, String fileName, String roundName, long candidateId) {
        File candidateReportFile;
        if(isSignatureFileName(fileName)) {
            candidateReportFile = getSignatureFile(fileUrl, fileName, roundName, candidateId);
        }
        else {
            candidateReportFile = getReportFile(buildReportFileName(fileName, roundName, candidateId));
        }
        // The null check covers the signature branch, which gives null for a missing file; the
        // report branch gives a File that may not exist, hence exists().
        return (candidateReportFile != null && candidateReportFile.exists());
    }

    /**
     * Builds the same name that getFile would and creates an empty file there.
     */
    public static File createNewReportFile(String fileUrl, String fileName, String roundName, long candidateId) throws IOException {
        File candidateReportFile;
        if(isSignatureFileName(fileName)) {
            String timeStamp = getSignatureTimeStamp(fileName, fileUrl);
            candidateReportFile = getSignatureFile(buildSignatureFileName(timeStamp, fileName, roundName, candidateId));
        }
        else {
            candidateReportFile = getReportFile(buildReportFileName(fileName, roundName, candidateId));
        }
        // createNewFile returns false when the file already exists, so an existing file yields
        // null rather than being reused; it throws IOException when the folder cannot be written.
        if(!candidateReportFile.createNewFile()) {
            candidateReportFile = null;
        }
        return candidateReportFile;
    }

    /**
     * Always uses the report name, never the signature path; returns null when that file is
     * missing.
     */
    public static File getReportFile(String fileName, String roundName, long candidateId) {
        File candidateReportFile = getReportFile(buildReportFileName(fileName, roundName, candidateId));
        if(!candidateReportFile.exists()) {
            candidateReportFile = null;
        }
        return candidateReportFile;
    }

    //Checks whether the candidate's ability report pdf exists.
    public static boolean isCandidateAbilityReportExists(long candidateId, String reportId) {
        // Ability reports use the plain name "<candidateId>_<reportId>.pdf" with no cleaning, the
        // same name saveCandidateReport writes; id 42 and report "r7" give "42_r7.pdf".
        File candidateReportFile = new File(getCandidateReportStorageFolder() + File.separator + candidateId + "_" +reportId+ ".pdf");
        return candidateReportFile.exists();
    }

    /**
     * Same name as above; returns null instead of false when the file is missing.
     */
    public static File getCandidateAbilityReport(long candidateId, String reportId) {
        File candidateReportFile = new File(getCandidateReportStorageFolder() + File.separator + candidateId + "_" +reportId+ ".pdf");
        if(!candidateReportFile.exists()) {
            candidateReportFile = null;
        }
        return candidateReportFile;
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromUri(final Context context, final Uri uri) {

        // KITKAT is API 19; older devices take the CursorLoader path, which only reads the data
        // column of the given Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getRealPathFromUri_API19(context, uri);
        }else{
            return getRealPathFromUri_API11to18(context, uri);
        }
    }

    /**
     * Tries the document providers by authority first, then plain content and file schemes;
     * filePath starts empty and stays empty when no branch finds a path.
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUri_API19(final Context context, final Uri uri) {

        String filePath = "";

        // ExternalStorageProvider
        if (isExternalStorageDocument(uri)) {
            String docId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Callers reach this method only on KITKAT or later, so docId is set before the
                // split.
                docId = DocumentsContract.getDocumentId(uri);
            }
            // An id such as "primary:DCIM/a.jpg" names the volume before the colon and the path
            // after it, giving "<external root>/DCIM/a.jpg"; other volumes leave filePath empty.
            final String[] split = docId.split(":");
            final String type = split[0];

            if ("primary".equalsIgnoreCase(type)) {
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        // DownloadsProvider
        else if (isDownloadsDocument(uri)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String id = DocumentsContract.getDocumentId(uri);
                // Newer devices give "raw:" followed by the path, or other ids that are not
                // numeric; only a numeric id is a row of the public downloads.
                if (id.startsWith("raw:")) {
                    // "raw:/sdcard/Download/a.pdf" gives "/sdcard/Download/a.pdf".
                    filePath = id.substring("raw:".length());
                } else if (TextUtils.isDigitsOnly(id)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor;


                    cursor = context.getContentResolver().query(contentUri, projection, null, null, null);

                    // moveToFirst is false on an empty result, which leaves filePath empty.
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        filePath = cursor.getString(column_index);
                    }
                    // Closed apart from the row check, so an empty cursor is closed too.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }
        // MediaProvider
        else if (isMediaDocument(uri)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                String wholeID = DocumentsContract.getDocumentId(uri);
                // Split at colon, use second item in the array
                String[] split = wholeID.split(":");
                // An id such as "image:45" gives type "image" and row id "45"; an id with no colon
                // makes split[1] throw.
                String id = split[1];

                String[] column = {MediaStore.Images.Media.DATA};

                // Matching _ID against the one argument selects at most one row of the chosen
                // table.
                String sel = MediaStore.Images.Media._ID + "=?";

                Uri contantUri = null;
                String type = split[0];
                if ("image".equals(type)) {
                    contantUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contantUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contantUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any other media document, such as "document:123", is a row of the files table.
                    contantUri = MediaStore.Files.getContentUri("external");
                }

                // Whichever table the type chose, only its data column is read.
                Cursor cursor = context.getContentResolver().query(contantUri, column, sel, new String[]{id}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Return the remote address
            if (isGooglePhotosUri(uri)) {
                // Takes the last path segment as is, without querying the provider.
                filePath = uri.getLastPathSegment();
            }else{
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor;


                // Same single-column lookup as the branches above, but against the given Uri
                // itself.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(column_index);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // file: Uris already carry the path.
            filePath = uri.getPath();
        }

        return filePath;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // The literal is the receiver of equals, so a Uri with no authority gives false instead of
        // throwing; the same holds for the three checks below.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Calling loadInBackground directly runs the query on the calling thread; a null or empty
     * cursor gives an empty string.
     */
    private static String getRealPathFromUri_API11to18(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = null;

        try {
            cursor = cursorLoader.loadInBackground();
            if (cursor == null || !cursor.moveToFirst()) {
                return "";
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the whole file into one array sized from file.length() and encodes it with
     * Base64.DEFAULT, which breaks the output into lines; an IOException is logged and null is
     * returned.
     */
    public static String encodeFileToBase64Binary(@NonNull File file) {
        String encodedfile = null;
        try {
            FileInputStream fileInputStreamReader = new FileInputStream(file);
            byte[] bytes = new byte[(int)file.length()];
            try {
                fileInputStreamReader.read(bytes);
            } finally {
                fileInputStreamReader.close();
            }
            encodedfile = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Logs the full encoded content.
            AMLog.d("Encoded File : "+ encodedfile);
        } catch (IOException e) {
            AMLog.e(e);
        }

        return encodedfile;
    }


    /**
     * Copies source into target, replacing any content target had.
     */
    public static void copyFile(File source, File target) throws IOException {
        // Copies in 4 KB chunks, so memory use does not grow with file size; opening target
        // truncates it, and the nested finally blocks close both streams even when a read or write
        // throws.
        FileInputStream inputStream = new FileInputStream(source);
        try {
            FileOutputStream outputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at end of file; each write takes only the bytesRead bytes, so
                // the last short chunk is not padded.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    public static String getFileExtension(File file) {
        if(file != null) {
            int i = file.getName().lastIndexOf('.');
            // i > 0 rejects names with no dot and names whose only dot is the first character:
            // ".nomedia" gives "", "a.tar.gz" gives ".gz", and a null file gives "".
            if (i > 0) {
                return "." + file.getName().substring(i + 1);
            }
        }
        return "";
    }

    /**
     * Takes the extension from the file's Uri string and looks up its MIME type; null is returned
     * when the map has no type for it.
     */
    public static String getFileContentType(File file) {
        Uri selectedUri = Uri.fromFile(file);
        String fileExtension =
                MimeTypeMap.getFileExtensionFromUrl(selectedUri.toString());
        String mimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension);
        return mimeType;
    }

    /**
     * Decodes the Base64 text and writes "<candidateId>_<reportId>.pdf", the name the ability
     * report lookups expect. An empty or null string writes nothing yet returns true; false comes
     * only when decoding, opening, writing or closing throws, each logged.
     */
    public static boolean saveCandidateReport(String base64String, long candidateId, String reportId) {
        boolean created = false;
        try {
            if (!TextUtils.isEmpty(base64String)) {
                File file = new File(getCandidateReportStorageFolder() + File.separator + candidateId + "_" + reportId + ".pdf");
                byte[] pdfAsBytes = Base64.decode(base64String, Base64.CRLF);
                FileOutputStream os;
                try {
                    // append is false, so an existing report is overwritten from the start.
                    os = new FileOutputStream(file, false);
                    try {
                        os.write(pdfAsBytes);
                        os.flush();
                    } finally {
                        os.close();
                    }
                    // Reached only after close returns, so a failed close also leaves the result
                    // false.
                    created = true;
                } catch (FileNotFoundException e) {
                    AMLog.e(e);
                } catch (IOException e) {
                    AMLog.e(e);
                }
            } else {
                created = true;
            }
        } catch (Exception e) {
            AMLog.e(e);
        }
        return created;
    }
}
