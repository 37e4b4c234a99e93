/*
 * Shows a candidate's round documents and report documents in one list inside an alert dialog, and
 * downloads a document when the list adapter asks for it. getInstance packs the candidate id and
 * both lists into the fragment arguments, onCreate unpacks them, and onCreateDialog hands them to
 * DocumentsAdapter together with a download listener and a task fetcher. Each download runs as a
 * DocumentDownloader held in documentDownloaderSet until its success or failure callback removes
 * it; onStop cancels the ones still pending, along with queued requests tagged with this fragment.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.DocumentsAdapter;
import com.norrolio.campusapp.model.CandidateReportDocument;
import com.norrolio.campusapp.model.NameUrlPair;
import com.norrolio.campusapp.model.RoundDocument;
import com.norrolio.campusapp.thread.DocumentDownloader;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.utils.UserToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AvailableDocumentDialog extends DialogFragment {
    private static final String ARG_CANDIDATE_ID = "candidateId";
    private static final String ARG_ROUND_DOCUMENT_LIST = "roundDocumentList";
    private static final String ARG_REPORT_DOCUMENT_LIST = "reportDocumentList";
    private long candidateId;
    private List<RoundDocument> roundDocuments;
    private List<CandidateReportDocument> reportDocumentList;
    /**
     * Holds the downloaders still running; the adapter reads this same set through taskFetcher,
     * and the callbacks remove each finished entry.
     */
    private Set<DocumentDownloader> documentDownloaderSet;
    private DocumentsAdapter documentsAdapter;

    public static DialogFragment getInstance(long candidateId, List<RoundDocument> roundDocumentList,
                                             List<CandidateReportDocument> reportDocumentList) {
        DialogFragment dialogFragment = new AvailableDocumentDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_CANDIDATE_ID, candidateId);
        // Both lists are cast to ArrayList, so a caller passing another List type gets a
        // ClassCastException here.
        bundle.putParcelableArrayList(ARG_ROUND_DOCUMENT_LIST, (ArrayList<? extends Parcelable>) roundDocumentList);
        bundle.putParcelableArrayList(ARG_REPORT_DOCUMENT_LIST, (ArrayList<? extends Parcelable>) reportDocumentList);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the arguments are read, so the download listener always has a set to add
        // to.
        documentDownloaderSet = new HashSet<>();
        if (getArguments() != null) {
            candidateId = getArguments().getLong(ARG_CANDIDATE_ID);
            roundDocuments = getArguments().getParcelableArrayList(ARG_ROUND_DOCUMENT_LIST);
            reportDocumentList = getArguments().getParcelableArrayList(ARG_REPORT_DOCUMENT_LIST);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_available_document, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_available_document_lv);
        // Both lists must be present, as getInstance stores them; the no-documents text is shown
        // only when both are empty, and the list still gets its adapter.
        if (roundDocuments.isEmpty() && reportDocumentList.isEmpty()) {
            TextView noDocumentsTextView = (TextView) dialogView.findViewById(R.id.dialog_available_no_document_tv);
            noDocumentsTextView.setVisibility(View.VISIBLE);
        }
        // The adapter receives the listener and the fetcher, so row actions start downloads here
        // and rows can see which tasks are running.
        documentsAdapter = new DocumentsAdapter(getActivity(), roundDocuments, reportDocumentList, candidateId,
                downloadImageActionListener, taskFetcher);
        listView.setAdapter(documentsAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(dialogView);
        builder.setTitle(R.string.available_document_dialog_title);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // A touch outside does not close the dialog; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        ((CampBaseActivity) getActivity()).hideProgress();

        return dialog;
    }

    @Override
    public void onStop() {
        // Pending downloads are cancelled when the dialog stops, so no callback arrives after
        // that.
        for (DocumentDownloader documentDownloader : documentDownloaderSet) {
            documentDownloader.cancel(true);
        }
        // Requests queued with this fragment as their tag are dropped as well.
        RequestManager.getInstance().getRequestQueue().cancelAll(this);
        super.onStop();
    }

    DocumentDownloader.DocumentDownloaderCallBack documentDownloaderCallBack = new DocumentDownloader.DocumentDownloaderCallBack() {

        @Override
        public void onDownloadSuccessFull(DocumentDownloader documentDownloader, NameUrlPair nameUrlPair, int pos) {
            if (AvailableDocumentDialog.this == null) {
                return;
            }
            documentDownloaderSet.remove(documentDownloader);
            // The status key is the document name followed by its round name, e.g. "Resume" and
            // "Round 1" give "ResumeRound 1"; the row is then redrawn as downloaded.
            documentsAdapter.getRoundDocumentDownloadStatus().put(nameUrlPair.getName().concat(nameUrlPair.getRoundName()), DocumentsAdapter.REPORT_DOWNLOADED);
            documentsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadFailed(DocumentDownloader documentDownloader, NameUrlPair nameUrlPair, int pos) {
            if (AvailableDocumentDialog.this == null) {
                return;
            }
            documentDownloaderSet.remove(documentDownloader);
            // On failure the task is removed and the status is left unchanged, and the list is
            // redrawn.
            documentsAdapter.notifyDataSetChanged();
        }
    };


    private DownloadImageActionListener downloadImageActionListener = new DownloadImageActionListener() {
        @Override
        public void downloadImageAction(NameUrlPair nameUrlPair, long candidateId, int position) {
            // Without a connection no downloader is created and only a toast is shown.
            if (!CampUtil.isInternetConnected(getActivity())) {
                // no network
                UserToast.show(getActivity(), R.string.no_internet);
                return;
            }
            DocumentDownloader documentDownloader = new DocumentDownloader(nameUrlPair, candidateId, position, documentDownloaderCallBack);
            // Added before execute, so the running task is already visible to the adapter through
            // taskFetcher.
            documentDownloaderSet.add(documentDownloader);
            documentDownloader.execute();
        }
    };

    private TaskFetcher taskFetcher = new TaskFetcher() {
        @Override
        public Set<DocumentDownloader> getTasks() {
            // Returns the live set, not a copy, so the adapter always sees the current tasks.
            return documentDownloaderSet;
        }
    };

    public interface TaskFetcher {
        Set<DocumentDownloader> getTasks();
    }

    public interface DownloadImageActionListener {
        void downloadImageAction(NameUrlPair nameUrlPair, long candidateId, int position);
    }
}
