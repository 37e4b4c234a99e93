/*
 * Builds one drop-down question of a feedback form from a JSON field description and reports the
 * chosen answer. The constructor stores the candidate's earlier answers, calls parse on the JSON,
 * and then builds a vertical layout holding a label and a spinner, with the earlier answer
 * preselected. A listener on the spinner keeps the latest choice in spinnerSelectedValue.
 * getFormData returns that choice keyed by the lowercased field name, and only base-class state
 * passes through a Parcel.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.FeedbackFormSpinnerAdapter;
import com.norrolio.campusapp.model.AbstractFeedbackFormField;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DropDownField extends AbstractFeedbackFormField<LinearLayout> {
    private LinearLayout view;
    /**
     * Earlier answers keyed by lowercased field name; may be null, in which case the spinner
     * starts at its first item.
     */
    private HashMap<String, String> candidateFeedbackDetailsMap;
    /**
     * Last item the spinner reported as selected; null until its listener fires, and it stays null
     * when no spinner was built.
     */
    private String spinnerSelectedValue;

    @Override
    public LinearLayout getFieldView() {
        return view;
    }

    public void setFieldView(LinearLayout view) {
        this.view = view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public DropDownField(Context context, JSONObject feedbackObject, HashMap<String, String> candidateFeedbackDetailsMap) {
        this.candidateFeedbackDetailsMap = candidateFeedbackDetailsMap;
        // parse runs before createView, because createView reads getMandatory, getDisplayName,
        // getFieldValues and getFieldName.
        parse(feedbackObject);
        setFieldView(createView(context));
    }

    private LinearLayout createView(Context context) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins here and below are raw pixels, not scaled by screen density.
        layoutParams.setMargins(16, 5, 16, 15);
        linearLayout.setLayoutParams(layoutParams);

        TextView tvLabel = new TextView(context);
        // A mandatory value of 1 adds a trailing asterisk to the label, e.g. Branch becomes
        // Branch*.
        tvLabel.setText(getMandatory() == 1 ? getDisplayName() + "*" : getDisplayName());
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, 12, 0, 12);
        tvLabel.setLayoutParams(tvParams);
        linearLayout.addView(tvLabel);

        Spinner spinner = new Spinner(context);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spinner.setMinimumWidth(200);
        spinnerParams.setMargins(0, 2, 0, 2);
        spinner.setLayoutParams(spinnerParams);
        // Tints the spinner background with the divider colour; SRC_ATOP keeps the alpha of the
        // original background shape.
        spinner.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.divider_clr_group), PorterDuff.Mode.SRC_ATOP);

        // With no field values the layout holds only the label, and no spinner is added.
        if (!TextUtils.isEmpty(getFieldValues())) {
            // Only the map's values become items, in the map's insertion order; the keys are
            // dropped.
            LinkedHashMap<String, String> map = CampUtil.getKeyValMapFromSplit(getFieldValues(), Constant.SEPARATOR_COMMA, Constant.SEPARATOR_FEEDBACK_FORM_KEY_VAL);
            ArrayList<String> al = new ArrayList<>();
            int selectedIndex = 0;
            String selectedItem = null;
            if (candidateFeedbackDetailsMap != null) {
                selectedItem = candidateFeedbackDetailsMap.get(getFieldName().toLowerCase());
            }
            for (String item : map.values()) {
                al.add(item);
                // Example: values Yes, No and a stored answer No give selectedIndex 1; with no
                // match the spinner starts at index 0. With repeated values, indexOf yields the
                // index of the first copy.
                if (!TextUtils.isEmpty(selectedItem) && item.equals(selectedItem)) {
                    selectedIndex = al.indexOf(item);
                }
            }
            if (al != null && al.size() > 0) {
                FeedbackFormSpinnerAdapter formSpinnerAdapter = new FeedbackFormSpinnerAdapter(al);
                spinner.setAdapter(formSpinnerAdapter);
            }
            spinner.setSelection(selectedIndex);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps only the latest selection as text; getFormData reads it later.
                    spinnerSelectedValue = String.valueOf(parent.getSelectedItem());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            linearLayout.addView(spinner);
        }
        return linearLayout;
    }

    /**
     * A field rebuilt here by CREATOR has no view, answer map or selection, since writeToParcel
     * adds nothing to the base class data.
     */
    protected DropDownField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DropDownField> CREATOR = new Parcelable.Creator<DropDownField>() {
        @Override
        public DropDownField createFromParcel(Parcel source) {
            return new DropDownField(source);
        }

        @Override
        public DropDownField[] newArray(int size) {
            return new DropDownField[size];
        }
    };


    @Override
    public HashMap<String, String> getFormData() {
        HashMap<String, String> formData = new HashMap<>();
        // Returns a one-entry map; the value is null if no selection was ever reported.
        formData.put(getFieldName().toLowerCase(), spinnerSelectedValue);
        return formData;
    }

}
