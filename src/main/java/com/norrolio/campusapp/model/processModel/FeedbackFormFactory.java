/*
 * Turns a JSON array of form field definitions into field objects, one per recognised entry,
 * keeping the array's order. Each entry's fieldType string picks which of five field classes is
 * built. Every field receives the same context and the same candidate details map, passed through
 * unchanged.
 */
package com.norrolio.campusapp.model.processModel;

import android.content.Context;

import com.norrolio.campusapp.callback.FeedbackFormField;
import com.norrolio.campusapp.view.CalendarField;
import com.norrolio.campusapp.view.CheckBoxField;
import com.norrolio.campusapp.view.DropDownField;
import com.norrolio.campusapp.view.RadioButtonField;
import com.norrolio.campusapp.view.TextBoxField;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormFactory {
    private static final String FIELD_TYPE = "fieldType",
            TEXT_BOX = "Text Box",
            CHECK_BOX = "Checkbox",
            CALENDAR = "Calendar",
            DROP_DOWN = "Drop Down",
            RADIO_BUTTON = "Radio Button";

    /**
     * Entries whose fieldType matches none of the five labels are skipped without notice,
     * including ones with no fieldType key, where optString yields an empty string. The result can
     * therefore be shorter than the input. Example: types Text Box, Slider, Calendar give two
     * fields, a text box then a calendar.
     */
    public static ArrayList<FeedbackFormField> parse(Context context, JSONArray jsonArray, HashMap<String, String> candidateFeedbackDetailsMap) {
        ArrayList<FeedbackFormField> feedbackFormFieldArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The try sits inside the loop, so a JSONException on one entry is printed and the
            // remaining entries are still processed.
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // Matching is exact and case-sensitive, spaces included, so "Checkbox" matches but
                // "Check Box" does not.
                switch (jsonObject.optString(FIELD_TYPE)) {
                    case TEXT_BOX:
                        feedbackFormFieldArrayList.add(new TextBoxField(context, jsonObject, candidateFeedbackDetailsMap));
                        break;
                    case CHECK_BOX:
                        feedbackFormFieldArrayList.add(new CheckBoxField(context, jsonObject, candidateFeedbackDetailsMap));
                        break;
                    case CALENDAR:
                        feedbackFormFieldArrayList.add(new CalendarField(context, jsonObject, candidateFeedbackDetailsMap));
                        break;
                    case DROP_DOWN:
                        feedbackFormFieldArrayList.add(new DropDownField(context, jsonObject, candidateFeedbackDetailsMap));
                        break;
                    case RADIO_BUTTON:
                        feedbackFormFieldArrayList.add(new RadioButtonField(context, jsonObject, candidateFeedbackDetailsMap));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return feedbackFormFieldArrayList;
    }
}
