/*
 * Shows the interview panel of one event as a list of interviewer names and opens a details screen
 * for the tapped entry. getInstance puts the event in the fragment arguments, and onCreate keeps
 * the saved state. onActivityCreated inflates the child layout, and init then either reuses the
 * restored model list or fetches it through ApiHandler. The models live in interviewerDataModels,
 * which feeds the list, is written to saved state and is indexed on click. A progress bar covers
 * the list while loading, and the base error view replaces the content on no network, an empty
 * result or a failed request.
 */
package com.norrolio.campusapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.InterviewerCompletedStages;
import com.norrolio.campusapp.adapter.RecyclerViewArrayAdapter;
import com.norrolio.campusapp.callback.InterviewerFragmentCallback;
import com.norrolio.campusapp.callback.SimpleRecyclerItemClickCallBack;
import com.norrolio.campusapp.fragment.generic.BaseFragment;
import com.norrolio.campusapp.model.InterviewerDataModel;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.UserToast;

import java.util.ArrayList;

import org.json.JSONArray;

public class InterviewerFragment extends BaseFragment implements InterviewerFragmentCallback, SimpleRecyclerItemClickCallBack {
    /**
     * Bundle key for saving and restoring the model list; onSaveInstanceState and init must use
     * the same string.
     */
    private static final String INTERVIEWER_MODEL_LIST = "interviewerDataModelList";
    private RecyclerView recyclerView;
    private View progressBarContainer;
    private View rootView;
    /**
     * Models behind the shown names, in list order; it is null until restored or fetched, and row
     * positions index into it.
     */
    private ArrayList<InterviewerDataModel> interviewerDataModels;
    /**
     * Kept from onCreate so that init, which runs later, can read the restored list.
     */
    private Bundle savedInstanceState;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment; use
     * getInstance so that the event argument is set.
     */
    public InterviewerFragment() {
    }

    /**
     * Stores the event under the "event" key, which getInterviewerData and onItemClick read back;
     * the arguments survive recreation of the fragment.
     */
    public static InterviewerFragment getInstance(Event event) {
        InterviewerFragment interviewerFragment = new InterviewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        interviewerFragment.setArguments(bundle);
        return interviewerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflates fragment_interviewer into the base layout's stub, so findViewById on rootView
        // reaches the child views; init must run after this because it dereferences rootView.
        setChildViewLayout(R.layout.fragment_interviewer);
        rootView = getBaseLayoutView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, so a missing or empty list leaves the key absent; after
        // recreation init then finds null and requests the data again, e.g. zero parsed
        // interviewers lead to a new request.
        if (interviewerDataModels != null && !interviewerDataModels.isEmpty())
            outState.putParcelableArrayList(INTERVIEWER_MODEL_LIST, interviewerDataModels);
    }

    @Override
    public void init() {
        if (savedInstanceState != null) {
            interviewerDataModels = savedInstanceState.getParcelableArrayList(INTERVIEWER_MODEL_LIST);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frag_interviewer_recyclerview);
        progressBarContainer = rootView.findViewById(R.id.frag_interviewer_progress_bar);
        // The bar is shown first in both branches; setupListView hides it again at once when the
        // data is already at hand.
        showProgressBar();
        if (interviewerDataModels == null)
            getInterviewerData();
        else {
            ArrayList<String> interviewerNameList = InterviewerDataModel.getInterviewerNameList(interviewerDataModels);
            setupListView(interviewerNameList);
        }
    }

    /**
     * Call api to get interviewer data
     */
    private void getInterviewerData() {
        // With no event in the arguments no request is made and the views stay as they are.
        Event event = getArguments().getParcelable("event");
        if (event != null) {
            if (!CampUtil.isInternetConnected(getActivity())) {
                UserToast.show(getActivity(), R.string.no_internet);
                hideProgressBar();
                // Without a connection the error view replaces the content; setting the stub's
                // visibility hides the layout it already inflated.
                errorView.show(getString(R.string.no_internet), ErrorViewType.NoNetwork);
                stubContainer.setVisibility(View.GONE);
            } else {
                // Clears any earlier error and brings the inflated content back before the request
                // starts.
                errorView.hide();
                stubContainer.setVisibility(View.VISIBLE);
                ApiHandler.getEventPanelList(getActivity(), event.getEventId(), null, new RequestComplete() {
                    @Override
                    public void requestSuccess(ResponseObject object) {
                        hideProgressBar();
                        // The parsed models are stored even if the fragment is no longer visible,
                        // so onSaveInstanceState can still keep them.
                        interviewerDataModels = InterviewerDataModel.parseInterviewerData((JSONArray) object.getData());
                        ArrayList<String> interviewerNameList = InterviewerDataModel.getInterviewerNameList(interviewerDataModels);
                        if (!interviewerNameList.isEmpty()) {
                            // The response can arrive after the fragment has left the screen, so
                            // the list is built only while the activity is alive and the fragment
                            // is visible.
                            if (getActivity() != null && !getActivity().isFinishing() && isVisible())
                                setupListView(interviewerNameList);
                        } else if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                            errorView.show(getString(R.string.interviewer_list_blank_string), ErrorViewType.SomethingWentWrong);
                            stubContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void requestFailed(ResponseObject object) {
                        AMLog.v(object.toString());
                        // As on success, a fragment already detached or hidden shows nothing.
                        if (getActivity() != null && !getActivity().isFinishing() && isVisible()) {
                            errorView.show(getString(R.string.interviewer_list_blank_string), ErrorViewType.SomethingWentWrong);
                            stubContainer.setVisibility(View.GONE);
                        }
                        hideProgressBar();
                    }
                });
            }
        }
    }

    /**
     * Builds a new adapter, with this fragment as the click callback, and a vertical
     * LinearLayoutManager on each call; used for both restored and fetched data.
     */
    private void setupListView(ArrayList<String> dataList) {
        hideProgressBar();
        RecyclerViewArrayAdapter adapter = new RecyclerViewArrayAdapter(getActivity(), dataList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


    /**
     * Used to Show the progrss bar and hide the recyclerview
     */
    private void showProgressBar() {
        // Acts only when the bar is currently gone, so repeated calls change nothing; the null
        // check covers calls before init has found the views.
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.GONE) {
            progressBarContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Used to hide the progrss bar and show the recyclerview
     */
    private void hideProgressBar() {
        // Mirrors showProgressBar, which lets the success path call it twice, once directly and
        // once through setupListView.
        if (progressBarContainer != null && progressBarContainer.getVisibility() == View.VISIBLE) {
            progressBarContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The tapped position indexes interviewerDataModels directly, so the adapter rows must
        // keep the same order as that list; the event and the chosen model go to
        // InterviewerCompletedStages as extras.
        Intent intent = new Intent(getActivity(), InterviewerCompletedStages.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(Constant.EVENT, (Parcelable) getArguments().getParcelable("event"));
        intent.putExtra(Constant.INTERVIEWER_DATA, interviewerDataModels.get(position));
        startActivity(intent);
    }
}
