/*
 * Builds one single-choice question of a feedback form from a JSON field description as a
 * RadioGroup and reports the checked answer. The constructor stores the candidate's earlier
 * answers, calls parse and then createView. createView adds a label and one button per option, and
 * checks the button that matches the earlier answer. getFormData reads the checked button's tag
 * back under the lowercased field name, and only base-class state passes through a Parcel.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.AbstractFeedbackFormField;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class RadioButtonField extends AbstractFeedbackFormField<RadioGroup> {
    private RadioGroup view;
    /**
     * Earlier answers keyed by lowercased field name; may be null.
     */
    private HashMap<String, String> candidateFeedbackDetailsMap;


    @Override
    public RadioGroup getFieldView() {
        return view;
    }

    public void setFieldView(RadioGroup view) {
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

    public RadioButtonField(Context context, JSONObject feedbackObject, HashMap<String, String> candidateFeedbackDetailsMap) {
        this.candidateFeedbackDetailsMap = candidateFeedbackDetailsMap;
        parse(feedbackObject);
        setFieldView(createView(context));
    }

    private RadioGroup createView(Context context) {
        RadioGroup radioGroup = new RadioGroup(context);

        TextView textView = new TextView(context);
        textView.setPadding(8, 8, 8, 8);

        textView.setText(getMandatory() == 1 ? getDisplayName() + "*" : getDisplayName());
        // The label is the group's first child, ahead of the buttons.
        radioGroup.addView(textView);

        LinkedHashMap<String, String> nameValuePair = CampUtil.getKeyValMapFromSplit(getFieldValues(), Constant.SEPARATOR_COMMA, Constant.SEPARATOR_FEEDBACK_FORM_KEY_VAL);
        String checkedValue = null;

        // An empty stored answer counts as none, so no button starts checked.
        if (candidateFeedbackDetailsMap != null && !TextUtils.isEmpty(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()))) {
            checkedValue = candidateFeedbackDetailsMap.get(getFieldName().toLowerCase());
        }

        if (nameValuePair != null) {
            // Keys are read in the map's insertion order so the buttons follow the option order;
            // only the values are shown.
            Object keys[] = nameValuePair.keySet().toArray();
            for (int i = 0; i < nameValuePair.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setPadding(16, 16, 16, 16);
                radioButton.setTextColor(ContextCompat.getColor(context, R.color.appTextColorSecondary));

                String key = (String) keys[i];
                String value = nameValuePair.get(key);
                radioButton.setText(value);
                // The tag holds the value that getFormData returns for this button.
                radioButton.setTag(value);

                radioGroup.addView(radioButton);
                // Example: options Yes, No with a stored answer No check only the second button.
                if (checkedValue != null && checkedValue.equals(value)) {
                    radioButton.setChecked(true);
                }

            }
        }

        return radioGroup;
    }

    /**
     * A rebuilt field has no view or answer map, since writeToParcel adds nothing beyond the base
     * class.
     */
    protected RadioButtonField(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RadioButtonField> CREATOR = new Parcelable.Creator<RadioButtonField>() {
        @Override
        public RadioButtonField createFromParcel(Parcel source) {
            return new RadioButtonField(source);
        }

        @Override
        public RadioButtonField[] newArray(int size) {
            return new RadioButtonField[size];
        }
    };

    @Override
    public HashMap<String, String> getFormData() {
        HashMap<String, String> formData = new HashMap<>();
        String key = getFieldName().toLowerCase();
        String value = "";
        // With nothing checked the id is -1, findViewById finds no view, and the value stays an
        // empty string.
        int radioButtonID = getFieldView().getCheckedRadioButtonId();
        View radioButton = getFieldView().findViewById(radioButtonID);
        if (radioButton != null) {
            value = (String) radioButton.getTag();
        }
        formData.put(key, value);
        return formData;
    }

}
