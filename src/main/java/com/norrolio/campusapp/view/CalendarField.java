/*
 * Provides a read-only text field for a feedback form whose value is chosen in a date dialog. The
 * constructor parses the field's JSON and then builds the layout, filling in any saved value found
 * under the lower-cased field name. A tap on the text opens the picker, whose callback writes the
 * chosen date back into the text, and getFormData reads it out under that same key. Only the
 * parent's state goes through a Parcel, so a field rebuilt from one has no context, view or map
 * set.
 */
package com.norrolio.campusapp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrolio.campusapp.callback.DateChangeCallback;
import com.norrolio.campusapp.dialog.DatePickerFragment;
import com.norrolio.campusapp.model.AbstractFeedbackFormField;

import java.util.HashMap;

import org.json.JSONObject;

public class CalendarField extends AbstractFeedbackFormField<TextInputLayout> implements View.OnClickListener {

    private Context context;
    private TextInputLayout view;
    private HashMap<String, String> candidateFeedbackDetailsMap;
    private TextInputEditText textInputEditText;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Parcelable.Creator<CalendarField> CREATOR = new Parcelable.Creator<CalendarField>() {
        public CalendarField createFromParcel(Parcel source) {
            return new CalendarField(source);
        }

        public CalendarField[] newArray(int size) {
            return new CalendarField[size];
        }
    };

    public void setFieldView(TextInputLayout textInputLayout) {
        this.view = textInputLayout;
    }

    @Override
    public TextInputLayout getFieldView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // The callback writes into this field's own textInputEditText; the layout id is handed to
        // the dialog.
        DatePickerFragment mDatePickerFragment = DatePickerFragment.newFeedbackInstance(new DateChangeCallback() {
            @Override
            public void onDateChange(String date) {
                textInputEditText.setText(date);
            }
        }, getFieldView().getId());
        // context must be an Activity; the cast is how its fragment manager is reached.
        mDatePickerFragment.show(((Activity)context).getFragmentManager(), "Feedback Calendar");
    }

    public CalendarField(Context context, JSONObject data, HashMap<String, String> candidateFeedbackDetailsMap) {
        this.candidateFeedbackDetailsMap = candidateFeedbackDetailsMap;
        this.context = context;
        // parse must run before createView, which reads the display name, mandatory flag and field
        // name.
        parse(data);
        setFieldView(createView(context));
    }

    private TextInputLayout createView(Context context) {
        TextInputLayout textInputLayout = new TextInputLayout(context);
        // Sets the margins on layoutParams, which comes from the parent class, before assigning it
        // to this layout.
        layoutParams.setMargins(0, 8, 0, 8);
        textInputLayout.setLayoutParams(layoutParams);
        textInputEditText = new TextInputEditText(context);
        textInputLayout.addView(textInputEditText);
        textInputLayout.setHint(getMandatory() == 1 ? getDisplayName() + "*" : getDisplayName());
        // With no focus and no cursor, typing is blocked, so the date dialog opened by onClick is
        // the way to set the value.
        textInputEditText.setFocusable(false);
        textInputEditText.setCursorVisible(false);
        textInputEditText.setSingleLine(true);
        textInputEditText.setMaxLines(1);
        if(candidateFeedbackDetailsMap != null && !TextUtils.isEmpty(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()))) {
            textInputEditText.setText(candidateFeedbackDetailsMap.get(getFieldName().toLowerCase()));
        }
        textInputEditText.setOnClickListener(this);

        return textInputLayout;
    }

    protected CalendarField(Parcel in) {
        super(in);
    }

    @Override
    public HashMap<String, String> getFormData() {
        HashMap<String, String> nameValueHashMap = new HashMap<>();
        EditText editText = getFieldView().getEditText();
        // getEditText gives the inner text box that createView added; the null check leaves the
        // map empty if there is none.
        if (editText != null) {
            nameValueHashMap.put(getFieldName().toLowerCase(), editText.getText().toString());
        }
        return nameValueHashMap;
    }
}
