/*
 * Describes one candidate for a list: contact details, an optional tag, per-round statuses, a
 * final status, and a local selection flag that the JSON parsing never sets. parseCandidateContact
 * builds the candidates from a response's "list" value, and parseTotalItemsCount and
 * parseFilteredItemsCount read the "totalCount" and "total" counts from a response object.
 * Instances move between components as Parcelables, so the Parcel constructor has to read fields
 * in exactly the order writeToParcel writes them.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandidateContact implements Parcelable {

    private static final String ROUND_WISE_STATUS = "roundWiseStatus";
    private static final String FINAL_STATUS = "finalStatus";

    private String candidateName;
    private String candidateEmailId;
    private String candidateContactNo;
    private String profileImageUrl;
    /**
     * Not filled by parseCandidateContact, so parsed contacts start unselected. It survives
     * parceling as a single byte.
     */
    private boolean isSelected;
    private String candidatePublicId;
    private String tag;

    /**
     * Built by RoundWiseStatus.parse from the "roundWiseStatus" object of each list entry.
     * Parceling writes it as a typed list, and the Parcel constructor rebuilds it with
     * RoundWiseStatus.CREATOR.
     */
    private ArrayList<RoundWiseStatus> roundWiseStatusArrayList;
    private String finalStatus;

    public ArrayList<RoundWiseStatus> getRoundWiseStatusArrayList() {
        return roundWiseStatusArrayList;
    }

    public void setRoundWiseStatusArrayList(ArrayList<RoundWiseStatus> roundWiseStatusArrayList) {
        this.roundWiseStatusArrayList = roundWiseStatusArrayList;
    }

    public String getFinalStatus() {
        return finalStatus;
    }

    public void setFinalStatus(String finalStatus) {
        this.finalStatus = finalStatus;
    }

    public static final Creator<CandidateContact> CREATOR = new Creator<CandidateContact>() {
        @Override
        public CandidateContact createFromParcel(Parcel source) {
            return new CandidateContact(source);
        }

        @Override
        public CandidateContact[] newArray(int size) {
            return new CandidateContact[size];
        }
    };

    public CandidateContact() {
    }

    /**
     * The read order is id, name, email, contact number, image URL, tag, round list, selected
     * byte, final status. Swapping any two string reads would quietly move values into the wrong
     * fields, because Parcel carries no field names.
     */
    protected CandidateContact(Parcel in) {
        candidatePublicId = in.readString();
        candidateName = in.readString();
        candidateEmailId = in.readString();
        candidateContactNo = in.readString();
        profileImageUrl = in.readString();
        tag = in.readString();
        roundWiseStatusArrayList = in.createTypedArrayList(RoundWiseStatus.CREATOR);
        // Any non-zero byte counts as selected. writeToParcel writes only 1 or 0.
        isSelected = in.readByte() != 0;
        finalStatus = in.readString();
    }

    /**
     * Returns 0 when "totalCount" is missing or cannot be read as an int. The JSONException is
     * logged, not thrown, so callers see 0 both for an empty result and for a failed read.
     */
    public static int parseTotalItemsCount(JSONObject data) {
        int totalItemCount = 0;

        try {
            totalItemCount = data.getInt("totalCount");
        } catch (JSONException e) {
            AMLog.e(e);
        }

        return totalItemCount;
    }

    /**
     * Works like parseTotalItemsCount but reads the "total" key. A response can carry both keys,
     * so the two counts stay separate values.
     */
    public static int parseFilteredItemsCount(JSONObject data) {
        int totalItemCount = 0;

        try {
            totalItemCount = data.getInt("total");
        } catch (JSONException e) {
            AMLog.e(e);
        }

        return totalItemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCandidatePublicId() {
        return candidatePublicId;
    }

    public void setCandidatePublicId(String candidatePublicId) {
        this.candidatePublicId = candidatePublicId;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public void setCandidateName(String candidateName) {
        this.candidateName = candidateName;
    }

    public String getCandidateEmailId() {
        return candidateEmailId;
    }

    public void setCandidateEmailId(String candidateEmailId) {
        this.candidateEmailId = candidateEmailId;
    }

    public String getCandidateContactNo() {
        return candidateContactNo;
    }

    public void setCandidateContactNo(String candidateContactNo) {
        this.candidateContactNo = candidateContactNo;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * "list" may arrive either as an object keyed by some id or as an array. Both shapes yield the
     * same fields, and the keys of the object form are ignored. Any other value gives an empty
     * list. Keep the two branches in step when adding a field.
     */
    public static ArrayList<CandidateContact> parseCandidateContact(JSONObject jsonObject) {
        ArrayList<CandidateContact> candidateContacts = new ArrayList<>();

        try {
            // get throws JSONException when "list" is absent. The catch below then returns the
            // empty list.
            Object listObject = jsonObject.get("list");
            if (listObject instanceof JSONObject) {
                JSONObject listJsonObject = (JSONObject) listObject;

                Iterator<String> keys = listJsonObject.keys();
                JSONObject valueJsonObject;
                while (keys.hasNext()) {
                    String key = keys.next();
                    // If any value in the object is not itself an object, getJSONObject throws and
                    // parsing stops. Contacts added before that point stay in the returned list,
                    // so the result can be partial.
                    valueJsonObject = listJsonObject.getJSONObject(key);
                    CandidateContact candidateContact = new CandidateContact();
                    // Each optString here yields "" when its key is missing, with or without an
                    // explicit default, so no string field comes back null from a missing key.
                    candidateContact.setCandidatePublicId(
                            valueJsonObject.optString("candidatePublicId"));
                    candidateContact.setCandidateName(
                            valueJsonObject.optString("candidateName"));
                    candidateContact.setCandidateEmailId(
                            valueJsonObject.optString("emailId", ""));
                    candidateContact.setCandidateContactNo(
                            valueJsonObject.optString("contactNumber", ""));
                    candidateContact.setProfileImageUrl(
                            valueJsonObject.optString("profileImageUrl", ""));
                    candidateContact.setTag(valueJsonObject.optString("tag", ""));
                    candidateContact.setFinalStatus(valueJsonObject.optString(FINAL_STATUS));
                    // optJSONObject gives null when "roundWiseStatus" is missing or not an object,
                    // and that null is passed on to RoundWiseStatus.parse as is.
                    candidateContact.setRoundWiseStatusArrayList(RoundWiseStatus.parse(valueJsonObject.optJSONObject(ROUND_WISE_STATUS)));
                    candidateContacts.add(candidateContact);
                }
            } else if (listObject instanceof JSONArray) {
                JSONArray listJsonArray = (JSONArray) listObject;

                for (int i = 0; i < listJsonArray.length(); i++) {
                    // A non-object element throws here too, ending the loop with only the earlier
                    // contacts kept.
                    JSONObject valueJsonObject = listJsonArray.getJSONObject(i);
                    CandidateContact candidateContact = new CandidateContact();
                    candidateContact.setCandidatePublicId(
                            valueJsonObject.optString("candidatePublicId"));
                    candidateContact.setCandidateName(
                            valueJsonObject.optString("candidateName"));
                    candidateContact.setCandidateEmailId(
                            valueJsonObject.optString("emailId", ""));
                    candidateContact.setCandidateContactNo(
                            valueJsonObject.optString("contactNumber", ""));
                    candidateContact.setProfileImageUrl(
                            valueJsonObject.optString("profileImageUrl", ""));
                    candidateContact.setTag(valueJsonObject.optString("tag", ""));

                    candidateContact.setFinalStatus(valueJsonObject.optString(FINAL_STATUS));
                    candidateContact.setRoundWiseStatusArrayList(RoundWiseStatus.parse(valueJsonObject.optJSONObject(ROUND_WISE_STATUS)));
                    candidateContacts.add(candidateContact);
                }
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }

        return candidateContacts;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(candidatePublicId);
        dest.writeString(candidateName);
        dest.writeString(candidateEmailId);
        dest.writeString(candidateContactNo);
        dest.writeString(profileImageUrl);
        dest.writeString(tag);
        dest.writeTypedList(roundWiseStatusArrayList);
        // The boolean is written as 1 or 0, and the constructor reads it back by testing for
        // non-zero.
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(finalStatus);
    }
}
