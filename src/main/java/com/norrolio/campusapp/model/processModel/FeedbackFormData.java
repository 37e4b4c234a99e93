/*
 * Holds one feedback form's id, name and field definitions, built from a JSON object and passed
 * between Android components as a Parcel. The field definitions are kept as the JSON array's text
 * rather than as a JSONArray, so all three fields can be written and read as plain strings.
 */
package com.norrolio.campusapp.model.processModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedbackFormData implements Parcelable {

    private String feedbackFormId;
    private String feedbackFormName;
    /**
     * Serialized text of the formFields array; callers must parse it back into a JSONArray to
     * reach the individual field objects.
     */
    private String jsonArrayString;

    public String getJsonArrayString() {
        return jsonArrayString;
    }

    public void setJsonArrayString(String jsonArrayString) {
        this.jsonArrayString = jsonArrayString;
    }

    /**
     * Protected, so outside this package and its subclasses instances come only from parse or
     * CREATOR.
     */
    protected FeedbackFormData() {
    }

    public String getFeedbackFormId() {
        return feedbackFormId;
    }

    public void setFeedbackFormId(String feedbackFormId) {
        this.feedbackFormId = feedbackFormId;
    }

    public String getFeedbackFormName() {
        return feedbackFormName;
    }

    public void setFeedbackFormName(String feedbackFormName) {
        this.feedbackFormName = feedbackFormName;
    }

    private static final String FORM_ID = "formId",
            FORM_NAME = "formName",
            FORM_FIELDS = "formFields";

    public static FeedbackFormData parse(JSONObject jsonObject) {
        FeedbackFormData feedbackFormData = new FeedbackFormData();
        // Missing id or name keys give empty strings, since optString defaults to that.
        feedbackFormData.setFeedbackFormId(jsonObject.optString(FORM_ID));
        feedbackFormData.setFeedbackFormName(jsonObject.optString(FORM_NAME));
        feedbackFormData.setJsonArrayString(jsonObject.optJSONArray(FORM_FIELDS).toString());
        return feedbackFormData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them: id, name, then the field
        // text.
        dest.writeString(this.feedbackFormId);
        dest.writeString(this.feedbackFormName);
        dest.writeString(this.jsonArrayString);
    }

    protected FeedbackFormData(Parcel in) {
        this.feedbackFormId = in.readString();
        this.feedbackFormName = in.readString();
        this.jsonArrayString = in.readString();
    }

    public static final Parcelable.Creator<FeedbackFormData> CREATOR = new Parcelable.Creator<FeedbackFormData>() {
        @Override
        public FeedbackFormData createFromParcel(Parcel source) {
            return new FeedbackFormData(source);
        }

        @Override
        public FeedbackFormData[] newArray(int size) {
            return new FeedbackFormData[size];
        }
    };
}
