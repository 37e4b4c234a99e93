/*
 * Builds one sectioned list of a candidate's downloadable files, where each row can download or
 * open its file. The constructor flattens the ability reports and each round's documents into
 * allItems. In that list a String is a section heading, and the row type comes from the item's
 * class. Each row shows a spinner, a view icon or a download icon, based on a status map and a
 * check for the file on disk. Report downloads go through ApiHandler and return to
 * requestComplete, while round document downloads are passed to downloadImageActionListener. Both
 * paths change a status and call notifyDataSetChanged to redraw.
 */
package com.norrolio.campusapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.dialog.AvailableDocumentDialog;
import com.norrolio.campusapp.dialog.CandidateImageDocDialog;
import com.norrolio.campusapp.model.CandidateReportDocument;
import com.norrolio.campusapp.model.NameUrlPair;
import com.norrolio.campusapp.model.RoundDocument;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.thread.DocumentDownloader;
import com.norrolio.campusapp.utility.FileUtil;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.UserToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsAdapter extends BaseAdapter {

    private Activity context;
    private AvailableDocumentDialog.DownloadImageActionListener downloadImageActionListener;
    private AvailableDocumentDialog.TaskFetcher taskFetcher;
    private List<RoundDocument> roundDocuments;
    /**
     * Flat row model in display order: String entries are section headings,
     * CandidateReportDocument entries are report rows and NameUrlPair entries are round document
     * rows. The position given to getView indexes straight into it.
     */
    private List<Object> allItems = new ArrayList<>();
    /**
     * Indexes in allItems that hold heading strings, filled by addSeparator.
     */
    private TreeSet<Integer> separatorContainerSet = new TreeSet<>();
    private List<CandidateReportDocument> reportDocumentList;
    /**
     * Download state per report id, using the REPORT_* values. SparseIntArray.get returns 0 for an
     * id it lacks, which reads as REPORT_DOWNLOAD_NOT_STARTED.
     */
    private SparseIntArray reportDownloadStatus;
    /**
     * Status values shared by both status maps; REPORT_DOWNLOADED (2) is declared further down and
     * is public.
     */
    private static final int REPORT_DOWNLOAD_NOT_STARTED = 0;
    private static final int REPORT_DOWNLOADING = 1;
    private static final String CANDIDATE_ABILITY_REPORT = "Candidate Ability Report";
    private static final String REPORT_CONTENT = "reportContent";
    private static final String REPORT_ID = "reportId";
    private static final int VIEW_TYPE_SEPARATOR = 0;
    private static final int VIEW_TYPE_REPORT = 1;
    private static final int VIEW_TYPE_DOCUMENT = 2;
    private static final int VIEW_TYPE_COUNT = 3;
    private final long candidateId;
    /**
     * Id of the report clicked last, kept as a string so requestFailed can reset that report's
     * status; each new report click overwrites it.
     */
    private String reportId;
    /**
     * Round document state keyed by the document name followed directly by the round name, e.g.
     * "Resume" and "Round 1" give "ResumeRound 1".
     */
    private HashMap<String, Integer> roundDocumentDownloadStatus;

    /**
     * Returns the live map, not a copy, so a caller that changes it changes what getView draws.
     */
    public HashMap<String, Integer> getRoundDocumentDownloadStatus() {
        return roundDocumentDownloadStatus;
    }

    /**
     * Marks every report as not started, then builds allItems. reportDocumentList and
     * roundDocuments are both iterated here, so neither may be null.
     */
    public DocumentsAdapter(Activity context, List<RoundDocument> roundDocuments,
                            List<CandidateReportDocument> reportDocumentList, long candidateId,
                            AvailableDocumentDialog.DownloadImageActionListener downloadImageActionListener,
                            AvailableDocumentDialog.TaskFetcher taskFetcher) {
        this.context = context;
        this.roundDocuments = roundDocuments;
        this.reportDocumentList = reportDocumentList;
        this.candidateId = candidateId;
        this.downloadImageActionListener = downloadImageActionListener;
        this.taskFetcher = taskFetcher;
        reportDownloadStatus = new SparseIntArray();
        roundDocumentDownloadStatus = new HashMap<>();
        for (int i = 0; i < reportDocumentList.size(); i++) {
            reportDownloadStatus.put(reportDocumentList.get(i).getReportId(), REPORT_DOWNLOAD_NOT_STARTED);
        }
        initDataContainer();
    }

    /**
     * Worked layout: reports A and B, round R1 with pairs x and y, and round R2 whose pairs come
     * back empty give allItems = [heading, A, B, "R1", x, y] and separator positions {0, 3}. The
     * report heading is added even when there are no reports.
     */
    private void initDataContainer() {

        addSeparator(CANDIDATE_ABILITY_REPORT);
        for (CandidateReportDocument candidateReportDocument : reportDocumentList) {
            allItems.add(candidateReportDocument);

        }

        for (RoundDocument roundDocument : roundDocuments) {
            Set<String> roundDocumentNameSet = roundDocument.getDocuments().keySet();
            //For status of each item whether item already downloaded or downloading or not downloaded
            for (String documentName : roundDocumentNameSet) {
                roundDocumentDownloadStatus.put(documentName.concat(roundDocument.getRoundName()),
                        REPORT_DOWNLOAD_NOT_STARTED);
            }
            // A heading is added only for a round that yields at least one pair, so an empty round
            // leaves no blank section, though its names still got status entries above.
            List<NameUrlPair> nameUrlPairs = NameUrlPair.getNameUrlPairsFromMap(
                    roundDocument.getDocuments(), roundDocument.getRoundName());
            if (!nameUrlPairs.isEmpty()) {
                addSeparator(roundDocument.getRoundName());
                addItems(nameUrlPairs);
            }
        }
    }

    /**
     * Records the index right after appending, so size minus one is the heading's own position.
     */
    private void addSeparator(String separatorName) {
        allItems.add(separatorName);
        separatorContainerSet.add(allItems.size() - 1);
    }

    /**
     * A null list is ignored and adds nothing.
     */
    private void addItems(List<NameUrlPair> nameUrlPairs) {
        if (nameUrlPairs != null) {
            allItems.addAll(nameUrlPairs);
        }
    }

    @Override
    public int getCount() {
        return allItems.size();
    }

    @Override
    public Object getItem(int position) {
        return allItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three layouts (heading, report, document) let ListView recycle a convertView only into a row
     * of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The item's class decides the type: String is a heading, CandidateReportDocument a report,
     * and anything else a round document. Returned values must stay within 0 to VIEW_TYPE_COUNT -
     * 1.
     */
    @Override
    public int getItemViewType(int position) {
        return (allItems.get(position) instanceof String)
                ? VIEW_TYPE_SEPARATOR
                : (allItems.get(position) instanceof CandidateReportDocument
                ? VIEW_TYPE_REPORT : VIEW_TYPE_DOCUMENT);
    }

    /**
     * Inflates and tags a holder only for a new view. A recycled convertView already carries the
     * holder of its own type, because getItemViewType keeps the types apart. Binding then branches
     * on the holder class rather than the position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Inflate layout
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_SEPARATOR:
                    convertView = LayoutInflater.from(context).inflate(R.layout.separator_document_list_view, parent, false);
                    SeparatorViewHolder separatorViewHolder = new SeparatorViewHolder();
                    separatorViewHolder.separatorName = (TextView) convertView.findViewById(R.id.separator_document_list_view_title);
                    convertView.setTag(separatorViewHolder);
                    break;
                case VIEW_TYPE_REPORT:
                    // Report and document rows share one layout but get different holder classes,
                    // so the binding step below can tell them apart.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_document_list_view, parent, false);
                    ReportViewHolder reportViewHolder = new ReportViewHolder();
                    reportViewHolder.reportRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_document_list_view);
                    reportViewHolder.reportName=(TextView)convertView.findViewById(R.id.available_document_dialog_doc_name_tv);
                    reportViewHolder.viewReportIv=(ImageView) convertView.findViewById(R.id.available_document_dialog_action_view_doc_iv);
                    reportViewHolder.downloadReportIv=(ImageView)convertView.findViewById(R.id.available_document_dialog_action_download_doc_iv);
                    reportViewHolder.downloadProgress = (ProgressBar)convertView.findViewById(R.id.available_document_dialog_dowload_progress_bar);
                    // Tints the indeterminate spinner with the highlight color once per inflated
                    // view; recycled views keep the tint.
                    reportViewHolder.downloadProgress.getIndeterminateDrawable().setColorFilter(
                            ContextCompat.getColor(context, R.color.color_high_lighted),
                            PorterDuff.Mode.SRC_IN);
                    convertView.setTag(reportViewHolder);
                    break;
                case VIEW_TYPE_DOCUMENT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_document_list_view, parent, false);
                    ItemViewHolder itemViewHolder = new ItemViewHolder();
                    itemViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_document_list_view);
                    itemViewHolder.documentName = (TextView) convertView.findViewById(R.id.available_document_dialog_doc_name_tv);
                    itemViewHolder.viewReportIv = (ImageView) convertView.findViewById(R.id.available_document_dialog_action_view_doc_iv);
                    itemViewHolder.downloadReportIv = (ImageView) convertView.findViewById(R.id.available_document_dialog_action_download_doc_iv);
                    itemViewHolder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.available_document_dialog_dowload_progress_bar);
                    itemViewHolder.downloadProgress.getIndeterminateDrawable().setColorFilter(
                            ContextCompat.getColor(context, R.color.color_high_lighted),
                            PorterDuff.Mode.SRC_IN);
                    convertView.setTag(itemViewHolder);
                    break;
            }
        }
        // ViewHolder buffers
        if (convertView.getTag() instanceof ItemViewHolder) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) convertView.getTag();
            final NameUrlPair nameUrlPair = (NameUrlPair) getItem(position);
            itemViewHolder.documentName.setText(nameUrlPair.getName());
            // Row state is chosen in this order: a download in progress shows the spinner,
            // otherwise a file on disk shows the view icon, otherwise a not-started status shows
            // the download icon.
            if (roundDocumentDownloadStatus.get(nameUrlPair.getName().concat(nameUrlPair.getRoundName()))
                    == REPORT_DOWNLOADING) {
                itemViewHolder.viewReportIv.setVisibility(View.GONE);
                itemViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                itemViewHolder.downloadReportIv.setVisibility(View.GONE);
            } else if(FileUtil.isReportFileExists(
                    nameUrlPair.getUrl(), nameUrlPair.getName(), nameUrlPair.getRoundName(), candidateId)){
                itemViewHolder.viewReportIv.setVisibility(View.VISIBLE);
                itemViewHolder.downloadProgress.setVisibility(View.GONE);
                itemViewHolder.downloadReportIv.setVisibility(View.GONE);
            }else if(roundDocumentDownloadStatus.get(
                    nameUrlPair.getName().concat(nameUrlPair.getRoundName())) == REPORT_DOWNLOAD_NOT_STARTED) {
                itemViewHolder.viewReportIv.setVisibility(View.GONE);
                itemViewHolder.downloadProgress.setVisibility(View.GONE);
                itemViewHolder.downloadReportIv.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so it captures this row's pair and position
            // and not those of the row a recycled view showed last.
            itemViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged only schedules a relayout, so the redrawn row shows the
                    // DOWNLOADING status set below in this same click as a spinner.
                    notifyDataSetChanged();
                    if (FileUtil.isReportFileExists(
                            nameUrlPair.getUrl(), nameUrlPair.getName(),
                            nameUrlPair.getRoundName(), candidateId)) {
                        CandidateImageDocDialog imageDocDialog = CandidateImageDocDialog.newInstance(
                                nameUrlPair.getUrl(), nameUrlPair.getName(),
                                nameUrlPair.getRoundName(), candidateId);
                        imageDocDialog.show(context.getFragmentManager(), CandidateImageDocDialog.class.getSimpleName());
                    } else {
                        // Marked as downloading before the handoff. The listener gets the
                        // position, which isFileDownloading later compares with
                        // DocumentDownloader.position.
                        roundDocumentDownloadStatus.put(nameUrlPair.getName().concat(nameUrlPair.getRoundName()),
                                REPORT_DOWNLOADING);
                        downloadImageActionListener.downloadImageAction(nameUrlPair, candidateId, position);
                    }

                }
            });
        } else if (convertView.getTag() instanceof ReportViewHolder) {

            ReportViewHolder reportViewHolder = (ReportViewHolder) convertView.getTag();
            final CandidateReportDocument candidateReportDocument = (CandidateReportDocument) allItems.get(position);
            reportViewHolder.reportName.setText(candidateReportDocument.getReportName());
            // Same state order as document rows, except that a REPORT_DOWNLOADED status also shows
            // the view icon even when the disk check fails.
            if (reportDownloadStatus.get(candidateReportDocument.getReportId()) == REPORT_DOWNLOADING) {
                reportViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                reportViewHolder.viewReportIv.setVisibility(View.GONE);
                reportViewHolder.downloadReportIv.setVisibility(View.GONE);

            } else if (FileUtil.isCandidateAbilityReportExists(candidateId,
                    String.valueOf(candidateReportDocument.getReportId()))
                    || reportDownloadStatus.get(candidateReportDocument.getReportId()) == REPORT_DOWNLOADED) {
                reportViewHolder.viewReportIv.setVisibility(View.VISIBLE);
                reportViewHolder.downloadProgress.setVisibility(View.GONE);
                reportViewHolder.downloadReportIv.setVisibility(View.GONE);

            } else if (reportDownloadStatus.get(
                    candidateReportDocument.getReportId()) == REPORT_DOWNLOAD_NOT_STARTED) {
                reportViewHolder.viewReportIv.setVisibility(View.GONE);
                reportViewHolder.downloadProgress.setVisibility(View.GONE);
                reportViewHolder.downloadReportIv.setVisibility(View.VISIBLE);
            }

            reportViewHolder.reportRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the request so requestFailed knows which report to reset.
                    reportId = String.valueOf(candidateReportDocument.getReportId());
                    notifyDataSetChanged();
                    if (FileUtil.isCandidateAbilityReportExists(
                            candidateId, reportId)) {
                        viewReport(reportId);
                    } else {
                        reportDownloadStatus.put(candidateReportDocument.getReportId(), REPORT_DOWNLOADING);
                        // The result arrives later in requestComplete.
                        ApiHandler.downloadCandidateReport(context,
                                candidateId, candidateReportDocument.getReportId(), context, requestComplete);
                    }
                }
            });
        } else if (convertView.getTag() instanceof SeparatorViewHolder) {

            SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
            // The heading text is the String item itself.
            separatorViewHolder.separatorName.setText((String) getItem(position));
        }
        return convertView;
    }

    /**
     * True when any task from taskFetcher with this list position has a status other than
     * FINISHED, so PENDING and RUNNING both count. An empty task set gives false.
     */
    public boolean isFileDownloading(int position) {
        Set<DocumentDownloader> documentDownloaderSet = taskFetcher.getTasks();
        for (DocumentDownloader documentDownloader:documentDownloaderSet) {
            if (documentDownloader.position==position){
                if (documentDownloader.getStatus()!= AsyncTask.Status.FINISHED){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holders cache the looked-up child views, so binding a recycled row does no findViewById.
     */
    private static class ItemViewHolder {
        RelativeLayout relativeLayout;
        TextView documentName;
        ImageView downloadReportIv;
        ImageView viewReportIv;
        ProgressBar downloadProgress;
    }
    private static class ReportViewHolder{
        RelativeLayout reportRelativeLayout;
        TextView reportName;
        ImageView downloadReportIv;
        ImageView viewReportIv;
        ProgressBar downloadProgress;
    }

    private static class SeparatorViewHolder{
        TextView separatorName;
    }
    /**
     * Status stored by requestSuccess once a report file has been saved.
     */
    public static final int REPORT_DOWNLOADED = 2;
    /**
     * Callback for report downloads started by a click on a report row.
     */
    private RequestComplete requestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject responseObject) {
            // Acts only on a non-null response when candidateId is positive. The data is cast to a
            // JSONArray whose first object carries the report.
            if (responseObject != null && candidateId>0) {
                JSONArray jsonArray = (JSONArray) responseObject.getData();
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject != null) {
                    String base64String = jsonObject.optString(REPORT_CONTENT);
                    // The report id is read from the response rather than the reportId field, so
                    // the status set matches the file just saved.
                    int reportId = jsonObject.optInt(REPORT_ID);
                    // Hands the base64 content to FileUtil with the candidate and report ids, the
                    // same pair that isCandidateAbilityReportExists checks.
                    FileUtil.saveCandidateReport(base64String, candidateId, String.valueOf(reportId));
                    reportDownloadStatus.put(reportId, REPORT_DOWNLOADED);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            Toast.makeText(context, responseObject.getMessage(), Toast.LENGTH_SHORT).show();
            // Uses the reportId field, i.e. the report clicked last, and sets it back to not
            // started so its row shows the download icon again.
            reportDownloadStatus.put(Integer.parseInt(reportId), REPORT_DOWNLOAD_NOT_STARTED);
            notifyDataSetChanged();
        }
    };

    /**
     * Opens the saved report as a PDF through a chooser. The file is shared through FileProvider
     * with the authority "package name + .provider" and a temporary read grant.
     */
    private void viewReport(final String reportId) {
        File file = FileUtil.getCandidateAbilityReport(candidateId, reportId);
        if (file != null) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            Uri reportUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".provider", file);
            target.setDataAndType(reportUri, "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The viewer activity is not kept in the back stack once the user leaves it.
            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent intent = Intent.createChooser(target, "Open File");
            // Checks the target rather than the chooser, because a chooser intent resolves even
            // when no PDF viewer is installed.
            if (target.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }else {
                UserToast.show(context, "No pdf reader found");
            }
        }else {
            // A null file from FileUtil shows a generic error instead.
            UserToast.show(context, R.string.something_went_wrong);
        }
    }
}
