/*
 * Builds a labelled vertical list of check boxes for a feedback form from the field's value string
 * and reads the checked labels back out. createView adds a label first, then one box per key-value
 * pair split from getFieldValues, showing the value and tagging the box with the key. Boxes whose
 * label appears in the saved comma-joined string for the lower-cased field name start checked.
 * getFormData skips the label and joins the checked labels with commas under that same key, which
 * is the format createView reads back.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.AbstractFeedbackFormField;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class CheckBoxField extends AbstractFeedbackFormField<LinearLayout> {

    private LinearLayout view;
    private HashMap<String, String> candidateFeedbackDetailsMap;

    public static final Parcelable.Creator<CheckBoxField> CREATOR = new Parcelable.Creator<CheckBoxField>() {
        public CheckBoxField createFromParcel(Parcel source) {
            return new CheckBoxField(source);
        }

        public CheckBoxField[] newArray(int size) {
            return new CheckBoxField[size];
        }
    };

    @Override
    public LinearLayout getFieldView() {
        return view;
    }

    @Override
    public HashMap<String, String> getFormData() {

        HashMap<String, String> nameValueHashMap = new HashMap<>();
        String keyName = getFieldName().toLowerCase();
        LinearLayout linearLayout = getFieldView();
        int childCount = linearLayout.getChildCount();
        CheckBox tempCheckBox;
        StringBuilder value = new StringBuilder();
        boolean isDataCollected = false;
        // Starts at 1 because child 0 is the label TextView; every later child is a CheckBox, so
        // the cast holds.
        for (int i = 1; i < childCount; i++) {
            tempCheckBox = (CheckBox) linearLayout.getChildAt(i);
            if (tempCheckBox.isChecked()) {
                // Boxes "Java", "SQL" and "Go" with the first and last checked give "Java,Go";
                // with none checked an empty string is still stored under the key.
                if (isDataCollected) {
                    value.append(",");
                }
                value.append(tempCheckBox.getText().toString());
                isDataCollected = true;
            }
        }
        nameValueHashMap.put(keyName, value.toString());
        return nameValueHashMap;
    }

    public CheckBoxField(Context context , JSONObject data, HashMap<String, String> candidateFeedbackDetailsMap) {
        this.candidateFeedbackDetailsMap = candidateFeedbackDetailsMap;
        // parse must run before createView, which reads the display name, values and field name.
        parse(data);
        setView(createView(context));
    }

    private LinearLayout createView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvLabel = new TextView(context);
        tvLabel.setPadding(8, 8, 8, 8);
        tvLabel.setText(getMandatory() == 1 ? getDisplayName() + "*" : getDisplayName());
        linearLayout.addView(tvLabel);
        String values = getFieldValues();
        // Splits the values into key-value pairs using the comma and key-value separator
        // constants; the LinkedHashMap keeps their order, so the boxes appear in that order.
        LinkedHashMap<String, String> checkBoxMap = CampUtil.getKeyValMapFromSplit(values, Constant.SEPARATOR_COMMA, Constant.SEPARATOR_FEEDBACK_FORM_KEY_VAL);
        String availableValues = null;
        if(candidateFeedbackDetailsMap != null && !TextUtils.isEmpty(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()))) {
            availableValues = candidateFeedbackDetailsMap.get(getFieldName().toLowerCase());
        }

        if (checkBoxMap != null) {
            // The key array is taken once so that the i-th key pairs with the i-th box.
            Object[] keyTemp = checkBoxMap.keySet().toArray();
            String keyString, valueString;
            for (int i = 0; i < checkBoxMap.size(); i++) {
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins of 16 and 5 are in pixels.
                parms.setMargins(2*8, 5, 2*8, 5);
                CheckBox tempCheckBox = new CheckBox(context);
                tempCheckBox.setLayoutParams(parms);
                tempCheckBox.setTextColor(ContextCompat.getColor(context, R.color.appTextColorSecondary));
                keyString = (String) keyTemp[i];

                valueString = checkBoxMap.get(keyString);
                tempCheckBox.setText(valueString);

                // The key is kept as the tag, while the shown value is what getFormData collects.
                tempCheckBox.setTag(keyString);
                linearLayout.addView(tempCheckBox);
                // The saved string holds the checked labels joined by commas, as getFormData
                // writes them; only a whole label checks its box.
                if(availableValues != null && Arrays.asList(availableValues.split(",")).contains(valueString)) {
                    tempCheckBox.setChecked(true);
                }
            }
        }

        return linearLayout;
    }

    protected CheckBoxField(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public void setView(LinearLayout view) {
        this.view = view;
    }
}
