/*
 * Shows an event's candidates in a paged list and lets a supervisor filter them, open one
 * candidate's interview screen, and set a final status for many candidates at once. onCreateView
 * runs init to wire the views and the status spinner, then getListData either restores rows from
 * the saved bundle or fetches the process details and then the first page of candidates through
 * ApiHandler callbacks. Further pages of LIMIT rows are appended when the list is scrolled to its
 * bottom, tracked by offset, hasMorePosts and isLoading. candidateDataStoreList keeps every
 * fetched row, and the adapter is handed a Parcel-made deep copy of it. A status change runs from
 * the spinner through a tag or signature dialog to onFragmentInteraction, a document upload, the
 * status save, and a reload of the first page.
 */
package com.norrolio.campusapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.RoundSelectionFilterActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.FinalStatusSpinnerAdapter;
import com.norrolio.campusapp.adapter.candidateListAdapter.CandidateContactAdapter;
import com.norrolio.campusapp.callback.CandidateContactClickEventHandler;
import com.norrolio.campusapp.callback.FabCommunicator;
import com.norrolio.campusapp.dialog.DialogUtil;
import com.norrolio.campusapp.dialog.SignatureDialog;
import com.norrolio.campusapp.dialog.TagsListingFragment;
import com.norrolio.campusapp.listener.OnFragmentInteractionListener;
import com.norrolio.campusapp.model.FilterRoundDetails;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.CandidateContact;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.candidateModel.RoundWiseStatus;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.DateUtil;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.campusapp.view.ErrorView;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.network.request.StringRequest;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CandidateFragment extends Fragment implements CandidateContactClickEventHandler,
        OnFragmentInteractionListener{
    /**
     * Request code for the filter screen; onActivityResult matches on it to read back the chosen
     * dates, round filters and final status.
     */
    public static final int REQUEST_CODE_CONSTANT_FILTER_ACTIVITY = 101;
    /**
     * Request code for InterviewActivity; its result carries the row position plus the candidate's
     * new final status and round scores.
     */
    public static final int REQUEST_CODE_CONSTANT_INTERVIEW_ACTIVITY = 102;
    /**
     * Bundle keys written by onSaveInstanceState and read back by getListData; TAGS is instead the
     * key of the tag array in a list response.
     */
    private static final String FAB_VISIBILITY = "fabVisibility";
    private static final String CANDIDATE_CONTACT_MODEL_LIST = "candidateContactModelList";
    private static final String MORE_POSTS_AVAILABLE = "hasMorePosts";
    private static final String OFFSET = "offset";
    private static final String TOTAL_CANDIDATE_COUNT = "totalCandidatesCount";
    private static final String FILTERED_CANDIDATE_COUNT = "filteredCandidatesCount";
    private static final String ROUND_DETAILS_LIST = "roundDetailsList";
    private static final String PROCESS_DETAILS = "processDetails";
    private static final String TAGS = "tags";
    /**
     * Page size sent with every candidate list request; a reply with fewer rows than this ends
     * paging.
     */
    private static final int LIMIT = 15;
    private FabCommunicator communicator;
    /**
     * Last visibility requested for the host's floating button; scroll direction, progress changes
     * and restored state update it, and setUserVisibleHint replays it.
     */
    private boolean isFabVisible;
    /**
     * Rows currently shown; after each load it is the adapter's own item list. Null here tells
     * getListData that nothing was restored and a fetch is needed.
     */
    private ArrayList<CandidateContact> candidateContactModels;
    private View rootView, viewContainer, progressBarContainer;
    private RecyclerView recyclerView;
    private CandidateContactAdapter candidateContactAdapter;
    private Event event;
    private ArrayList<FilterRoundDetails> roundDetails;
    private TextView filteredCandidateCountTxt,noCandFoundTxt,candSelectedTxt;
    private ErrorView errorView;
    /**
     * Kept from onCreate because getListData, which reads it, runs later from onCreateView.
     */
    private Bundle savedInstanceState;
    /**
     * True while a scroll-triggered page request is pending and a null loading row sits at the end
     * of the adapter.
     */
    private boolean  isLoading;
    /**
     * offset is the number of rows already loaded and is sent as the start of the next page;
     * candidatePosition is the adapter position of the last clicked row, sent to InterviewActivity
     * and returned in its result.
     */
    private int offset = 0, candidatePosition;
    /**
     * Cleared once a reply shows the list is exhausted; the scroll listener requests nothing while
     * it is false.
     */
    private boolean hasMorePosts = true;
    private int totalCandidateCount, filteredCandidateCount;
    private ProgressDialog progressDialog;
    /**
     * Latest list request, kept so getEventCandidateList can cancel it before sending a new one.
     */
    private StringRequest candidateContactListRequest;
    private Process process;
    /**
     * Tags from the latest list response, offered in TagsListingFragment when a non-reject status
     * is picked.
     */
    private ArrayList<String> tagsList;
    private Spinner finalStatusSpinner;
    private String searchQueryString;
    private CheckBox selectAllBox;
    /**
     * Debounce timer for search; each sendTimedRequest call cancels and replaces it.
     */
    private Timer timer;
    private static final long TIMER_DELAY = 600;
    /**
     * Status code of the picked spinner item as a string, looked up in statusMap: 1 rejected, 2
     * selected, 3 on hold.
     */
    private String spinnerFinalStatus;
    private FeedbackFormData feedbackFormData;
    /**
     * Guard for the spinner listener: while false, the next selection event is ignored and only
     * sets it back to true, so resets to the hint made in code don't start a status change.
     */
    private boolean initiateStatusAdapter;
    private String tagSelectedForCandidate = ""; // Used while Uploading Document
    /**
     * Comma-joined ids of the rows checked one by one, or empty when select-all is checked; sent
     * to both the upload and the status-save calls.
     */
    private String candidatePubIds;
    /**
     * Round id to selection string, built by parseFilterData; empty until filters exist.
     */
    private HashMap<String,String> selectedFilters;
    /**
     * Final-status filter returned by the filter screen; null until a filter result arrives.
     */
    private String finalStatus ;
    /**
     * initToDate and initFromDate hold the event's scheduled end and start days in
     * FILTER_DATE_FORMAT_DMY, filled by getInitDate.
     */
    private String initToDate;
    private String initFromDate;



    /**
     * Returns the store list itself, so a caller sees its later appends and clears.
     */
    public ArrayList<CandidateContact> getCandidateDataStoreList() {
        return candidateDataStoreList;
    }

    /**
     * Every row fetched since the last reset, in load order. The adapter only ever gets a deep
     * copy, so its row objects are separate from these.
     */
    private ArrayList<CandidateContact> candidateDataStoreList;


    /**
     * Copies each row by writing it to a Parcel and reading it back, so the result shares no row
     * objects with the input. An empty input gives an empty list; the first element's class loader
     * is read only inside the loop, so only when an element exists.
     */
    private ArrayList<CandidateContact> initDummyCandidateList(ArrayList<CandidateContact> candidateContactArrayList){
        ArrayList<CandidateContact> candidateContactModel = new ArrayList<>();
        // Parceling List/
        for (int i = 0;i < candidateContactArrayList.size();i++){
            candidateContactModel.add((CandidateContact)immediateDeepCopy(candidateContactArrayList.get(i),
                    candidateContactArrayList.get(0).getClass().getClassLoader()));
        }
        return candidateContactModel;
    }

    /**
     * startDate and endDate are the filter screen's dates converted from FILTER_DATE_FORMAT_MDY to
     * FILTER_DATE_FORMAT_DMY; null until a filter result arrives. Page requests send them, and
     * onFragmentInteraction uses the event's own days for any that is null.
     */
    private String startDate;
    private String endDate;

    /**
     * Called once process details arrive; the checkbox stays in the layout as INVISIBLE for
     * sequential processes, so the row keeps its space.
     */
    private void manageConditionalUI() {

        // Select all is only offered for non-sequential processes
        if(! process.isSequential()){
            selectAllBox.setVisibility(View.VISIBLE);
        }else {
            selectAllBox.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The event goes into the arguments bundle under "event", where init reads it back; arguments
     * are kept when the fragment is recreated.
     */
    public static CandidateFragment getInstance(Event event) {
        CandidateFragment fragment = new CandidateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        fragment.setArguments(bundle);
        return fragment;
    }

    public CandidateFragment() {
        // Required empty public constructor
    }

    /**
     * Only stores the bundle; rows are restored later in getListData, after the views exist.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Posting defers the button update until the current main-thread work ends. getUserVisibleHint
     * is read when the runnable runs, not taken from the argument.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override public void run() {
                    if (communicator != null) {
                        communicator.showFab(getUserVisibleHint(), isFabVisible);
                    }
                }
            });
        }
    }

    /**
     * The process, round filters and total count are always saved. The rows and their paging state
     * are saved only when rows exist, so an empty list restores as null and getListData fetches
     * again.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(ROUND_DETAILS_LIST, roundDetails);
        outState.putInt(TOTAL_CANDIDATE_COUNT, totalCandidateCount);
        outState.putParcelable(PROCESS_DETAILS, process);

        if (candidateContactModels != null && !candidateContactModels.isEmpty()) {
            outState.putParcelableArrayList(CANDIDATE_CONTACT_MODEL_LIST, candidateContactModels);
            outState.putInt(FILTERED_CANDIDATE_COUNT, filteredCandidateCount);
            outState.putInt(OFFSET, offset);
            outState.putBoolean(MORE_POSTS_AVAILABLE, hasMorePosts);
            outState.putBoolean(FAB_VISIBILITY, isFabVisible);
        }

    }

    /**
     * init must run before getListData, which uses the views, the store list and the event that
     * init sets up.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_candidate, container, false);
        init();
        getListData();
        return rootView;
    }

    private void init() {
        event = getArguments().getParcelable("event");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frag_candidate_listview);
        finalStatusSpinner = (Spinner) rootView.findViewById(R.id.spinner_filter_final_status);
        progressBarContainer = rootView.findViewById(R.id.frag_candidate_progress_bar);
        errorView = (ErrorView) rootView.findViewById(R.id.frag_candidate_error_view);
        viewContainer = rootView.findViewById(R.id.frag_candidate_view_container);
        filteredCandidateCountTxt = (TextView) rootView.findViewById(R.id.filtered_candidates_count);
        candSelectedTxt = (TextView) rootView.findViewById(R.id.tv_selected_candidates);
        // The selected-count label starts at 0.
        candSelectedTxt.setText(String.format(getActivity().getString(R.string.candidate_frag_selected_candidate_txt),0));
        // Fresh store list; getListData replaces it when rows are restored.
        candidateDataStoreList = new ArrayList<>();
        noCandFoundTxt = (TextView) rootView.findViewById(R.id.tv_no_candidate_found);
        LinearLayout selectAllCandContainer = (LinearLayout) rootView.findViewById(R.id.select_all_cand_container);
        CardView finalStatusSpinnerContainer = (CardView) rootView.findViewById(R.id.final_status_spinner_container);

        TextView titleCandidateCount = (TextView) rootView.findViewById(R.id.tv_title_candidate_count);

        // Only the supervisor dashboard gets the floating-button callbacks. For any other host
        // communicator stays null, so every button call below is skipped, and the status spinner
        // and select-all row are hidden.
        if(getActivity() instanceof SupervisorDashboard){
            communicator = (FabCommunicator) getActivity();

        }else
        {
            titleCandidateCount.setText("Interviewed Candidates");
            finalStatusSpinnerContainer.setVisibility(View.GONE);
            selectAllCandContainer.setVisibility(View.GONE);
        }
        // The button stays hidden until the first load ends and hideProgressBar shows it.
        isFabVisible = false;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Maps each status label to the code sent with the status save: rejected 1, selected 2, on
        // hold 3.
        final HashMap<String,Integer> statusMap = new HashMap<>();
        statusMap.put(Constant.REJECTED,1);
        statusMap.put(Constant.SELECTED,2);
        statusMap.put(Constant.ON_HOLD,3);

        // The hint string is added last, at index 3, after the three real statuses.
        ArrayList<String> statusStrings = new ArrayList<>(4);
        statusStrings.add(Constant.REJECTED);
        statusStrings.add(Constant.SELECTED);
        statusStrings.add(Constant.ON_HOLD);
        statusStrings.add(getResources().getString(R.string.final_status_spinner_head));



        FinalStatusSpinnerAdapter finalStatusAdapter = new FinalStatusSpinnerAdapter(getActivity(),statusStrings);
        finalStatusSpinner.setAdapter(finalStatusAdapter);
        // Starts on the hint position reported by the adapter's count; the same call resets the
        // spinner after each status change.
        finalStatusSpinner.setSelection(finalStatusAdapter.getCount()); //display hint
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
        // Checking select-all drops any rows checked one by one and reports filteredCandidateCount
        // as selected; unchecking reports 0.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (candidateContactAdapter != null){
                    if(isChecked) {
                        // first we need to change the adapter:--
                        if(candidateContactAdapter.getMultiSelectCandidateList().size() > 0 ){
                            // Clear the previous selection
                            candidateContactAdapter.getMultiSelectCandidateList().clear();
                            // The adapter rows are replaced with a fresh copy of every stored row.
                            candidateContactAdapter.removeAll();
                            candidateContactAdapter.notifyDataSetChanged();

                            if (candidateContactAdapter == null) {
                                setupListView(candidateDataStoreList);
                            } else {
                                candidateContactAdapter.setCandidateContacts(initDummyCandidateList(candidateDataStoreList));
                            }
                            // offset follows the number of rows now in the adapter.
                            candidateContactModels = candidateContactAdapter.getItemList();
                            offset = candidateContactModels.size();

                            // Same end-of-list test as after a page load: 12 rows with LIMIT 15,
                            // or offset 30 of 30 filtered, stops paging.
                            if (candidateContactModels.size() < LIMIT || offset >= filteredCandidateCount) {
                                hasMorePosts = false;
                                searchQueryString = null;
                            }
                        }

                        // Reports every filtered candidate, not only loaded rows: with 15 rows
                        // shown of 40 filtered, the label shows 40.
                        onCandidateSelectionChange(filteredCandidateCount);

                    }else {
                        onCandidateSelectionChange(0);
                    }


                }

            }
        });

        finalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the guard is false the event only arms it; the hint selection made in init
                // is handled this way.
                if (initiateStatusAdapter) {
                    // Candidate final status change
                    // Step 1: Open Candidate Selection List Fragment/Intent to check whether
                    // a TAG should be provided Candidate or not
                    // Step 1.1: Check the spinner value to check who's selected :Reject, Hold or Selected
                    if(candidateContactAdapter != null){

                       // checking the if any Candidate has been selected or not:-
                        if(!selectAllBox.isChecked() && (candidateContactAdapter.getMultiSelectCandidateList() == null || candidateContactAdapter.getMultiSelectCandidateList().size() <= 0)){
                            finalStatusSpinner.setSelection(finalStatusSpinner.getAdapter().getCount());
                            initiateStatusAdapter = false;
                            String msg = "Please select atleast 1 candidate & try again.";
                            String positiveBtnText = "OK";
                            DialogUtil.getSingleButtonCancelableDialog(getActivity(), "", msg, positiveBtnText, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                        }else {
                            // The chosen label, looked up in statusMap for its numeric code.
                            final String selectedStatus = String.valueOf(parent.getAdapter().getItem(position));
                            spinnerFinalStatus =  String.valueOf(statusMap.get(selectedStatus));


                            // With select-all checked no ids are sent; the filters and dates go
                            // along in the upload call.
                            if(selectAllBox.isChecked()){
                                candidatePubIds = "";
                            }
                            else {
                                // Joins the ids with commas and no trailing comma: a, b, c becomes
                                // "a,b,c".
                                Iterator<String> itr = candidateContactAdapter.getMultiSelectCandidateList().iterator();
                                StringBuilder candidates = new StringBuilder();

                                while (itr.hasNext()){
                                    candidates.append(itr.next());
                                    if(itr.hasNext()) {
                                        candidates.append(",");
                                    }
                                }

                                candidatePubIds = candidates.toString();

                            }


                            // A non-reject status with known tags opens the tag picker; a reject,
                            // or a null tag list, goes straight to the signature dialog.
                            if (candidateDataStoreList.size() > 0) {
                                if ( ! selectedStatus.equalsIgnoreCase(Constant.REJECTED) && tagsList != null) {
                                    final TagsListingFragment tagListingFragment =
                                            TagsListingFragment.newInstance(process != null && process.isSequential(),
                                                    tagsList, false, "", true);

                                    tagListingFragment.show(getActivity().getSupportFragmentManager(),
                                            TagsListingFragment.TAG_LIST_FRAGMENT_TAG);
                                } else {
                                    openSignatureDialog();
                                }
                            } else {
                                Toast.makeText(getContext(), "No Candidate Found", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                } else {
                    initiateStatusAdapter = true;
                }

            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The dialog is shown under "SIGNATURE_FRAGMENT_TAG", the tag finalStatusRequestComplete looks
     * up to dismiss it; onFragmentInteraction handles the signature submit and cancel actions.
     */
    private void openSignatureDialog() {
        SignatureDialog dialog = SignatureDialog.newInstance(
                process != null && process.isSequential(),
                "");
        dialog.show(getActivity().getSupportFragmentManager(),
                "SIGNATURE_FRAGMENT_TAG");
    }


    /**
     * Parses the event's scheduled start and end as "yyyy-MM-dd HH:mm:ss", formats their days as
     * FILTER_DATE_FORMAT_MDY, then converts them to FILTER_DATE_FORMAT_DMY into initFromDate and
     * initToDate.
     */
    private void getInitDate() {

        Date  scheduleDate = null,scheduleEndDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            scheduleDate = sdf.parse(event.getScheduledDate());
            scheduleEndDate = sdf.parse(event.getScheduledEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = getCalendarInstance(scheduleDate);
        String date = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US).format(cal.getTime());


        Calendar calEnd = getCalendarInstance(scheduleEndDate);
        String endDate = new SimpleDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Locale.US).format(calEnd.getTime());


        initFromDate = DateUtil.changeDateFormat(Constant.FILTER_DATE_FORMAT_MDY,Constant.FILTER_DATE_FORMAT_DMY,date,Locale.US);
        initToDate = DateUtil.changeDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Constant.FILTER_DATE_FORMAT_DMY,endDate,Locale.US);


    }

    /**
     * Returns a calendar at the given moment. The three-field set leaves hour, minute and second
     * as they were, and callers format only the day part.
     */
    private Calendar getCalendarInstance(Date date) {
        Calendar cal= Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(year, month, day);
        return cal;
    }


    /**
     * Restored rows are shown at once; otherwise a network fetch starts, with the progress bar
     * shown.
     */
    private void getListData() {
        if (savedInstanceState != null) {
            candidateContactModels = savedInstanceState.getParcelableArrayList(CANDIDATE_CONTACT_MODEL_LIST);
            hasMorePosts = savedInstanceState.getBoolean(MORE_POSTS_AVAILABLE, true);
            offset = savedInstanceState.getInt(OFFSET, 0);
            // The total defaults to -1 when the key is missing.
            totalCandidateCount = savedInstanceState.getInt(TOTAL_CANDIDATE_COUNT, -1);
            filteredCandidateCount = savedInstanceState.getInt(FILTERED_CANDIDATE_COUNT, 0);
            // The label shows the bare filtered count here; after a load it uses the
            // filtered-of-total format.
            filteredCandidateCountTxt.setText(String.valueOf(filteredCandidateCount));
            roundDetails = savedInstanceState.getParcelableArrayList(ROUND_DETAILS_LIST);

            isFabVisible = savedInstanceState.getBoolean(FAB_VISIBILITY);
            process = savedInstanceState.getParcelable(PROCESS_DETAILS);
        }

        // Nothing restored. Without round details the process is fetched first and its callback
        // requests candidates; with restored round details the filters are rebuilt and candidates
        // are requested directly.
        if (candidateContactModels == null) {
            candidateContactModels = new ArrayList<>();
            hasMorePosts = true;
            showProgressBar();
            if (roundDetails == null) {
                selectedFilters = new HashMap<>();
                getEventRoundsFilterData();

            } else {
                selectedFilters = parseFilterData();
                getEventCandidateList(null);
            }
        } else {
            // Builds the adapter from the restored rows; process must already be restored, since
            // setupListView reads isSequential.
            setupListView(candidateContactModels);
            // The restored rows seed the store, so the next page is added after them.
            candidateDataStoreList = initDummyCandidateList(candidateContactModels);
            // Listeners are attached here because hideProgressBar, which also attaches them, is
            // not reached on this path.
            setupListeners();
        }
    }

    private void getEventRoundsFilterData() {
        if (event != null) {
            // Offline, the error view replaces the list and no request is sent.
            if (!CampUtil.isInternetConnected(getActivity())) {
                hideProgressBar();
                errorView.show(getString(R.string.no_internet), ErrorViewType.NoNetwork);
                viewContainer.setVisibility(View.GONE);
            } else {
                errorView.hide();
                viewContainer.setVisibility(View.VISIBLE);
                // The reply goes to processDetailsRequestObject, which then asks for the first
                // page.
                ApiHandler.getProcessDetails(getActivity(), event.getProcessId(), null,
                        processDetailsRequestObject);
            }
        }
    }


    /**
     * Cancels any pending list request so only the latest reply applies, then asks for LIMIT rows
     * from offset with the filter dates, finalStatus, selectedFilters and the search query.
     */
    private void getEventCandidateList(String searchQuery) {
        if (event != null) {
            errorView.hide();
            viewContainer.setVisibility(View.VISIBLE);
            if (candidateContactListRequest != null) {
                candidateContactListRequest.cancel();
            }



            candidateContactListRequest = ApiHandler
                    .getEventCandidateList(getActivity(), event.getEventId(), offset, LIMIT,startDate,endDate,finalStatus,selectedFilters,
                            searchQuery, getActivity(), eventCandidateListRequest);
        }
    }

    private void setupListeners() {
        // Runs after every load, so the listener of the previous load is dropped first.
        recyclerView.clearOnScrollListeners();
        // At the bottom of the list a null row is added as the loading footer, the list scrolls to
        // it, and the next page is requested with the current search query.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list can't move further down; isLoading
                // keeps a second request from starting before the first returns.
                if (!recyclerView.canScrollVertically(1) && hasMorePosts && !isLoading) {
                    isLoading = true;
                    candidateContactAdapter.add(null);
                    recyclerView.scrollToPosition(candidateContactAdapter.getItemCount() - 1);
                    getEventCandidateList(searchQueryString);
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down hides the floating button and scrolling up shows it; dy 0 changes
                // nothing.
                if (dy > 0) {
                    if (communicator != null) {
                        communicator.hideFab();
                        isFabVisible = false;
                    }
                } else if (dy < 0) {
                    if (communicator != null) {
                        isFabVisible = true;
                        communicator.showFab(getUserVisibleHint(), isFabVisible);
                    }
                }
            }
        });


        // The floating button opens the filter screen, but not while a page is loading.
        if(communicator!= null) {

            communicator.setupFabClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Select-all is cleared before the filter screen opens.
                    if(selectAllBox.isChecked()) {
                        selectAllBox.setChecked(false);
                    }
                    if (!isLoading) {
                        Intent mIntent = new Intent(getActivity(), RoundSelectionFilterActivity.class);

                        // An empty string is sent when no final-status filter has been chosen yet.
                        if(finalStatus == null){
                            mIntent.putExtra(Constant.EXTRA_FINAL_STATUS_STRING , "");
                        }else {
                            mIntent.putExtra(Constant.EXTRA_FINAL_STATUS_STRING , finalStatus);
                        }

                        mIntent.putExtra(Constant.EVENT,event);

                        mIntent.putExtra(Constant.FILTER_DATA, roundDetails);
                        startActivityForResult(mIntent, REQUEST_CODE_CONSTANT_FILTER_ACTIVITY);
                    }
                }
            });


        }
    }

    /**
     * Each call builds a new adapter and sets it on the list in place of the old one. process must
     * be set, since isSequential is read.
     */
    private void setupListView(ArrayList<CandidateContact> candidateContactModel) {
        candidateContactAdapter =
                new CandidateContactAdapter(getActivity(), candidateContactModel, this, this,
                        event.getInterviewFeedbackVisibility(), process.isSequential());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(candidateContactAdapter);
    }


    /**
     * Only RESULT_OK results are handled; cancelled screens change nothing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CONSTANT_FILTER_ACTIVITY) {
                Bundle bundle = data.getExtras();
                // The process is taken from the result only when the fragment doesn't already have
                // it.
                if (process == null) {
                    process = bundle.getParcelable(Constant.PROCESS_DATA);
                }
                String startDateString = bundle.getString(Constant.FILTER_START_DATE);
                String endDateString = bundle.getString(Constant.FILTER_END_DATE);


                // The raw MDY strings are stored on the event, and the DMY forms are kept for
                // requests.
                event.setFilteredFromDate(startDateString);
                event.setFilteredToDate(endDateString);
                startDate = DateUtil.changeDateFormat(Constant.FILTER_DATE_FORMAT_MDY,Constant.FILTER_DATE_FORMAT_DMY,startDateString,Locale.US);
                endDate = DateUtil.changeDateFormat(Constant.FILTER_DATE_FORMAT_MDY, Constant.FILTER_DATE_FORMAT_DMY,endDateString,Locale.US);

                roundDetails = bundle.getParcelableArrayList(Constant.FILTER_DATA);
                selectedFilters = parseFilterData();

                finalStatus = bundle.getString(Constant.EXTRA_FINAL_STATUS_STRING);

                // The old rows are dropped and the list reloads from offset 0 with the new
                // filters.
                candidateDataStoreList.clear();
                loadFreshCandidateList(null);

            } else if (requestCode == REQUEST_CODE_CONSTANT_INTERVIEW_ACTIVITY) {
                // Applies the interview screen's changes to the row at the returned position
                // without refetching.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int selectedCandidatePosition = extras.getInt(InterviewActivity.EXTRA_CANDIDATE_POSITION);


                    String status = extras.getString("finalStatus");
                    CandidateContact candidateContact = candidateContactAdapter.getItemList().get(selectedCandidatePosition);

                    if(status != null)
                    {
                        candidateContact.setFinalStatus(status);

                    }
                    ArrayList<RoundScore> updateRoundCardList =
                            extras.getParcelableArrayList(InterviewActivity.EXTRA_ROUND_INFO);

                    if (updateRoundCardList != null && updateRoundCardList.size() > 0) {
                        for (RoundScore updateCard : updateRoundCardList) {
                            // Rounds are matched by id, with the row's string id parsed to int;
                            // the first match takes the new marks and result status and the loop
                            // breaks.
                            for (RoundWiseStatus card : candidateContact.getRoundWiseStatusArrayList()) {
                                if (updateCard.getProcessRoundId() ==
                                        Integer.parseInt(card.getProcessRoundId())) {
                                    card.setObtainedMarks(
                                            String.valueOf(updateCard.getTotalMarks()));
                                    card.setResultStatus(String.valueOf(updateCard.getResultStatus()));
                                    break;
                                }
                            }
                        }
                    }

                    // The list redraws when a status came back or a round list was present.
                    if (status!= null || updateRoundCardList!= null) {
                        candidateContactAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Resets all paging state and requests page one; called after a filter result and by
     * sendTimedRequest.
     */
    public void loadFreshCandidateList(String query) {
        // all data should be reinitialised
        candidateContactModels = new ArrayList<>();
        candidateDataStoreList.clear();
        offset = 0;
        hasMorePosts = true;
        // A page still loading is cancelled below and its loading row goes with the old rows.
        isLoading = false;
        // Only while the screen is visible; otherwise the state is reset but nothing is fetched.
        if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
            if (candidateContactAdapter != null) {
                candidateContactAdapter.removeAll();
            }
            if (!CampUtil.isInternetConnected(getActivity())) {
                hideProgressBar();
                // Offline, the error view is shown and the list container hidden.
                errorView.show(getString(R.string.no_internet), ErrorViewType.SomethingWentWrong);
                viewContainer.setVisibility(View.GONE);
            } else {
                searchQueryString = query;
                getEventCandidateList(query);
                showProgressBar();
            }
        }
    }

    /**
     * Fills the candidate's round scores from the process, then opens InterviewActivity for a
     * result.
     */
    private void showCandidateDetails(Process process,Candidate candidate) {

        // Scores are initialised for the group discussion rounds first, then for the interview
        // rounds.
        candidate.initialiseRoundScore(process.getGroupDiscussionRoundList());
        candidate.initialiseRoundScore(process.getInterviewRoundList());

        Intent intent = new Intent(getActivity(), InterviewActivity.class);

        intent.putExtra(InterviewActivity.EXTRA_CANDIDATE_POSITION, candidatePosition);
        intent.putExtra(InterviewActivity.EXTRA_CANDIDATE, candidate);
        intent.putExtra(InterviewActivity.EXTRA_EVENT, event);
        intent.putExtra(InterviewActivity.EXTRA_PROCESS, process);


        // Scenario to check whether Supervisor or Interviewer is opening the Interview Activity

        if(getActivity() instanceof SupervisorDashboard){
            intent.putExtra(InterviewActivity.EXTRA_IS_SUPERVISOR, true);
        }
        else {
            // Interviewer Candidate List is open
            intent.putExtra("EXTRA_IS_INTERVIEWER_CANDIDATE_LIST" , true);
            intent.putExtra(InterviewActivity.EXTRA_IS_SUPERVISOR, false);

        }



        intent.putExtra(InterviewActivity.EXTRA_ROUND_INFO, (ArrayList) process.getInterviewRoundList());
        // feedbackFormData is null when no form was found or its request failed.
        intent.putExtra(InterviewActivity.EXTRA_FEEDBACK_FORM_DATA, feedbackFormData);
        startActivityForResult(intent, REQUEST_CODE_CONSTANT_INTERVIEW_ACTIVITY);
    }

    /**
     * Keeps only rounds with a non-empty selection: round A "x" and round B "" give {A=x}.
     * roundDetails must be non-null.
     */
    private HashMap<String, String> parseFilterData() {
        HashMap<String, String> filter = new HashMap<>();
        for (int i = 0; i < roundDetails.size(); i++) {
            if (!roundDetails.get(i).getFilterSelection().isEmpty()) {
                filter.put(roundDetails.get(i).getRoundId(),
                        roundDetails.get(i).getFilterSelection());
            }
        }
        return filter;
    }

    /**
     * Acts only when the bar is hidden, so repeated calls do nothing; it hides the list and the
     * floating button.
     */
    private void showProgressBar() {
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.GONE) {
            progressBarContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            isFabVisible = false;
            if (communicator != null) {
                communicator.hideFab();
            }
        }
    }

    /**
     * Acts only when the bar is showing; besides showing the list and button, it reattaches the
     * scroll and button listeners after each load.
     */
    private void hideProgressBar() {
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.VISIBLE) {
            progressBarContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            isFabVisible = true;
            if (communicator != null) {
                communicator.showFab(getUserVisibleHint(), isFabVisible);
            }
            setupListeners();
        }
    }

    /**
     * Row clicks are detached while the dialog shows, so another tap can't start a second detail
     * request.
     */
    private void showProgressDialog() {
        candidateContactAdapter.setViewClickListener(null);
        if (!getActivity().isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.common_loading));
                progressDialog.show();
            }
        }
    }

    /**
     * Row clicks are reattached even when the activity is finishing.
     */
    private void hideProgressDialog() {
        if (!getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        candidateContactAdapter.setViewClickListener(this);
    }

    /**
     * Fetches the full candidate record; the reply in candidateDetailsRequest opens the interview
     * screen.
     */
    @Override public void onItemClick(View v, CandidateContact item, int position) {
        if (!CampUtil.isInternetConnected(getActivity())) {
            UserToast.show(getActivity(), R.string.no_internet);
        } else {
            candidatePosition = position;
            // Select-all is cleared before leaving the list.
            selectAllBox.setChecked(false);
            showProgressDialog();
            ApiHandler.getCandidateDetail(getActivity(), item.getCandidateEmailId(),
                    event.getEventId(),1, null,
                    candidateDetailsRequest);
        }
    }

    /**
     * Updates the selected-count label; the adapter calls this as rows are checked.
     */
    @Override public void onCandidateSelectionChange(int selectedCount) {

        // If select-all was checked, unchecking it runs its listener first, which writes 0; the
        // line below then writes selectedCount.
        if(candidateContactAdapter.getMultiSelectCandidateList().size() > 0){
            // Uncheck the Select All Box
            selectAllBox.setChecked(false);
        }

        candSelectedTxt.setText(String.format(getString(R.string.candidate_frag_selected_candidate_txt),selectedCount));
    }


    /**
     * After a status save the signature dialog is closed, the spinner and selections are reset,
     * and page one is reloaded.
     */
    RequestComplete finalStatusRequestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject object) {
            // Step 3 with Success : Dimiss Signature
            ((SignatureDialog) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("SIGNATURE_FRAGMENT_TAG"))
                    .getDialog()
                    .dismiss();

            // Reset Spinner and its Adapter
            finalStatusSpinner.setSelection(finalStatusSpinner.getAdapter().getCount());
            // Cleared so the hint reset above doesn't start another status change.
            initiateStatusAdapter = false;
            onCandidateSelectionChange(0);

            candidateContactAdapter.getMultiSelectCandidateList().clear();
            candidateDataStoreList.clear();
            Toast.makeText(getActivity(),getString(R.string.msg_final_status_changed),Toast.LENGTH_LONG).show();

            // The reload starts from offset 0 with the event's own days in initFromDate and
            // initToDate.
            offset = 0;
            ApiHandler.getEventCandidateList(
                    getActivity(), event.getEventId(), offset, LIMIT,initFromDate,initToDate,finalStatus,selectedFilters,
                    null, getActivity(), eventCandidateListRequest);

            // Delete and refresh this stuff here again:-
            candidateContactAdapter.removeAll();
            // Once the reply arrives the store is empty and the adapter exists, so the new page
            // becomes the whole list.
            candidateContactAdapter.notifyDataSetChanged();


        }

        // On failure the selection and spinner are reset, and the list is fetched again from the
        // current offset.
        @Override
        public void requestFailed(ResponseObject object) {
            // revert your changes
            onCandidateSelectionChange(0);
            // The store is not cleared here, so the reply's rows are appended to it and the
            // adapter is refilled from the whole store.
            candidateContactAdapter.getMultiSelectCandidateList().clear();
            // Reset Spinner and its Adapter
            finalStatusSpinner.setSelection(finalStatusSpinner.getAdapter().getCount());
            initiateStatusAdapter = false;

            Toast.makeText(getActivity(),"Failure",Toast.LENGTH_LONG).show();

            ApiHandler.getEventCandidateList(
                    getActivity(), event.getEventId(), offset, LIMIT,initFromDate,initToDate,finalStatus,selectedFilters,
                    null, getActivity(), eventCandidateListRequest);

            // Delete and refresh this stuff here again:-
            candidateContactAdapter.removeAll();
            candidateContactAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Parses the feedback form later passed to InterviewActivity; a failure is only logged, so the
     * form stays null.
     */
    private RequestComplete registrationFormRequestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject object) {
            feedbackFormData = FeedbackFormData.parse(((JSONObject) object.getData()));
        }

        @Override
        public void requestFailed(ResponseObject object) {
            AMLog.d(" requestFailed() called with: object = ["+object+"]");
        }
    };

    /**
     * Handles every page reply: the first page, scroll pages, reloads after a filter or search,
     * and reloads after a status change.
     */
    private RequestComplete eventCandidateListRequest = new RequestComplete() {
        @Override public void requestSuccess(ResponseObject object) {
            // Each reply clears select-all, so a new page never counts as already selected.
            selectAllBox.setChecked(false);


            ArrayList<CandidateContact> candidateContactModel =
                    CandidateContact.parseCandidateContact(((JSONObject) object.getData()));
            // The tag list is replaced on every reply.
            tagsList = Candidate.parseTagsList(((JSONObject) object.getData()).optJSONArray(TAGS));

            // Only for the first reply after creation, when no adapter exists, is the store seeded
            // with a copy; the rows themselves then build the adapter below.
            if(candidateDataStoreList.size()== 0 && candidateContactAdapter == null){
                candidateDataStoreList = initDummyCandidateList(candidateContactModel); // This method over here deep copies the arraylist
            }

            totalCandidateCount = CandidateContact.parseTotalItemsCount(((JSONObject) object.getData()));
            filteredCandidateCount =
                    CandidateContact.parseFilteredItemsCount(((JSONObject) object.getData()));


            // With no matches the empty-state text shows and the floating button is shown so
            // filters can still be changed.
            if(filteredCandidateCount == 0){
                noCandFoundTxt.setVisibility(View.VISIBLE);
                isFabVisible = true;
                if (communicator != null) {
                    communicator.showFab(getUserVisibleHint(), isFabVisible);
                }
            }
            else {
                noCandFoundTxt.setVisibility(View.GONE);
            }

            // Counts and tags above are stored even when the screen is gone; the views are touched
            // only while it is visible.
            if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {

                hideProgressBar();

                // Removes the null loading row added by the scroll listener.
                if(isLoading) {
                    candidateContactAdapter.remove(candidateContactAdapter.getItemCount() - 1);
                    isLoading = false;
                }

                if (candidateContactAdapter == null) {
                    setupListView(candidateContactModel);
                } else {
                    // Later pages are appended to the store, and the adapter gets a fresh copy of
                    // the whole store.
                    for (CandidateContact model : candidateContactModel) {
                        candidateDataStoreList.add(model);
                    }

                    // Set to true here and recomputed from this reply below.
                    hasMorePosts = true;

                    candidateContactAdapter.setCandidateContacts(initDummyCandidateList(candidateDataStoreList));
                    candidateContactAdapter.notifyDataSetChanged();
                }

                candidateContactModels = candidateContactAdapter.getItemList();
                // offset counts every row shown, so the next page starts after them.
                offset = candidateContactModels.size();
                filteredCandidateCountTxt.setText(String.format(getActivity().getString(
                        R.string.candidate_filtered_count), filteredCandidateCount, totalCandidateCount));
                // A short page or a full count ends paging and clears the search query: 15 rows
                // with offset 15 of 40 continue; offset 30 of 30 stops.
                if (candidateContactModel.size() < LIMIT || offset >= filteredCandidateCount) {
                    hasMorePosts = false;
                    searchQueryString = null;
                }
            }
        }

        @Override public void requestFailed(ResponseObject object) {
            AMLog.d(object.toString());
            // The loading footer is removed even when the screen is not visible.
            if (isLoading) {
                candidateContactAdapter.remove(candidateContactAdapter.getItemCount() - 1);
                isLoading = false;
            }

            if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                // The error view shows only when no rows exist; otherwise the rows already loaded
                // stay on screen.
                if (candidateContactModels == null || candidateContactModels.isEmpty()) {
                    filteredCandidateCountTxt.setText(String.valueOf(0));
                    errorView.show(object.getMessage(), ErrorViewType.SomethingWentWrong);
                    viewContainer.setVisibility(View.GONE);
                }
                hideProgressBar();
            }
        }
    };

    /**
     * Reply to the process-details request; it sets up the process, its feedback form and round
     * filters, then starts the candidate list.
     */
    private RequestComplete processDetailsRequestObject = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject object) {
            process = Process.parseResponse(((JSONObject) object.getData()));


            // Must follow the parse above, since it reads process.isSequential.
            manageConditionalUI();

            // Feedback Form Data
            List<Round>  roundData = process.getFeedBackFormRounds();

            // The form id comes from the first feedback round's meta info, and the form is
            // requested only when one is present.
            if (roundData.size() != 0) {
              if ( roundData.get(0).getMetaInfo() != null){
                  String formId = process.getFeedBackFormRounds().get(0).getMetaInfo().getFormId();
                  if(formId != null) {
                      ApiHandler.getRegistrationFormDetails(formId, getActivity(),
                              getActivity(), registrationFormRequestComplete);
                  }
              }
            }



            // Round filters come from the same response and are reused by the filter screen and
            // parseFilterData.
            roundDetails = Process.parseRoundDetails(((JSONObject) object.getData()));
            if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                if (!CampUtil.isInternetConnected(getActivity())) {
                    hideProgressBar();
                    errorView.show(getString(R.string.no_internet), ErrorViewType.SomethingWentWrong);
                    viewContainer.setVisibility(View.GONE);
                } else {
                    // With round details now set, the first page is requested.
                    getEventCandidateList(null);
                    showProgressBar();
                }
            }
        }

        @Override
        public void requestFailed(ResponseObject object) {
            AMLog.i(object.toString());
            if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                // A failure here shows the error view, since no candidate request is made.
                errorView.show(object.getMessage(), ErrorViewType.SomethingWentWrong);
                viewContainer.setVisibility(View.GONE);
                hideProgressBar();
            }
        }
    };
    /**
     * Reply to a row click: on success it opens the interview screen, and either way it dismisses
     * the progress dialog.
     */
    private RequestComplete candidateDetailsRequest = new RequestComplete() {
        @Override public void requestSuccess(ResponseObject object) {

            Candidate candidate = Candidate.parseResponse(((JSONObject) object.getData()));

            // The process fetched earlier is needed here for its round lists.
            showCandidateDetails(process,candidate);
            hideProgressDialog();
        }

        @Override public void requestFailed(ResponseObject object) {
            UserToast.show(getActivity(), object.getMessage());
            hideProgressDialog();
        }
    };

    /**
     * Debounces search: each call cancels the pending reload, so only a query left unchanged for
     * TIMER_DELAY ms reloads the list.
     */
    public void sendTimedRequest(final String query) {

        if (timer != null) {
            timer.cancel();
            timer.purge();
        } else {
            // With no timer yet, an empty query does nothing. After the first search, an empty
            // query reloads the list unfiltered.
            if (query.isEmpty()) {
                return;
            }
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override public void run() {
                // Timer tasks run on a background thread; the reload touches views, so it is moved
                // to the UI thread. Once the screen is gone there is nothing to reload.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Reloads only while the fragment is the user-visible page.
                        if (getUserVisibleHint()) {
                            if (!query.isEmpty()) {
                                loadFreshCandidateList(query);
                            } else {
                                loadFreshCandidateList(null);
                            }
                        }
                    }
                });
            }
        };

        timer.schedule(task, TIMER_DELAY);
    }

    /**
     * Writes the object into a pooled Parcel, rewinds to position 0 and reads back a new instance.
     * The parcel is recycled in finally, even when reading throws.
     */
    private Parcelable immediateDeepCopy(Parcelable original, ClassLoader classLoader) {
        Parcel parcelOriginal = null;
        try {
            parcelOriginal = Parcel.obtain();
            parcelOriginal.writeParcelable(original, 0);
            parcelOriginal.setDataPosition(0);
            return parcelOriginal.readParcelable(classLoader);
        } finally {
            if (parcelOriginal != null) {
                parcelOriginal.recycle();
            }
        }
    }



    /**
     * Handles the signature dialog's result: a submit uploads the signature and then saves the
     * status, and a cancel resets the spinner.
     */
    @Override
    public void onFragmentInteraction(Intent intent) {
        if (intent.getAction().equals("ACTION_SIGNATURE_SUBMIT")) {
            ((CampBaseActivity) getActivity()).showProgress(getString(R.string.uploading_signature));
            String dataUriString = intent.getStringExtra("EXTRA_SIGNATURE");
            String name = intent.getStringExtra("EXTRA_NAME");
            // The tag chosen for the candidates, sent with the status save.
            tagSelectedForCandidate = intent.getStringExtra("EXTRA_CANDIDATE_TAG");


            // Any filter date left null is replaced by the event's own day: with only endDate set,
            // initFromDate and endDate are sent.
            if(startDate== null && endDate != null){
                getInitDate();
                hitUploadDocumentApi(name,dataUriString,initFromDate,endDate);
            }else if(endDate== null && startDate != null) {
                getInitDate();
                hitUploadDocumentApi(name, dataUriString, startDate, initToDate);
            }else if(startDate != null && endDate != null){
                hitUploadDocumentApi(name,dataUriString,startDate,endDate);
            }else {
                // No change made in Date
                getInitDate();
                hitUploadDocumentApi(name,dataUriString,initFromDate,initToDate);
            }



        } else if (intent.getAction().equals("ACTION_SIGNATURE_DIALOG_CANCEL")) {
            // The guard is cleared before the reset, so the hint selection it causes is ignored.
            initiateStatusAdapter = false;
            finalStatusSpinner.setSelection(finalStatusSpinner.getAdapter().getCount());
        }
    }

    /**
     * Uploads the signature for the chosen candidates. Success chains to saveCandidateFinalStatus
     * with the same ids, filters and dates plus the tag and status code, and that reply goes to
     * finalStatusRequestComplete.
     */
    private void hitUploadDocumentApi(String name,String dataUriString,String startDate,String endDate) {
        ApiHandler.uploadCandidateDocument(getActivity(), event.getEventId(), candidatePubIds, 0,
                dataUriString, name, this,selectedFilters,startDate,endDate, new RequestComplete() {
                    @Override public void requestSuccess(ResponseObject object) {

                        ((CampBaseActivity) getActivity()).hideProgress();
                        // Step 2 with Success :
                        ApiHandler.saveCandidateFinalStatus(getActivity(), event.getEventId(),
                                tagSelectedForCandidate, spinnerFinalStatus, candidatePubIds,startDate,endDate,selectedFilters,
                                this, finalStatusRequestComplete);
                    }

                    // The spinner is not reset here, so with the guard cleared its next selection
                    // event only re-arms it.
                    @Override public void requestFailed(ResponseObject object) {
                        ((CampBaseActivity) getActivity()).hideProgress();

                        initiateStatusAdapter = false;

                        Toast.makeText(getActivity(),"Upload Failed! Retry",Toast.LENGTH_LONG).show();
                    }

                });
    }


}
