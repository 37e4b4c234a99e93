/*
 * Shows the interview stages of one event in an expandable list. getInstance puts the event in the
 * arguments, and onCreate keeps the saved state. onActivityCreated inflates the child layout and
 * calls init, which either reuses the saved stage list or requests the event report through
 * ApiHandler. The list lives in stagesModels, which feeds setupListView and the saved state. While
 * loading, a progress bar replaces the list; no network or a failed request switches to the base
 * error view.
 */
package com.norrolio.campusapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.StagesAdapter;
import com.norrolio.campusapp.fragment.generic.BaseFragment;
import com.norrolio.campusapp.model.StagesModel;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;

import java.util.ArrayList;

import org.json.JSONArray;

public class StagesFragment extends BaseFragment {
    /**
     * Bundle key shared by onSaveInstanceState and init.
     */
    private static final String STAGES_MODEL_LIST = "stagesModelList";
    private View rootView;
    private ExpandableListView listView;
    private View progressBarContainer;
    private ArrayList<StagesModel> stagesModels;
    /**
     * Kept from onCreate so that init can read the restored list.
     */
    private Bundle savedInstanceState;

    public static StagesFragment getInstance(Event event) {
        StagesFragment stagesFragment = new StagesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        stagesFragment.setArguments(bundle);
        return stagesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty list is saved, so an empty result is requested again after recreation
        // rather than restored.
        if (stagesModels != null && !stagesModels.isEmpty())
            outState.putParcelableArrayList(STAGES_MODEL_LIST, stagesModels);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setChildViewLayout(R.layout.fragment_stages);
        rootView = getBaseLayoutView();
        // init runs here, after setChildViewLayout, because it looks up the list and the progress
        // bar in the inflated child layout.
        init();
    }

    /**
     * Used To initialize parameters.
     */
    private void init() {
        if (savedInstanceState != null) {
            stagesModels = savedInstanceState.getParcelableArrayList(STAGES_MODEL_LIST);
        }
        listView = (ExpandableListView) rootView.findViewById(R.id.frag_stages_listview);
        progressBarContainer = rootView.findViewById(R.id.frag_stages_progress_bar);
        // Shown in both branches; setupListView hides it again when restored data is used.
        showProgressBar();
        if (stagesModels == null)
            getInterviewStagesList(getArguments());
        else
            setupListView(stagesModels);
    }


    private void getInterviewStagesList(Bundle args) {
        // A missing event means no request and no change to the views.
        Event event = args.getParcelable("event");
        if (event != null) {
            if (!CampUtil.isInternetConnected(getActivity())) {
                UserToast.show(getActivity(), R.string.no_internet);
                hideProgressBar();
                errorView.show(getString(R.string.no_internet), ErrorViewType.NoNetwork);
                stubContainer.setVisibility(View.GONE);
            } else {
                errorView.hide();
                stubContainer.setVisibility(View.VISIBLE);
                ApiHandler.getEventReport(getActivity(), event.getEventId(), true, null, null, new RequestComplete() {
                    @Override
                    public void requestSuccess(ResponseObject object) {
                        hideProgressBar();
                        // The response data is cast to a JSONArray and parsed into StagesModel
                        // entries.
                        final ArrayList<StagesModel> stagesModels = StagesModel.parseInterviewStages((JSONArray) object.getData());
                        // The local list shadows the field, so the field is set explicitly; it is
                        // kept even when the fragment is no longer visible, so the saved state
                        // still has it.
                        StagesFragment.this.stagesModels = stagesModels;
                        // Views are updated only while the activity is alive and the fragment is
                        // visible, since the response may arrive after either has ended.
                        if (getActivity() != null && !getActivity().isFinishing() && isVisible())
                            setupListView(stagesModels);
                    }

                    @Override
                    public void requestFailed(ResponseObject object) {
                        hideProgressBar();
                        // The message carried by the failed response is shown as the error text.
                        errorView.show(object.getMessage(), ErrorViewType.SomethingWentWrong);
                        stubContainer.setVisibility(View.GONE);
                        AMLog.i(object.toString());
                    }
                });
            }
        }
    }

    /**
     * Used to setup {@link ExpandableListView}
     */
    private void setupListView(ArrayList<StagesModel> stagesModels) {
        hideProgressBar();
        // Null indicators remove the default expand and collapse arrows from groups and children.
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        StagesAdapter adapter = new StagesAdapter(getActivity(), stagesModels, false);
        listView.setAdapter(adapter);
        // The same adapter also handles group clicks.
        listView.setOnGroupClickListener(adapter);
    }

    /**
     * Used to Show the progrss bar and hide the list view
     */
    private void showProgressBar() {
        // Switches only from gone to visible, so repeated calls change nothing; the null check
        // covers calls before init has found the views.
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.GONE) {
            progressBarContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Used to hide the progrss bar and show the list view
     */
    private void hideProgressBar() {
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.VISIBLE) {
            progressBarContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
