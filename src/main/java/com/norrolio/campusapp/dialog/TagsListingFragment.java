/*
 * Shows a searchable list of tags in a dialog and lets the user pick one for a candidate.
 * newInstance packs the flags, the tag list and the current tag into arguments, and onCreate reads
 * them back. onCreateDialog then builds an AlertDialog whose buttons depend on the read-only flag,
 * and intializeView wires the list adapter and the search box. tagSelectedForCandidate starts as
 * the current tag and changes on item clicks, which are resolved against currentShowingList;
 * searchFilteredItems replaces that list with each filtered result. On OK the choice goes either
 * to a SignatureDialog or to the host as an ACTION_TAGS_SUBMIT intent, and on cancel the host
 * receives ACTION_SIGNATURE_DIALOG_CANCEL.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.TagsListAdapter;
import com.norrolio.campusapp.callback.SimpleRecyclerItemClickCallBack;
import com.norrolio.campusapp.listener.OnFragmentInteractionListener;

import java.util.ArrayList;

/**
 * TagsListingFragment creates TagListing as a dialog fragment
 */
public class TagsListingFragment extends DialogFragment implements SimpleRecyclerItemClickCallBack {

    public static final String ACTION_TAGS_SUBMIT = "ACTION_TAGS_SUBMIT";
    public static final String TAG_LIST_FRAGMENT_TAG = "TAG_LIST_FRAGMENT_TAG";


    private static final String TAGS_LIST = "TAGS_LIST";

    private static final String EXTRA_IS_SIGN_REQUIRED = "EXTRA_IS_SIGN_REQUIRED";

    private static final String CURRENT_TAG = "CURRENT_TAG";

    private static final String EXTRA_IS_READ_ONLY_DIALOG = "EXTRA_IS_READ_ONLY_DIALOG";

    private Context mContext;

    private OnFragmentInteractionListener mListener;

    private Dialog tagsListingDialog;

    private TagsListAdapter adapter;

    private ArrayList<String> tagsList;

    /**
     * The list the adapter is currently showing: the full tagsList until a search runs, then the
     * filtered copy, so click positions index into it.
     */
    private ArrayList<String> currentShowingList;

    private boolean isSequentialFlow;

    /**
     * Tag sent on OK; it is seeded with currentTagForCandidate when the view is built and is not
     * cleared by filtering.
     */
    private String tagSelectedForCandidate = "";

    private boolean isSignRequired;

    private boolean isReadOnlyDialog;

    private String currentTagForCandidate;

    /**
     * TagsListingFragment build and holds Dialog for TagsListing
     */
    public TagsListingFragment() {
        // Required empty public constructor
    }

    /**
     * Builds Dialog fragment
     *
     * @return TagsListingFragment
     */
    public static TagsListingFragment newInstance(Boolean isSequentialFlow,
                                                  ArrayList<String> tagsItemList,
                                                  Boolean isReadOnlyDialog,
                                                  String currentTagForCandidate,
                                                  boolean isSignatureRequired) {
        TagsListingFragment fragment = new TagsListingFragment();
        Bundle bundle = new Bundle();
        // This key is a literal rather than a constant, and onCreate reads it with the same
        // literal, so both spellings must change together.
        bundle.putBoolean("EXTRA_IS_SEQUENTIAL_FLOW", isSequentialFlow);
        bundle.putBoolean(EXTRA_IS_READ_ONLY_DIALOG, isReadOnlyDialog);
        bundle.putBoolean(EXTRA_IS_SIGN_REQUIRED, isSignatureRequired);
        bundle.putStringArrayList(TAGS_LIST, tagsItemList);
        bundle.putString(CURRENT_TAG, currentTagForCandidate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (context != null) {
            mContext = context;
        } else {
            mContext = getActivity();
        }
        // The host must implement OnFragmentInteractionListener, otherwise this cast throws
        // ClassCastException; the listener receives both the submit and the cancel intents.
        mListener = (OnFragmentInteractionListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSequentialFlow = bundle.getBoolean("EXTRA_IS_SEQUENTIAL_FLOW");
            isReadOnlyDialog = bundle.getBoolean(EXTRA_IS_READ_ONLY_DIALOG);
            isSignRequired = bundle.getBoolean(EXTRA_IS_SIGN_REQUIRED);
            tagsList = bundle.getStringArrayList(TAGS_LIST);
            currentTagForCandidate = bundle.getString(CURRENT_TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // A read-only dialog gets only a neutral OK that dismisses it, with no submit and no
        // Cancel; an editable dialog gets OK to submit and Cancel.
        if (isReadOnlyDialog) {
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tagsListingDialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // When a signature is required, the selected tag is passed on to
                    // SignatureDialog and nothing is sent to the listener here; otherwise the tag
                    // is sent to the host right away.
                    if (isSignRequired) {
                        SignatureDialog signatureDialog = SignatureDialog.newInstance(isSequentialFlow,
                                tagSelectedForCandidate);
                        signatureDialog.show(getActivity().getSupportFragmentManager(),
                                "SIGNATURE_FRAGMENT_TAG");
                    } else {
                        Intent intent = new Intent(ACTION_TAGS_SUBMIT);
                        intent.putExtra("EXTRA_CANDIDATE_TAG", tagSelectedForCandidate);
                        mListener.onFragmentInteraction(intent);
                    }
                }
            })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel() rather than dismiss() goes through DialogFragment's cancel
                            // listener, so onCancel runs and notifies the host.
                            tagsListingDialog.cancel();
                        }
                    });
        }
        // Get the layout inflater
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_tag_listing, null);
        intializeView(view);
        builder.setView(view);

        // Create the AlertDialog object and return it
        tagsListingDialog = builder.create();
        tagsListingDialog.setTitle(R.string.tag_list_dialog_title);
        tagsListingDialog.setCancelable(true);
        // Touching outside the dialog or pressing back also cancels it, which takes the same
        // onCancel path as the Cancel button.
        tagsListingDialog.setCanceledOnTouchOutside(true);

        return tagsListingDialog;
    }

    private void intializeView(View view) {
        /*find position of previously selected item*/
        Integer position = tagsList.indexOf(currentTagForCandidate);

        // If the user presses OK without clicking a row, the previously assigned tag is submitted
        // unchanged.
        tagSelectedForCandidate = currentTagForCandidate;

        // Both fields refer to the same list object, not a copy.
        currentShowingList = tagsList;

        // position is -1 when currentTagForCandidate is null or not in tagsList, so in that case
        // no row is passed as selected.
        adapter = new TagsListAdapter(mContext, tagsList, this, position, isReadOnlyDialog);

        RecyclerView rvTagsList = (RecyclerView) view.findViewById(R.id.rvTagsListing);
        rvTagsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTagsList.setAdapter(adapter);

        EditText etSearchTag = (EditText) view.findViewById(R.id.etSearchTag);
        etSearchTag.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is filtered again after every edit, so clearing the box restores the
                // full list.
                searchFilteredItems(s.toString());
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Intent intent = new Intent("ACTION_SIGNATURE_DIALOG_CANCEL");
        // This runs for every cancel, whether from the Cancel button, back or an outside touch,
        // but not when the read-only OK dismisses the dialog.
        mListener.onFragmentInteraction(intent);
    }

    @Override
    public void onItemClick(View v, int position) {
        // position comes from the adapter's current list, which updateList keeps equal to
        // currentShowingList, so after filtering it maps to the filtered tag.
        tagSelectedForCandidate = currentShowingList.get(position);
    }

    /**
     * searchFilteredItems is used for searching tag from List
     *
     * @param text search data which user wants to search from given list
     */
    void searchFilteredItems(String text) {

        ArrayList<String> temp = new ArrayList<>();
        for (String tagName : tagsList) {
            // Case-insensitive substring match; for example "ja" keeps both "Java" and "Ninja",
            // and an empty string keeps every tag.
            if (tagName.toLowerCase().contains(text.toLowerCase())) {
                temp.add(tagName);
            }
        }
        currentShowingList = temp;

        /*find position of previously selected item*/
        int mSelectedPosition = temp.indexOf(tagSelectedForCandidate);
        // mSelectedPosition is -1 when the chosen tag is filtered out; the choice itself stays in
        // tagSelectedForCandidate and is highlighted again once a later search includes it.
        adapter.updateList(temp, mSelectedPosition);
    }
}
