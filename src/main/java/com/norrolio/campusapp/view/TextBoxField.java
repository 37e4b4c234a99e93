/*
 * Builds an Android text input field for a feedback form from a JSON description, then reports
 * what the user typed. The constructor parses the JSON through the base class and builds a
 * TextInputLayout around a single-line edit text. That edit text is prefilled from an optional map
 * of earlier answers and given a keyboard type chosen from the field's data type. getFormData
 * later reads the edit text back into a one-entry map keyed by the lowercased field name. Parcel
 * support passes only base-class state.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norrolio.campusapp.model.AbstractFeedbackFormField;

import java.util.HashMap;

import org.json.JSONObject;

public class TextBoxField extends AbstractFeedbackFormField<TextInputLayout> {

    //Instance variables
    private HashMap<String, String> candidateFeedbackDetailsMap;
    /**
     * Set once by the constructor through setFieldView. getFormData reads the typed text from it.
     */
    private TextInputLayout view;

    //Constants
    private static final String INPUT_TYPE_EMAIL = "Email";
    private static final String INPUT_TYPE_MOBILE = "Mobile";
    private static final String INPUT_TYPE_NUMERIC = "Numeric";
    private static final String INPUT_TYPE_TITLE_CASE = "Title Case";
    private static final String INPUT_TYPE_ALPHABETS = "Alphabets";

    /**
     * parse must run before createView, which reads the name, display name, mandatory flag and
     * data type. The map must be assigned first because createView reads it for prefill.
     */
    public TextBoxField(final Context context, final JSONObject textBoxJsonObject, HashMap<String, String> candidateFeedbackDetailsMap) {
        this.candidateFeedbackDetailsMap = candidateFeedbackDetailsMap;
        parse(textBoxJsonObject);
        setFieldView(createView(context));
    }


    private TextInputLayout createView(final Context context) {
        final TextInputLayout textInputLayout = new TextInputLayout(context);
        layoutParams.setMargins(0, 8, 0, 8);
        textInputLayout.setLayoutParams(layoutParams);
        final TextInputEditText textInputEditText = new TextInputEditText(context);
        textInputLayout.addView(textInputEditText);
        // A mandatory flag of 1 with display name "Email" gives the hint "Email*". Any other value
        // shows the plain name.
        textInputLayout.setHint(getMandatory() == 1 ? (getDisplayName() + "*") : getDisplayName());
        textInputLayout.setFocusable(false);
        textInputEditText.setMaxLines(1);
        textInputEditText.setSingleLine(true);
        textInputEditText.setImeOptions(EditorInfo.IME_NULL);
        final String dataType = getFieldDataType();
        // The lookup uses the lowercased field name, so field "FirstName" reads key "firstname". A
        // null map, a missing key or an empty value leaves the box blank.
        if(candidateFeedbackDetailsMap != null && !TextUtils.isEmpty(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()))) {
            textInputEditText.setText(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()));
        }
        // A null or unrecognised data type keeps the edit text's default input type.
        if(dataType != null) {
            switch (dataType) {
                case INPUT_TYPE_ALPHABETS:
                    // setRawInputType only picks the keyboard. It does not restrict which
                    // characters can be entered.
                    textInputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case INPUT_TYPE_EMAIL:
                    textInputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                // Mobile and Numeric share the phone keypad.
                case INPUT_TYPE_MOBILE:
                case INPUT_TYPE_NUMERIC:
                    textInputEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case INPUT_TYPE_TITLE_CASE:
                    textInputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
            }
        }
        return textInputLayout;
    }

    public void setFieldView(final TextInputLayout view) {
        this.view = view;
    }

    @Override
    public TextInputLayout getFieldView() {
        return view;
    }

    @Override
    public HashMap<String, String> getFormData() {
        HashMap<String, String> textBoxDataMap = new HashMap<>();
        EditText editText = getFieldView().getEditText();
        if(editText != null) {
            // The key is lowercased the same way as the prefill lookup, so a saved value maps back
            // to this field. If there is no edit text, the map is empty.
            textBoxDataMap.put(getFieldName().toLowerCase(), editText.getText().toString());
        }
        return textBoxDataMap;
    }

    //region Parcel methods
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This class adds nothing to the parcel. Only the base class's state is written.
        super.writeToParcel(dest, flags);
    }

    public TextBoxField(Context context, JSONObject jsonObject) {}

    protected TextBoxField(Parcel in) {
        super(in);
    }

    /**
     * Android rebuilds instances through the Parcel constructor, which restores base-class state
     * only.
     */
    public static final Parcelable.Creator<TextBoxField> CREATOR = new Parcelable.Creator<TextBoxField>() {
        @Override
        public TextBoxField createFromParcel(Parcel source) {
            return new TextBoxField(source);
        }

        @Override
        public TextBoxField[] newArray(int size) {
            return new TextBoxField[size];
        }
    };
    //endregion
}
