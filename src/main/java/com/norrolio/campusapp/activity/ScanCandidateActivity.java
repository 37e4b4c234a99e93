/*
 * Lets a campus event recruiter identify candidates by scanning a QR code or typing an email or
 * phone number, then looks each one up on the server. Depending on the process type, it either
 * hands a single candidate to InterviewActivity or builds a candidate list for a group discussion.
 * A revisited group discussion instead sends the newly added candidates to the server and returns
 * the full list as the activity result. Setup runs in a fixed order: onCreate reads the extras,
 * builds widgets for the process type, and sets up the camera once permission allows. A scan fills
 * the search field; a lookup pauses scanning and the preview until a callback resumes them.
 * onStart measures the overlay position that QR corner points must lie above.
 */
package com.norrolio.campusapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.candidateListAdapter.ScanScreenCandidateAdapter;
import com.norrolio.campusapp.dialog.DialogUtil;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.DateUtil;
import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCandidateActivity extends CampBaseActivity {


    /**
     * Values of EXTRA_PROCESS_TYPE. fetchExtra rejects a missing value (-1), and initWidget, the
     * proceed button and back handling each branch on these three.
     */
    public static final int PROCESS_TYPE_INTERVIEW = 3;
    public static final int PROCESS_TYPE_GD = 4;

    /**
     * In this mode the screen opens with the candidate list passed in EXTRA_CANDIDATE_LIST, and
     * more candidates can be added to it or removed from it before continuing.
     */
    public static final int PROCESS_TYPE_GD_REVISITED = 5;

    /**
     * Keys read by fetchExtra. EXTRA_CANDIDATE_LIST, EXTRA_ROUND_INFO, EXTRA_EVENT and
     * EXTRA_CONTACT_PERSON are also reused as keys when starting GroupDiscussionActivity and in
     * the result intent.
     */
    public static final String EXTRA_PROCESS_TYPE = "processTypeExtra";
    public static final String EXTRA_EVENT = "eventExtra";
    public static final String EXTRA_ROUND_INFO = "roundInfoExtra";
    public static final String EXRA_FEEDBACK_FORM_ID = "EXRA_FEEDBACK_FORM_ID";
    public static final String EXTRA_CANDIDATE_LIST = "candidateListExtra";
    public static final String EXTRA_ROUND_INFO_LIST = "roundInfoListExtra";
    public static final String EXTRA_CONTACT_PERSON = "contactPersonExtra";
    public static final String EXTRA_PROCESS = "processExtra";

    /**
     * Matched in onRequestPermissionsResult to tell the camera request from others passed to
     * super.
     */
    private static final int CAMERA_REQUEST_CODE = 273;
    /**
     * JSON key in the QR payload whose value is treated as the candidate's email.
     */
    public static final String QR_CODE_KEY_USER_NAME = "userName";

    private int processType;

    private Event event;
    /**
     * Supplies the slot count, the process round id used in evaluation checks, and the cutoff for
     * getPreviousRoundsList.
     */
    private Round currentSelectedRound;
    private String feedbackFormId;
    /**
     * Passed whole to InterviewActivity and used to initialise the interviewed candidate's round
     * scores.
     */
    private List<Round> roundList;
    /**
     * Baseline list for revisited group discussions; onBackPressed compares the adapter's list
     * against it to detect changes.
     */
    private ArrayList<Candidate> candidateListFromIntent;
    private ContactPerson contactPerson;
    private com.norrolio.campusapp.model.processModel.Process process;

    /**
     * On-screen Y of the overlay's top edge minus the status bar height, set by
     * fetchOverlayCoordinate. Until it is measured it stays 0, so only corner points with negative
     * Y would pass isQrCodePlacedProperly.
     */
    private int overlayYStartCoordinate;

    /**
     * False while a candidate lookup is in flight, so QR reads are ignored. It is set back to true
     * in onResume and in both lookup callbacks.
     */
    private boolean shouldScan;


    private EditText candidateSearchEt;
    private ImageView searchCandidateNrmlView;
    private ImageView searchCandidateActvView;
    private FrameLayout cameraContainer;
    private RelativeLayout overlayLayout;


    private FeedbackFormData feedbackFormData;

    private ScanScreenCandidateAdapter candidateAdapter;

    private QRCodeReaderView qrScanView;

    /**
     * Result of the latest lookup, read by handleCandidateResponse, proceedToAddCandidate and the
     * round-check helpers.
     */
    private Candidate scannedCandidate;

    /**
     * Created in initWidget for every process type but filled only in revisited mode;
     * endGroupDiscussion receives exactly these candidates.
     */
    private List<Candidate> addedMoreCandidates;

    private ViewGroup cameraAccessDeniedViewContainer;


    /**
     * A decoded QR code only fills the search field after it passes several filters. It is never
     * looked up directly; the user still has to tap the search or proceed control.
     */
    private QRCodeReaderView.OnQRCodeReadListener qrCodeReadListener = new QRCodeReaderView.OnQRCodeReadListener() {
        @Override
        public void onQRCodeRead(String text, PointF[] points) {
            if (!shouldScan) return;
            // Corner points must all lie above the overlay top, so a code seen behind the bottom
            // overlay is ignored.
            if (!isQrCodePlacedProperly(points)) return;

            String newEmail = extractQrInfo(text).trim();

            if (TextUtils.isEmpty(newEmail)) return;
            if (!CampUtil.isEmailValid(newEmail)) return;
            // A code held in view that keeps being decoded does not reset the field or repeat the
            // toast while the same value is already shown.
            if (newEmail.equals(candidateSearchEt.getText().toString())) return;
            if (newEmail == null) return;

            Toast.makeText(ScanCandidateActivity.this, getString(R.string.msg_qr_code_scan_success), Toast.LENGTH_LONG).show();

            // In the group discussion modes this fires searchTextValidator, which switches to the
            // active search icon for a valid email.
            candidateSearchEt.setText(newEmail);
        }

        @Override
        public void cameraNotFound() {
            UserToast.show(getApplicationContext(), "cameraNotFound");
            AMLog.d(" cameraNotFound() called with: " + "");
        }

        @Override
        public void QRCodeNotFoundOnCamImage() {
        }
    };

    /**
     * Shows the active search icon only when isValidSearchData accepts the current text. Only the
     * active icon carries validSearchClickListener, so this controls whether a lookup can be
     * started.
     */
    private TextWatcher searchTextValidator = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (isValidSearchData(sequence.toString())) {
                searchCandidateActvView.setVisibility(View.VISIBLE);
                searchCandidateNrmlView.setVisibility(View.GONE);
            } else {
                searchCandidateActvView.setVisibility(View.GONE);
                searchCandidateNrmlView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Removal goes through a confirmation dialog. The candidate is dropped from both the visible
     * list and the revisited-mode additions only after confirmation.
     */
    private ScanScreenCandidateAdapter.OnDeleteButtonClickListener onDeleteButtonClickListener = new ScanScreenCandidateAdapter.OnDeleteButtonClickListener() {
        @Override
        public void onDeleteClick(final Candidate candidate, final ScanScreenCandidateAdapter scanScreenCandidateAdapter) {
            if (!isFinishing()) {
                DialogUtil.getRemoveCandidateDialog(ScanCandidateActivity.this, candidate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!isFinishing()) {
                            scanScreenCandidateAdapter.removeCandidate(candidate);
                            // A removed latecomer is no longer sent when a revisited GD proceeds.
                            addedMoreCandidates.remove(candidate);
                        }
                    }
                }).show();
            }
            AMLog.d(" onDeleteClick() called with: candidate = [" + candidate + "], scanScreenCandidateAdapter = [" + scanScreenCandidateAdapter + "]");
        }
    };

    /**
     * Callbacks for ApiHandler.getCandidateDetail, shared by every search path in both the email
     * and phone forms.
     */
    private RequestComplete requestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject responseObject) {
            // Scanning is re-enabled before parsing, so the next QR read is accepted even when the
            // parsed candidate is null.
            shouldScan = true;

            scannedCandidate = Candidate.parseResponse((JSONObject) responseObject.getData());

            // Clearing the field lets the same code be scanned again, because the QR listener
            // skips a value equal to the current field text.
            candidateSearchEt.getText().clear();

            // In the group discussion modes this hides progress and restarts the preview; in
            // interview mode it moves on to the form fetch or InterviewActivity.
            handleCandidateResponse();
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            // On failure no candidate is handled, so progress, the camera preview and scanning are
            // all restored here before the server message is shown.
            shouldScan = true;

            hideProgress();

            candidateSearchEt.getText().clear();

            startCameraPreview();
            SnackExhibitor.showSnackBar(overlayLayout, responseObject.getMessage());
        }
    };


    private View.OnClickListener invalidSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AMLog.d("invalidSearchClickListener onClick() called with: v = [" + v + "]");
        }
    };

    /**
     * Emails are checked before phone numbers, and each is skipped if the adapter already holds
     * it. A full list does not block a lookup; the user is asked to confirm first.
     */
    private View.OnClickListener validSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoftKeyboard();
            final String newEmailOrPhoneNumber = candidateSearchEt.getText().toString();

            // Read on each click from the round passed in, so it is the cap for the current round.
            final int slotCount = currentSelectedRound.getSlotCount();

            // search type 1: email, 2: phone number
            if (CampUtil.isEmailValid(newEmailOrPhoneNumber) && !isEmailAlreadyAdded(newEmailOrPhoneNumber)) {

                // For example, with slotCount 6 and six candidates already listed, the exceed
                // dialog appears and its positive button still triggers the lookup.
                if (!isFinishing() && candidateAdapter.getCount() >= slotCount) {
                    DialogUtil.getCandidateExceedDialog(ScanCandidateActivity.this, slotCount, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            fetchCandidateDetail(newEmailOrPhoneNumber, 1);
                        }
                    }).show();
                } else {
                    fetchCandidateDetail(newEmailOrPhoneNumber, 1);
                }


            } else if (CampUtil.isScannedPhoneNumberValid(newEmailOrPhoneNumber)
                    && !isPhoneAlreadyAdded(newEmailOrPhoneNumber)) {


                if (!isFinishing() && candidateAdapter.getCount() >= slotCount) {
                    DialogUtil.getCandidateExceedDialog(ScanCandidateActivity.this, slotCount, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            fetchCandidateDetail(newEmailOrPhoneNumber, 2);
                        }
                    }).show();
                } else {
                    fetchCandidateDetail(newEmailOrPhoneNumber, 2);
                }


            } else {
                // Only a valid entry that failed the checks above is already in the list.
                SnackExhibitor.showSnackBar(overlayLayout, CampUtil.isEmailValid(newEmailOrPhoneNumber)
                        || CampUtil.isScannedPhoneNumberValid(newEmailOrPhoneNumber)
                        ? R.string.candidate_already_present : R.string.invalid_email_phone_number);
                candidateSearchEt.getText().clear();
            }
        }
    };


    /**
     * The action depends on processType. Interview mode looks up the typed value, while the group
     * discussion modes act on the listed candidates.
     */
    private View.OnClickListener proceedBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (processType == PROCESS_TYPE_INTERVIEW) {
                actionProceedInterview();
            } else if (processType == PROCESS_TYPE_GD) {

                // An empty list cannot start or continue a discussion.
                if (candidateAdapter.getCount() == 0) {
                    SnackExhibitor.showSnackBar(overlayLayout, R.string.no_candidate_msg);
                } else {

                    if (!isFinishing()) {
                        final int slotCount = currentSelectedRound.getSlotCount();

                        // For example, 4 candidates in a 6-slot round gets the fewer-candidates
                        // warning. With 6 or more, the plain start dialog shows the actual count,
                        // and both dialogs lead to startGd.
                        if (candidateAdapter.getCount() < slotCount) {
                            DialogUtil.getStartGdWithLessCandidateDialog(ScanCandidateActivity.this, slotCount, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGd();
                                }
                            }).show();
                        } else {
                            DialogUtil.getStartGdDialog(ScanCandidateActivity.this, candidateAdapter.getCount(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGd();
                                }
                            }).show();
                        }
                    }

                }

            } else if (processType == PROCESS_TYPE_GD_REVISITED) {
                if (candidateAdapter.getCount() == 0) {
                    SnackExhibitor.showSnackBar(overlayLayout, R.string.no_candidate_msg);
                } else {

                    // The same formatted timestamp is sent as both the start and the end time.
                    String startTime = DateUtil.getFormattedDate(System.currentTimeMillis());

                    // Only candidates added during this visit are sent, not the list received in
                    // the intent.
                    ApiHandler.endGroupDiscussion(getApplicationContext(),
                            event.getEventId(),
                            currentSelectedRound.getProcessRoundId(),
                            startTime, startTime,
                            addedMoreCandidates,
                            this,
                            new RequestComplete() {
                                @Override
                                public void requestSuccess(ResponseObject object) {
                                    hideProgress();
                                }

                                @Override
                                public void requestFailed(ResponseObject object) {
                                    hideProgress();
                                    SnackExhibitor.showSnackBar(overlayLayout, object.getMessage());
                                }
                            });

                    // The result is set and the activity finishes right after the request is
                    // issued; the callbacks above only hide progress or show a message. putExtra
                    // needs an ArrayList of Parcelables, hence the cast.
                    Intent i = new Intent();
                    i.putExtra(EXTRA_CANDIDATE_LIST, (ArrayList<Candidate>) candidateAdapter.getCandidates());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        }
    };


    /**
     * Callbacks for the feedback form fetch made just before an interview. On success, the parsed
     * form data travels to InterviewActivity.
     */
    private RequestComplete registrationFormRequestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject responseObject) {
            feedbackFormData = FeedbackFormData.parse((JSONObject) responseObject.getData());
            hideProgress();
            startInterview();
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            AMLog.d(" requestFailed() called with: " + "object = [" + responseObject + "]");
            // The preview is restarted on failure so the recruiter can search again.
            startCameraPreview();
            hideProgress();
            SnackExhibitor.showSnackBar(overlayLayout, responseObject.getMessage());
        }
    };

    /**
     * Returns the userName value from a JSON payload. An empty input, non-JSON text or a missing
     * key (getString throws JSONException) all yield "", which the QR listener then drops.
     */
    private String extractQrInfo(String qrValue) {

        if (!TextUtils.isEmpty(qrValue)) {
            try {
                JSONObject qrJsonObject = new JSONObject(qrValue);
                return qrJsonObject.getString(QR_CODE_KEY_USER_NAME);
            } catch (JSONException e) {
                AMLog.e(e);
            }
        }
        return "";

    }

    /**
     * Interview mode handles one candidate, so there are no duplicate or slot checks. The typed
     * text is sent as an email (type 1) or phone number (type 2) search.
     */
    private void actionProceedInterview() {
        String email = candidateSearchEt.getText().toString();

        if (CampUtil.isEmailValid(email)) {
            fetchCandidateDetail(email, 1);
        } else if (CampUtil.isScannedPhoneNumberValid(email)) {
            fetchCandidateDetail(email, 2);
        } else {
            SnackExhibitor.showSnackBar(overlayLayout, R.string.invalid_email_phone_number);
        }
    }


    /**
     * Routes the looked-up candidate by processType. A null candidate takes neither branch.
     */
    private void handleCandidateResponse() {

        if (scannedCandidate != null && (processType == PROCESS_TYPE_GD_REVISITED || processType == PROCESS_TYPE_GD)) {

            startCameraPreview();

            hideProgress();

            // A candidate already scored for this group discussion round is not added again.
            if (RoundScore.isRoundEvaluated(scannedCandidate.getRoundScores(), Round.ROUND_TYPE_GROUP_DISCUSSION, currentSelectedRound.getProcessRoundId())) {
                SnackExhibitor.showSnackBar(overlayLayout, R.string.candidate_already_evaluated_msg);
            } else {

                // For sequential processes the rejection check runs first, so a rejected candidate
                // gets the rejection message rather than the evaluation one. Each helper shows its
                // own dialog when it blocks the candidate.
                if (process.isSequential()) {
                    //check for rejection
                    if (!isRejectedInAnyRound()) {
                        if (arePreviousRoundEvaluated()) {
                            proceedToAddCandidate();
                        }
                    }
                } else {
                    proceedToAddCandidate();
                }
            }

        } else {
            // Interview candidates get round scores initialised for the process's group discussion
            // rounds and then for roundList before the form or interview screen is opened.
            if (scannedCandidate != null && processType == PROCESS_TYPE_INTERVIEW) {


                if (process != null) {
                    scannedCandidate.initialiseRoundScore(process.getGroupDiscussionRoundList());
                }

                scannedCandidate.initialiseRoundScore(roundList);

                // With a form id, the form is fetched first and startInterview runs from
                // registrationFormRequestComplete; otherwise the interview starts at once.
                if (feedbackFormId != null) {
                    ApiHandler.getRegistrationFormDetails(feedbackFormId, this, this, registrationFormRequestComplete);
                } else {
                    hideProgress();
                    startInterview();
                }

            }
        }

    }

    /**
     * Gives the candidate a score entry for the current round before listing them. Revisited
     * additions are also tracked for endGroupDiscussion.
     */
    private void proceedToAddCandidate() {
        scannedCandidate.initialiseRoundScore(currentSelectedRound);
        candidateAdapter.addCandidate(scannedCandidate);

        if (processType == PROCESS_TYPE_GD_REVISITED && addedMoreCandidates != null) {
            addedMoreCandidates.add(scannedCandidate);
        }
    }

    /**
     * Order matters: initWidget branches on processType, which fetchExtra sets, and
     * initialiseScanView adds to cameraContainer, which initWidget looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_candidate);

        fetchExtra();
        initWidget();
        setUpCameraPreview();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //The scan view is not created yet while the camera permission is pending,
        //so set it up here when it is still missing.

        if (qrScanView == null) {
            setUpCameraPreview();
        }

    }

    /**
     * Leaving a first-time group discussion with candidates listed asks before discarding them. A
     * revisited discussion asks only when its list differs from the one it was opened with.
     */
    @Override
    public void onBackPressed() {
        if (!isFinishing() && processType == PROCESS_TYPE_GD && candidateAdapter.getCandidates().size() > 0) {
            DialogUtil.getCancelableDialog(this, R.string.dialog_title_discard_detail, R.string.discard_list_message,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScanCandidateActivity.super.onBackPressed();
                        }
                    }).show();
        } else if (!isFinishing() && processType == PROCESS_TYPE_GD_REVISITED) {
            // Items remaining after removeAll are additions. The count check catches removals; for
            // example, opening with 5 and deleting one leaves no additions, but 4 − 5 ≠ 0 still
            // shows the discard dialog.
            ArrayList<Candidate> dummyList = new ArrayList<>(candidateAdapter.getCandidates());
            dummyList.removeAll(candidateListFromIntent);

            if (!isFinishing() && dummyList.size() > 0 || candidateAdapter.getCandidates().size() - candidateListFromIntent.size() != 0) {
                DialogUtil.getScanScreenDiscardChangesDialog(ScanCandidateActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScanCandidateActivity.super.onBackPressed();
                    }
                }).show();
            } else {
                super.onBackPressed();
            }


        } else {
            super.onBackPressed();
        }
    }

    /**
     * The preview is stopped before super.onPause while the scan view still has its camera.
     */
    @Override
    protected void onPause() {
        stopCameraPreview();
        super.onPause();
    }

    /**
     * Scanning is re-enabled on every return to the foreground; startCameraPreview does nothing
     * until a scan view exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shouldScan = true;
        startCameraPreview();
    }

    /**
     * The overlay position is re-measured on each start, so the QR placement check uses the
     * current layout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        fetchOverlayCoordinate();
    }

    /**
     * A granted camera request creates the scan view; a denial shows the settings prompt instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initialiseScanView();
            } else {
                addCameraAccessDeniedView();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Throws when the extras, the process type or the event are missing. The round, form id, round
     * list, candidate list, contact person and process may be null, and later code uses some of
     * them without checks.
     */
    private void fetchExtra() {

        if (getIntent() == null || getIntent().getExtras() == null)
            throw new RuntimeException("Intent can't be null");

        Bundle b = getIntent().getExtras();

        processType = b.getInt(EXTRA_PROCESS_TYPE, -1);
        event = b.getParcelable(EXTRA_EVENT);
        currentSelectedRound = b.getParcelable(EXTRA_ROUND_INFO);
        feedbackFormId = b.getString(EXRA_FEEDBACK_FORM_ID);
        roundList = b.getParcelableArrayList(EXTRA_ROUND_INFO_LIST);

        if (processType == -1 || event == null) {
            throw new RuntimeException("mandatory Extra can't be null");
        }

        candidateListFromIntent = getIntent().getParcelableArrayListExtra(EXTRA_CANDIDATE_LIST);

        contactPerson = b.getParcelable(EXTRA_CONTACT_PERSON);

        process = b.getParcelable(EXTRA_PROCESS);

    }

    private void initWidget() {
        // Created before any branch so the delete listener and proceedToAddCandidate always have a
        // list to work on.
        addedMoreCandidates = new ArrayList<>();

        int titleResId;

        if (processType == PROCESS_TYPE_INTERVIEW) {
            titleResId = R.string.scan_screen_title_interview;
        } else {
            titleResId = R.string.scan_screen_title_gd;
        }

        setToolBar(titleResId, true, contactPerson);

        Button proceedButton = (Button) findViewById(R.id.scan_screen_proceed_btn);
        cameraAccessDeniedViewContainer = (ViewGroup) findViewById(R.id.camera_access_denied_view_container);
        cameraContainer = (FrameLayout) findViewById(R.id.scan_screen_camera_container);
        overlayLayout = (RelativeLayout) findViewById(R.id.scan_screen_overlay_layout);
        candidateSearchEt = (EditText) findViewById(R.id.scan_screen_search_candidate_et);
        searchCandidateNrmlView = (ImageView) findViewById(R.id.scan_screen_add_candidate_nrml_iv);
        searchCandidateActvView = (ImageView) findViewById(R.id.scan_screen_add_candidate_actv_iv);

        proceedButton.setOnClickListener(proceedBtnClickListener);

        // Only the two group discussion modes get a candidate list and search icons. In interview
        // mode candidateAdapter stays null.
        if (processType == PROCESS_TYPE_GD) {
            candidateSearchEt.addTextChangedListener(searchTextValidator);
            searchCandidateNrmlView.setOnClickListener(invalidSearchClickListener);
            searchCandidateActvView.setOnClickListener(validSearchClickListener);

            candidateAdapter = new ScanScreenCandidateAdapter(this);
            candidateAdapter.setCandidateDeleteListener(onDeleteButtonClickListener);

            ListView listView = (ListView) findViewById(R.id.scan_screen_candidate_lv);
            listView.setAdapter(candidateAdapter);

            proceedButton.setText(R.string.start_gd);
        } else if (processType == PROCESS_TYPE_INTERVIEW) {
            // With both icons hidden, interview lookups start only from the proceed button.
            searchCandidateNrmlView.setVisibility(View.GONE);
            searchCandidateActvView.setVisibility(View.GONE);
            proceedButton.setText(R.string.start_interview);


        } else if (processType == PROCESS_TYPE_GD_REVISITED) {
            candidateSearchEt.addTextChangedListener(searchTextValidator);
            searchCandidateNrmlView.setOnClickListener(invalidSearchClickListener);
            searchCandidateActvView.setOnClickListener(validSearchClickListener);

            candidateAdapter = new ScanScreenCandidateAdapter(this);
            candidateAdapter.setCandidateDeleteListener(onDeleteButtonClickListener);
            // Revisited mode starts with the list it was given, which onBackPressed later compares
            // against.
            candidateAdapter.setCandidate(candidateListFromIntent);

            ListView listView = (ListView) findViewById(R.id.scan_screen_candidate_lv);
            listView.setAdapter(candidateAdapter);

            proceedButton.setText(R.string.continue_gd);

        }
    }

    /**
     * Shown when camera permission is denied. Its button opens this app's system details page as a
     * new task that is kept out of history and recents, so the user can grant the permission
     * there.
     */
    private void addCameraAccessDeniedView() {

        final View cameraAccessDeniedView = getLayoutInflater().inflate(R.layout.camera_access_denied_layout, null);

        cameraAccessDeniedView.findViewById(R.id.camera_access_denied_open_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
            }
        });

        // The scan indicator is hidden because no scan view exists in this state.
        findViewById(R.id.qr_scanner_camera_indicator_container).setVisibility(View.GONE);

        cameraAccessDeniedViewContainer.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        cameraAccessDeniedViewContainer.addView(cameraAccessDeniedView, params);
    }

    /**
     * Without a connection nothing changes. Otherwise the preview and scanning stay off until one
     * of the lookup callbacks turns them back on.
     */
    private void fetchCandidateDetail(String searchValue, int searchType) {

        if (CampUtil.isInternetConnected(this)) {

            // The preview stops and scanning is blocked before the request, so no second lookup
            // can start from a QR read mid-request.
            stopCameraPreview();

            shouldScan = false;

            showProgress(R.string.fetch_candidate_detail);
            ApiHandler.getCandidateDetail(getApplicationContext(), searchValue, event.getEventId(), searchType, this, requestComplete);

        } else {
            SnackExhibitor.noInternet(overlayLayout);
        }
    }

    /**
     * Accepts only a four-point result whose every corner is above the overlay top. For example,
     * with the top at 900, corners at y 300–700 pass, while one corner at 950 rejects the code.
     */
    private boolean isQrCodePlacedProperly(PointF[] points) {
        return points != null && points.length == 4
                && points[0].y < overlayYStartCoordinate
                && points[1].y < overlayYStartCoordinate
                && points[2].y < overlayYStartCoordinate
                && points[3].y < overlayYStartCoordinate;
    }

    /**
     * Both preview helpers do nothing when no scan view was created, for example while permission
     * is pending or denied.
     */
    private void startCameraPreview() {
        if (qrScanView != null)
            qrScanView.getCameraManager().startPreview();
    }

    private void stopCameraPreview() {
        if (qrScanView != null)
            qrScanView.getCameraManager().stopPreview();
    }

    /**
     * for version <23 : create QR code view directly
     * <p/>
     * for version>=23 : check first for permission
     * GRANTED? create code view : request for permission
     */
    private void setUpCameraPreview() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        } else {
            initialiseScanView();
        }
    }

    /**
     * Reached from setUpCameraPreview when permission is already held, or from
     * onRequestPermissionsResult on a grant. It also removes any denied view shown earlier.
     */
    private void initialiseScanView() {
        qrScanView = new QRCodeReaderView(this);

        cameraContainer.addView(qrScanView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        qrScanView.setOnQRCodeReadListener(qrCodeReadListener);

        findViewById(R.id.qr_scanner_camera_indicator_container).setVisibility(View.VISIBLE);

        cameraAccessDeniedViewContainer.removeAllViews();
        cameraAccessDeniedViewContainer.setVisibility(View.GONE);
    }

    private void startInterview() {
        // Here InterviewActivity.EXTRA_ROUND_INFO carries the whole round list, not one round.
        Intent i = new Intent(this, InterviewActivity.class);
        // The activity finishes after starting the interview, so Back from the interview does not
        // return to this scan screen.
        i.putExtra(InterviewActivity.EXTRA_CANDIDATE, scannedCandidate);
        i.putExtra(InterviewActivity.EXTRA_CONTACT_PERSON, contactPerson);
        i.putExtra(InterviewActivity.EXTRA_ROUND_INFO, (ArrayList<Round>) roundList);
        i.putExtra(InterviewActivity.EXTRA_EVENT, event);
        i.putExtra(InterviewActivity.EXTRA_PROCESS, process);
        i.putExtra(InterviewActivity.EXTRA_FEEDBACK_FORM_DATA, feedbackFormData);
        startActivity(i);
        finish();
    }

    /**
     * Passes the current adapter list and round to GroupDiscussionActivity, then finishes so this
     * screen is not returned to.
     */
    private void startGd() {
        Intent intent = new Intent(ScanCandidateActivity.this, GroupDiscussionActivity.class);
        intent.putExtra(EXTRA_CANDIDATE_LIST,
                (ArrayList<Candidate>) candidateAdapter.getCandidates());
        intent.putExtra(EXTRA_CONTACT_PERSON,
                contactPerson);
        intent.putExtra(EXTRA_ROUND_INFO,
                currentSelectedRound);
        intent.putExtra(EXTRA_EVENT,
                event);
        intent.putExtra(GroupDiscussionActivity.EXTRA_PROCESS, process);
        startActivity(intent);
        finish();
    }

    /**
     * Measurement is delayed 200 ms after onStart so that the overlay has been laid out. The
     * status bar height is then subtracted; for example, a screen Y of 1020 with a 72 px bar gives
     * 948.
     */
    private void fetchOverlayCoordinate() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                overlayLayout.getLocationOnScreen(location);
                overlayYStartCoordinate = location[1];
                overlayYStartCoordinate -= CampUtil.getStatusBarHeight(getApplicationContext());
                AMLog.d(" run() overlayYStartCoordinate " + overlayYStartCoordinate);
            }
        }, 200);
    }

    /**
     * Text of 6 characters or fewer, or 14 or more, must be a valid email. Text of 7–13 characters
     * is accepted if it is all digits, and otherwise must be an email. For example, "9876543210"
     * passes as digits, while "12345" passes only if it is an email, which it is not.
     */
    private boolean isValidSearchData(String data) {
        return data.length() <= 6 ? CampUtil.isEmailValid(data) : data.length() >= 14 ? CampUtil.isEmailValid(data) : data.matches("\\d+") ? true : CampUtil.isEmailValid(data);
    }

    /**
     * Duplicate checks are delegated to the adapter, so they cover only candidates currently
     * listed.
     */
    private boolean isPhoneAlreadyAdded(String newPhoneNumber) {
        return candidateAdapter.isPhoneNumberPresent(newPhoneNumber);
    }

    private boolean isEmailAlreadyAdded(String newEmail) {
        return candidateAdapter.isEmailPresent(newEmail);
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from that
     * view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * returns true if a candidate is rejected in any round
     */
    public boolean isRejectedInAnyRound() {
        // Stops at the first earlier round where the candidate was rejected and names that round
        // in a dialog. No earlier rounds means not rejected.
        if (getPreviousRoundsList() != null && getPreviousRoundsList().size() > 0) {
            for (Round round : getPreviousRoundsList()) {
                if (RoundScore.isRoundRejected(scannedCandidate.getRoundScores(), round.getRoundTypeId(), round.getProcessRoundId())) {
                    String message = scannedCandidate.getFirstName() + " " + scannedCandidate.getLastName() + " has already been rejected for (" + round.getRoundName() + ").";
                    DialogUtil.getSingleButtonCancelableDialog(
                            this,
                            "",
                            message, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * returns true if previous rounds are evaluated
     */
    public boolean arePreviousRoundEvaluated() {
        // Fails at the first earlier round with no evaluation and names it in a dialog. It returns
        // true when every earlier round is evaluated or when there are none.
        if (getPreviousRoundsList() != null && getPreviousRoundsList().size() > 0) {
            for (Round round : getPreviousRoundsList()) {
                if (RoundScore.isRoundEvaluated(scannedCandidate.getRoundScores(), round.getRoundTypeId(), round.getProcessRoundId())) {

                } else {
                    String message = "Please evaluate " + scannedCandidate.getFirstName() + " " + scannedCandidate.getLastName() + " for the previous round (" + round.getRoundName() + ") first.";
                    DialogUtil.getSingleButtonCancelableDialog(
                            this,
                            "",
                            message, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * returns list of rounds previous to current round being evaluated
     */
    public List<Round> getPreviousRoundsList() {
        // Walks the sequenced rounds up to, but not including, the current round, keeping only
        // group discussion, interview and feedback form rounds. For example, with [GD r1,
        // interview r2, GD r3] and current round r3, the result is [r1, r2]. If the current round
        // is not in the sequence, every matching round is returned.
        List<Round> previousRounds = new ArrayList<>();

        for (Round round : process.getSequencedRoundsList()) {
            if (currentSelectedRound.getProcessRoundId() == round.getProcessRoundId()) {
                break;
            }
            if (round.getRoundTypeId() == Round.ROUND_TYPE_GROUP_DISCUSSION ||
                    round.getRoundTypeId() == Round.ROUND_TYPE_INTERVIEW ||
                    round.getRoundTypeId() == Round.ROUND_TYPE_FEEDBACK_FORM) {
                previousRounds.add(round);
            }
        }
        return previousRounds;
    }
}
