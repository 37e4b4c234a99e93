/*
 * Carries an interviewer's id, name, email and contact number as strings, parsed from a JSON array
 * or restored from a Parcel. parseInterviewerData builds the list from server JSON, and
 * getInterviewerNameList projects that list onto names in the same order. writeToParcel and the
 * Parcel constructor share one field order.
 */
package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewerDataModel implements Parcelable {

    private String interviewerId;
    private String name;
    private String emailId;
    private String contactNo;

    public String getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(String interviewerId) {
        this.interviewerId = interviewerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public static ArrayList<InterviewerDataModel> parseInterviewerData(JSONArray jsonArray) {
        ArrayList<InterviewerDataModel> interviewerDataModels = new ArrayList<>();
        // The try wraps the whole loop, so the first JSONException stops parsing and the method
        // returns only the entries read before it; for example, if element 2 of 5 lacks
        // interviewerId, the result holds elements 0 and 1.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                InterviewerDataModel interviewerDataModel = new InterviewerDataModel();
                // interviewerId is required and getString throws when it is absent, while name,
                // email and contact fall back to optString's default.
                interviewerDataModel.setInterviewerId(jsonObject.getString("interviewerId"));
                interviewerDataModel.setName(jsonObject.optString("name"));
                interviewerDataModel.setEmailId(jsonObject.optString("emailId"));
                interviewerDataModel.setContactNo(jsonObject.optString("contactNo"));
                interviewerDataModels.add(interviewerDataModel);
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return interviewerDataModels;
    }

    /**
     * Adds one name per model in input order, so index i in the result matches index i in the
     * input list; a null name is added as it is.
     */
    public static ArrayList<String> getInterviewerNameList(ArrayList<InterviewerDataModel> interviewerDataModels) {
        ArrayList<String> interviewerNameList = new ArrayList<>();

        for (InterviewerDataModel interviewerDataModel : interviewerDataModels) {
            interviewerNameList.add(interviewerDataModel.getName());
        }
        return interviewerNameList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.interviewerId);
        dest.writeString(this.name);
        dest.writeString(this.emailId);
        dest.writeString(this.contactNo);
    }

    public InterviewerDataModel() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them (id, name, email, contact); changing
     * one side alone would shift every later field.
     */
    protected InterviewerDataModel(Parcel in) {
        this.interviewerId = in.readString();
        this.name = in.readString();
        this.emailId = in.readString();
        this.contactNo = in.readString();
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel and create typed arrays of this
     * class.
     */
    public static final Parcelable.Creator<InterviewerDataModel> CREATOR = new Parcelable.Creator<InterviewerDataModel>() {
        public InterviewerDataModel createFromParcel(Parcel source) {
            return new InterviewerDataModel(source);
        }

        public InterviewerDataModel[] newArray(int size) {
            return new InterviewerDataModel[size];
        }
    };
}
