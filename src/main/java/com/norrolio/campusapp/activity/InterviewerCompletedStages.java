/*
 * Loads and shows the interview stages of one event, either for an interviewer passed in the
 * extras or for the signed-in user. onCreate binds the container and error views and then hands
 * the intent extras to getInterviewStagesList. That method checks connectivity, picks the
 * interviewer id and requests the event report through ApiHandler. The success callback parses the
 * returned JSON array into StagesModel items and either fills the expandable list through
 * setupListView or replaces the content with the error view. The options menu handles a logout
 * item.
 */
package com.norrolio.campusapp.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.StagesAdapter;
import com.norrolio.campusapp.model.InterviewerDataModel;
import com.norrolio.campusapp.model.StagesModel;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.campusapp.view.ErrorView;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;

import org.json.JSONArray;

public class InterviewerCompletedStages extends CampBaseActivity {

    /**
     * viewContainer and errorView are shown in turn: each branch that shows the error view hides
     * the container, and the request branch does the reverse.
     */
    private View viewContainer;
    private ErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interviewer_completed_stages);
        setToolBar(getString(R.string.interviewer_text_string), true, null);
        viewContainer = findViewById(R.id.activity_interviewer_completed_Stages_view_container);
        errorView = (ErrorView) findViewById(R.id.activity_interviewer_completed_Stages_error_view);

        // The extras must be present, because getInterviewStagesList reads from the bundle without
        // a null check.
        getInterviewStagesList(getIntent().getExtras());
    }

    private void getInterviewStagesList(Bundle extras) {

        Event event = extras.getParcelable(Constant.EVENT);
        final InterviewerDataModel interviewerDataModel = extras.getParcelable(Constant.INTERVIEWER_DATA);
        // Without an event nothing is requested, and the screen stays as inflated, with neither
        // the list nor the error view filled.
        if (event != null) {
            if (!CampUtil.isInternetConnected(this)) {
                errorView.show(getString(R.string.no_internet), ErrorViewType.NoNetwork);
                viewContainer.setVisibility(View.GONE);
            } else {
                errorView.hide();
                viewContainer.setVisibility(View.VISIBLE);
                showProgress("Loading");
                String interviewerId;
                // The id comes from the passed model when there is one; otherwise the signed-in
                // user's numeric id is turned into a string, so the report is for the current
                // user.
                if (interviewerDataModel != null) {
                    interviewerId = interviewerDataModel.getInterviewerId();
                } else {
                    interviewerId = String.valueOf(UserCredentialPersister.getUserId(this));
                }
                ApiHandler.getEventReport(this, event.getEventId(), true, interviewerId, null, new RequestComplete() {
                    @Override
                    public void requestSuccess(ResponseObject responseObject) {
                        // The progress shown before the request is hidden in both callbacks, so no
                        // branch leaves it on screen.
                        hideProgress();
                        TextView interviewerNameText = (TextView) findViewById(R.id.activity_interviewer_stages_user_name);
                        assert interviewerNameText != null;
                        // The name header is only shown when a specific interviewer was passed;
                        // for the user's own report it is removed from the layout with GONE.
                        if (interviewerDataModel != null) {
                            interviewerNameText.setText(interviewerDataModel.getName());
                        } else {
                            interviewerNameText.setVisibility(View.GONE);
                        }
                        // The response data is cast to JSONArray, so a success payload of any
                        // other type throws ClassCastException here.
                        ArrayList<StagesModel> stagesModels = StagesModel.parseInterviewStages((JSONArray) responseObject.getData());
                        if (!stagesModels.isEmpty()) {
                            setupListView(stagesModels);
                        } else {
                            // An empty stage list is handled like a failed request and shows the
                            // same message and error type as requestFailed.
                            errorView.show(getString(R.string.interviewer_evaluation_data_blank_string), ErrorViewType.SomethingWentWrong);
                            viewContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void requestFailed(ResponseObject responseObject) {
                        AMLog.i(responseObject.toString());
                        errorView.show(getString(R.string.interviewer_evaluation_data_blank_string), ErrorViewType.SomethingWentWrong);
                        viewContainer.setVisibility(View.GONE);
                        hideProgress();
                    }
                });
            }
        }
    }

    private void setupListView(ArrayList<StagesModel> stagesModels) {
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.interviewer_stages_listview);
        assert expandableListView != null;
        expandableListView.setGroupIndicator(null);
        expandableListView.setChildIndicator(null);
        StagesAdapter stagesAdapter = new StagesAdapter(InterviewerCompletedStages.this, stagesModels, true);
        expandableListView.setAdapter(stagesAdapter);
        // The same adapter instance is both the data source and the group click listener, so group
        // tap handling lives in StagesAdapter.
        expandableListView.setOnGroupClickListener(stagesAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        // The logout item is consumed here by returning true; every other item falls through to
        // the base class.
        if (id == R.id.logout_menu_option) {
            logout();
            result = true;
        } else result = super.onOptionsItemSelected(item);
        return result;
    }
}
