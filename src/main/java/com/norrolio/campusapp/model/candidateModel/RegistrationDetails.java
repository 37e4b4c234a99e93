/*
 * Holds one registration-form answer as three strings: type, name and value. parse builds a list
 * of them from a JSON array, using key names from Constant, and Candidate carries that list in its
 * own Parcel. The Parcel constructor reads the three strings in the order writeToParcel writes
 * them.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.campusapp.utility.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answered field of the candidate's registration form. For field type "File Upload" the value
 * is the URL of the file.
 */
public class RegistrationDetails implements Parcelable {

    private String fieldType;
    private String fieldName;
    private String fieldValue;

    public RegistrationDetails() {
    }

    /**
     * Reads type, name, value: the same order writeToParcel uses.
     */
    protected RegistrationDetails(Parcel in) {
        fieldType = in.readString();
        fieldName = in.readString();
        fieldValue = in.readString();
    }

    /**
     * Null gives an empty list; elements that are not objects are skipped. Missing keys read as "".
     */
    public static ArrayList<RegistrationDetails> parse(JSONArray jsonArray) {
        ArrayList<RegistrationDetails> registrationDetailsList = new ArrayList<>();
        if (jsonArray != null) {
            // Array index order is kept, so the fields come out in the order the server sent them;
            // skipped elements make the list shorter, e.g. [{...}, 3, {...}] gives two entries.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    RegistrationDetails registrationDetails = new RegistrationDetails();
                    registrationDetails.fieldType = jsonObject.optString(Constant.FORM_FIELD_TYPE);
                    registrationDetails.fieldName = jsonObject.optString(Constant.FORM_FIELD_NAME);
                    registrationDetails.fieldValue = jsonObject.optString(Constant.FORM_FIELD_VALUE);
                    registrationDetailsList.add(registrationDetails);
                }
            }
        }
        return registrationDetailsList;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    @Override
    public String toString() {
        return "RegistrationDetails{" +
                "fieldType='" + fieldType + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", fieldValue='" + fieldValue + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, or fields come back swapped.
        dest.writeString(fieldType);
        dest.writeString(fieldName);
        dest.writeString(fieldValue);
    }

    /**
     * Candidate's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild the
     * registrationDetails list.
     */
    public static final Creator<RegistrationDetails> CREATOR = new Creator<RegistrationDetails>() {
        @Override
        public RegistrationDetails createFromParcel(Parcel in) {
            return new RegistrationDetails(in);
        }

        @Override
        public RegistrationDetails[] newArray(int size) {
            return new RegistrationDetails[size];
        }
    };
}
