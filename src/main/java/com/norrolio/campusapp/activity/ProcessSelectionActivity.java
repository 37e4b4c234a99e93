/*
 * Fetches an event's process definition and lets the user start either a group discussion or an
 * interview scan from it. onCreate reads the Event from the intent, binds the widgets and then
 * requests the process details. requestComplete parses the reply into processDetail, takes a
 * feedback form id from the first feedback-form round, and calls handleView to show the matching
 * widgets or an empty view. The two widget listeners build intents for GdSelectionActivity or
 * ScanCandidateActivity from event and processDetail, and they are attached only after a
 * successful fetch. A floating button swaps the widgets for a CandidateFragment that lists the
 * event's candidates.
 */
package com.norrolio.campusapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.fragment.CandidateFragment;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This activity displays two widget one of group discussion
 * and the other is for interview.
 * <p/>
 * Through this two widget we can decide to scan for GD or Interview.
 *
 * @see ScanCandidateActivity
 */
public class ProcessSelectionActivity extends CampBaseActivity {
    /**
     * Key for the Event in the incoming intent; the same key carries the event on to the next
     * screens.
     */
    public static final String EXTRA_EVENT = "eventExtra";
    private static final int CANDIDATE_LIST = 0xC0;
    private Event event;
    private View mainContainerView;
    /**
     * Form id read from the first feedback-form round's meta info. It stays null when there is no
     * such round or meta info and is passed on as it is to the interview scan.
     */
    private String formId;
    private Process processDetail;
    private LinearLayout widgetLinearLayout;
    private FrameLayout flCandidateList;
    private FloatingActionButton floatingActionButton;
    private View.OnClickListener gdWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // if GD round have more than one round then we will navigate to GdSelectionActivity
            // else we will navigate to scanActivity
            if (processDetail.getGroupDiscussionRoundList().size() > 1) {
                // Several GD rounds open the selection screen with the whole list, the event, the
                // contact person and the process, and return early.
                Intent intent = new Intent(getApplicationContext(), GdSelectionActivity.class);
                intent.putExtra(EXTRA_EVENT, event);
                // The cast satisfies the putExtra overload for parcelable lists; it throws
                // ClassCastException if the list is not an ArrayList.
                intent.putExtra(GdSelectionActivity.EXTRA_ROUND_INFO_LIST, (ArrayList<? extends Parcelable>) processDetail.getGroupDiscussionRoundList());
                intent.putExtra(GdSelectionActivity.EXTRA_CONTACT_PERSON, event.getContactPerson());
                intent.putExtra(GdSelectionActivity.EXTRA_PROCESS, processDetail);
                startActivity(intent);
                return;
            }

            // Reached with exactly one GD round. This listener is only attached in handleView,
            // which hides the widget when the list is empty, so get(0) has an element.
            Intent intent = new Intent(getApplicationContext(), ScanCandidateActivity.class);
            intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS_TYPE, ScanCandidateActivity.PROCESS_TYPE_GD);
            intent.putExtra(EXTRA_EVENT, event);
            intent.putExtra(ScanCandidateActivity.EXTRA_ROUND_INFO, processDetail.getGroupDiscussionRoundList().get(0));
            intent.putExtra(ScanCandidateActivity.EXTRA_CONTACT_PERSON, event.getContactPerson());
            intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS, processDetail);
            startActivity(intent);
        }
    };

    private View.OnClickListener interviewWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Interview scanning receives the full interview round list rather than one round,
            // together with the form id, which may be null.
            Intent intent = new Intent(getApplicationContext(), ScanCandidateActivity.class);
            intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS_TYPE, ScanCandidateActivity.PROCESS_TYPE_INTERVIEW);
            intent.putExtra(EXTRA_EVENT, event);
            intent.putExtra(ScanCandidateActivity.EXTRA_ROUND_INFO_LIST, (ArrayList<? extends Parcelable>) processDetail.getInterviewRoundList());
            intent.putExtra(ScanCandidateActivity.EXTRA_CONTACT_PERSON, event.getContactPerson());
            intent.putExtra(ScanCandidateActivity.EXTRA_PROCESS, processDetail);
            intent.putExtra(ScanCandidateActivity.EXRA_FEEDBACK_FORM_ID, formId);
            startActivity(intent);
        }
    };
    private RequestComplete requestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject responseObject) {
            // The parsed process replaces any earlier processDetail and is the state that both
            // widget listeners read.
            processDetail = Process.parseResponse((JSONObject) responseObject.getData());
            // Displays the widget according to the process available.
            // Or it will display empty view to denote that there is no process available.

            List<Round> roundList = processDetail.getFeedBackFormRounds();
            // Only the first feedback-form round is examined. The form id is set only when that
            // round exists and has meta info.
            if (roundList.size() != 0 && roundList.get(0).getMetaInfo() != null)
                formId = processDetail.getFeedBackFormRounds().get(0).getMetaInfo().getFormId();
            handleView();
            AMLog.d(" requestSuccess() called with: object = [" + responseObject + "]");
            hideProgress();
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            AMLog.d(" requestFailed() called with: object = [" + responseObject + "]");
            // The server's message is shown in a snackbar. handleView is not called, so the
            // widgets get no listeners and the empty view stays hidden.
            SnackExhibitor.showSnackBar(mainContainerView, responseObject.getMessage());
            hideProgress();
        }
    };

    private void handleView() {

        // Widgets are set up when at least one GD or interview round exists; otherwise only the
        // empty view is made visible.
        if (processDetail != null &&
                ((processDetail.getGroupDiscussionRoundList() != null && !processDetail.getGroupDiscussionRoundList().isEmpty()) ||
                        (processDetail.getInterviewRoundList() != null && !processDetail.getInterviewRoundList().isEmpty()))) {
            View gdLayout = findViewById(R.id.process_selection_widget_gd);
            View interviewLayout = findViewById(R.id.process_selection_widget_interview);

            // Listeners are attached only here, so neither widget reacts to taps before a
            // successful fetch.
            interviewLayout.setOnClickListener(interviewWidgetClickListener);
            gdLayout.setOnClickListener(gdWidgetClickListener);

            // The GD widget is visible exactly when its round list is non-null and non-empty, and
            // it is removed from the layout otherwise.
            gdLayout.setVisibility((processDetail.getGroupDiscussionRoundList() != null &&
                    !processDetail.getGroupDiscussionRoundList().isEmpty()) ?
                    View.VISIBLE : View.GONE);
            // The interview widget is made visible only if some round's type id equals
            // Round.ROUND_TYPE_INTERVIEW; otherwise its visibility is left as the layout set it.
            // Example: a list with only rounds of another type leaves it unchanged.
            if (processDetail.getInterviewRoundList() != null && !processDetail.getInterviewRoundList().isEmpty()) {
                for (Round round : processDetail.getInterviewRoundList()) {
                    if (round.getRoundTypeId() == Round.ROUND_TYPE_INTERVIEW) {
                        interviewLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        } else {
            findViewById(R.id.process_selection_emptyView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_selection);
        // The order matters: initWidgets needs event for the toolbar, and fetchProcessDetails
        // needs mainContainerView from initWidgets for the no-internet snackbar.
        fetchExtra();
        initWidgets();
        fetchProcessDetails();
    }

    private void fetchProcessDetails() {

        if (CampUtil.isInternetConnected(getApplicationContext())) {
            showProgress(R.string.fetch_process_detail_process_msg);
            // Progress is shown before the request and hidden in both branches of requestComplete.
            // event must be non-null here for getProcessId.
            ApiHandler.getProcessDetails(getApplicationContext(), event.getProcessId(), this, requestComplete);
        } else {
            SnackExhibitor.noInternet(mainContainerView);
        }
    }

    private void fetchExtra() {

        // A missing intent or missing extras throws at once. The extras must also hold
        // EXTRA_EVENT, since initWidgets dereferences the event.
        if (getIntent() == null || getIntent().getExtras() == null)
            throw new NullPointerException("Event can not be null");

        event = getIntent().getExtras().getParcelable(EXTRA_EVENT);
    }

    private void initWidgets() {
        setToolBar(R.string.process_selection_activity_title, true,
                event.getContactPerson());
        widgetLinearLayout = (LinearLayout) findViewById(R.id.ll_process_widget);
        flCandidateList = (FrameLayout) findViewById(R.id.fl_candidate_fragment);
        mainContainerView = findViewById(R.id.process_selection_base_container);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab_candidate_list);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Show the candidate list fragment in place of the process widgets.
                CandidateFragment candidateFragment = CandidateFragment.getInstance(event);
                // The fragment is added into fl_candidate_fragment rather than replacing anything.
                // The button is hidden afterwards, so it cannot be tapped again from this state.
                getSupportFragmentManager().beginTransaction().add(R.id.fl_candidate_fragment,
                        candidateFragment, "Candidate List").commit();
                // Hiding the widget row and showing the frame makes the candidate list take the
                // widgets' place on screen.
                widgetLinearLayout.setVisibility(View.GONE);
                flCandidateList.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.GONE);
                // The toolbar title switches to the candidate listing and still receives the
                // event's contact person.
                setToolBar(R.string.process_selection_candidate_listing, true, event.getContactPerson());
            }
        });
    }
}
