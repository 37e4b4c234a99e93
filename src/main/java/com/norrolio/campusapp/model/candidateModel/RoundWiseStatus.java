/*
 * Represents a candidate's state in one process round, parsed from a JSON object keyed by round
 * and passed between components as a Parcelable. parse walks the object's keys, uses each key only
 * to fetch its entry, and takes the round id from the entry's own processRoundId field. Only
 * resultStatus and obtainedMarks have setters, so the other fields keep the values they got from
 * parsing or unparcelling. The Parcel constructor and writeToParcel share one order: five strings,
 * then the int interviewerId.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A candidate's state in one round, as shown in the candidate list. Marks and statuses are kept
 * as the strings the list shows; resultStatus is numeric text.
 */
public class RoundWiseStatus implements Parcelable {
    private static final String PROCESS_ROUND_ID = "processRoundId";
    private static final String PROCESS_ROUND_NAME = "processRoundName";
    private static final String RESULT_STATUS = "resultStatus";
    private static final String OBTAINED_MARKS = "obtainedMarks";
    private static final String MAX_MARKS = "maxMarks";
    private static final String INTERVIEWER_ID = "interviewerId";

    /**
     * Kept as text, unlike the int processRoundId that RoundScore lookups in Candidate use, so
     * matching the two needs a conversion.
     */
    private String processRoundId;
    private String processRoundName;
    private String resultStatus;
    private String obtainedMarks;
    private String maxMarks;
    /**
     * 0 when the key is missing or its value cannot be read as an int.
     */
    private int interviewerId;

    public RoundWiseStatus() {
    }

    /**
     * Reads the five strings and then the int, in writeToParcel's order.
     */
    protected RoundWiseStatus(Parcel in) {
        processRoundId = in.readString();
        processRoundName = in.readString();
        resultStatus = in.readString();
        obtainedMarks = in.readString();
        maxMarks = in.readString();
        interviewerId = in.readInt();
    }

    /**
     * roundWiseStatus maps each processRoundId to its entry; entries come out in the object's
     * order. Null gives an empty list, and values that are not objects are skipped.
     */
    public static ArrayList<RoundWiseStatus> parse(JSONObject roundWiseStatusJson) {
        ArrayList<RoundWiseStatus> roundWiseStatuses = new ArrayList<>();
        if (roundWiseStatusJson != null) {
            Iterator<String> keys = roundWiseStatusJson.keys();
            while (keys.hasNext()) {
                // optJSONObject gives null for a value that is not an object, e.g. {"7": {...},
                // "8": 5} yields one entry.
                JSONObject jsonObject = roundWiseStatusJson.optJSONObject(keys.next());
                if (jsonObject != null) {
                    RoundWiseStatus roundWiseStatus = new RoundWiseStatus();
                    // optString turns a numeric id such as 7 into "7" and a missing key into "".
                    roundWiseStatus.processRoundId = jsonObject.optString(PROCESS_ROUND_ID);
                    roundWiseStatus.processRoundName = jsonObject.optString(PROCESS_ROUND_NAME);
                    roundWiseStatus.resultStatus = jsonObject.optString(RESULT_STATUS);
                    roundWiseStatus.obtainedMarks = jsonObject.optString(OBTAINED_MARKS);
                    roundWiseStatus.maxMarks = jsonObject.optString(MAX_MARKS);
                    // optInt accepts numeric text, so "12" becomes 12.
                    roundWiseStatus.interviewerId = jsonObject.optInt(INTERVIEWER_ID);
                    roundWiseStatuses.add(roundWiseStatus);
                }
            }
        }
        return roundWiseStatuses;
    }

    public String getProcessRoundId() {
        return processRoundId;
    }

    public String getProcessRoundName() {
        return processRoundName;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getObtainedMarks() {
        return obtainedMarks;
    }

    public void setObtainedMarks(String obtainedMarks) {
        this.obtainedMarks = obtainedMarks;
    }

    public String getMaxMarks() {
        return maxMarks;
    }

    public int getInterviewerId() {
        return interviewerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, with the int last.
        dest.writeString(processRoundId);
        dest.writeString(processRoundName);
        dest.writeString(resultStatus);
        dest.writeString(obtainedMarks);
        dest.writeString(maxMarks);
        dest.writeInt(interviewerId);
    }

    public static final Creator<RoundWiseStatus> CREATOR = new Creator<RoundWiseStatus>() {
        @Override
        public RoundWiseStatus createFromParcel(Parcel in) {
            return new RoundWiseStatus(in);
        }

        @Override
        public RoundWiseStatus[] newArray(int size) {
            return new RoundWiseStatus[size];
        }
    };
}
