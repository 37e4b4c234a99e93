/*
 * Builds a feedback form at runtime from the JSON array string held in FeedbackFormData and
 * returns the answers to the host. FeedbackFormFactory turns the parsed array, pre-filled from the
 * candidate's feedback details, into FeedbackFormField objects, and their views are stacked in a
 * LinearLayout. The start time is recorded when the view is created. On save, mandatory fields are
 * checked in order, and the first empty one shows a toast and blocks submission. A complete form
 * sends an ACTION_FEEDBACK_FORM intent to the host listener, carrying the field data, the start
 * and end times and the round position. Destroying the fragment tells the host to make the option
 * to interview another candidate visible again.
 */
package com.norrolio.campusapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.callback.FeedbackFormField;
import com.norrolio.campusapp.listener.OnFragmentInteractionListener;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.FeedbackFormFactory;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Feedback form fragment is used for making form creation from JSONArray.
 */
public class FeedbackFormFragment extends Fragment {

    private static final String EXTRA_CANDIDATE_FEEDBACK_DETAILS = "EXTRA_CANDIDATE_FEEDBACK_DETAILS";

    private OnFragmentInteractionListener mListener;

    private FeedbackFormData feedbackFormData;

    private LinearLayout feedbackFormView;

    private Button feedbackSaveBtn;

    private String feedbackStartTime, feedbackEndTime;

    private boolean isMandatoryLeft;

    /**
     * Accumulates every field's data for submission; it is created once per view, so entries from
     * earlier save attempts stay in it.
     */
    private HashMap<String, String> formDataHashMap;

    private ArrayList<FeedbackFormField> arrayList;

    private String selectedDate;

    /**
     * formAdapterPosition is the feedback round position from the arguments, returned unchanged in
     * the submit intent so the host can match the result to its round.
     */
    private int viewId, formAdapterPosition;

    private HashMap<String, String> candidateFeedbackDetailsMap;

    public FeedbackFormFragment() {

    }

    public static FeedbackFormFragment newInstance(int position, FeedbackFormData feedbackFormData,
                                                   HashMap<String, String> candidateFeedbackDetailsMap) {
        FeedbackFormFragment feedbackFormFragment = new FeedbackFormFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_FEEDBACK_ROUND_POSITION, position);
        bundle.putParcelable("EXTRA_FEEDBACK_FORM_DATA", feedbackFormData);
        bundle.putSerializable(EXTRA_CANDIDATE_FEEDBACK_DETAILS, candidateFeedbackDetailsMap);
        feedbackFormFragment.setArguments(bundle);
        return feedbackFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            formAdapterPosition = bundle.getInt(Constant.EXTRA_FEEDBACK_ROUND_POSITION);
            feedbackFormData = bundle.getParcelable("EXTRA_FEEDBACK_FORM_DATA");
            candidateFeedbackDetailsMap = (HashMap<String, String>) bundle.getSerializable(EXTRA_CANDIDATE_FEEDBACK_DETAILS);
        }
        ((CampBaseActivity) getActivity()).setToolBar(R.string.title_feedback_form, true, null);
        // Enables the onCreateOptionsMenu callback, which clears the menu while this form is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_form, container, false);

        feedbackSaveBtn = (Button) view.findViewById(R.id.btn_save_feedback_form);
        feedbackFormView = (LinearLayout) view.findViewById(R.id.ll_feedback_form);

        JSONArray jsonArray = null;
        // If the string is not valid JSON, the error is only printed and a null jsonArray is
        // passed to FeedbackFormFactory.parse.
        try {
            jsonArray = new JSONArray(feedbackFormData.getJsonArrayString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The start time is taken when the view is built, so recreating the view resets it.
        feedbackStartTime = DateUtil.getFormattedDate();
        formDataHashMap = new HashMap<>();

        arrayList = FeedbackFormFactory.parse(getActivity(), jsonArray, candidateFeedbackDetailsMap);
        for (FeedbackFormField item : arrayList) {
            feedbackFormView.addView((View) item.getFieldView());
        }

        feedbackSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is reset on every click, so a previous failed attempt does not block
                // the next one.
                isMandatoryLeft = false;

                for (FeedbackFormField item : arrayList) {
                    HashMap<String, String> hashMap = item.getFormData();
                    for (String value : hashMap.values()) {
                        // Only fields with mandatory equal to 1 are checked, and any single empty
                        // value fails the field. For example, a mandatory field whose map holds an
                        // empty string shows "<displayName> is Mandatory" and stops the save.
                        if (item.getMandatory() == 1) {
                            if (TextUtils.isEmpty(value)) {
                                Toast.makeText(getActivity(), item.getDisplayName() + " is Mandatory", Toast.LENGTH_SHORT).show();
                                isMandatoryLeft = true;
                                break;
                            }
                        }
                        // Fields before the failing one are already merged into formDataHashMap on
                        // a failed attempt; putAll overwrites equal keys, so merging the same
                        // field again leaves the same entries.
                        formDataHashMap.putAll(item.getFormData());
                    }
                    // stop at the first mandatory field left empty
                    if (isMandatoryLeft) {
                        break;
                    }
                }

                if (!isMandatoryLeft) {
                    // The end time is taken only on a successful save, so the start-to-end span
                    // covers the time from form creation to submit.
                    feedbackEndTime = DateUtil.getFormattedDate();
                    Intent intent = new Intent(Constant.ACTION_FEEDBACK_FORM);
                    intent.putExtra(Constant.EXTRA_FEEDBACK_FORM, formDataHashMap);
                    intent.putExtra(Constant.EXTRA_START_TIME, feedbackStartTime);
                    intent.putExtra(Constant.EXTRA_END_TIME, feedbackEndTime);
                    intent.putExtra(Constant.EXTRA_FEEDBACK_ROUND_POSITION, formAdapterPosition);
                    onButtonPressed(intent);
                }
            }
        });
        return view;
    }


    public void onButtonPressed(Intent intent) {
        // mListener is null after onDetach, so a save that arrives after detaching is dropped
        // instead of throwing.
        if (mListener != null) {
            mListener.onFragmentInteraction(intent);
        }
    }

    /**
     * The Context and Activity variants enforce the same requirement, so the host must implement
     * OnFragmentInteractionListener whichever variant the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host activity added while this form is
        // displayed.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // lets the host show the option to interview another candidate again
        mListener.onFragmentInteraction(new Intent(Constant.ACTION_MAKE_INTERVIEW_ANOTHER_CANDIDATE_VISIBLE));
    }
}
