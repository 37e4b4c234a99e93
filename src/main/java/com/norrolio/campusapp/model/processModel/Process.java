/*
 * Parses a process JSON object into a Process that holds its metadata and its rounds, and moves it
 * between Android components as a Parcel. parseResponse reads the rounds array several times
 * through Round.parseList, once per round type and once more with a null type for the list sorted
 * by sequence number. The interview list ends up holding the feedback-form rounds as well.
 * parseRoundDetails is a separate pass over the same kind of JSON that only builds filter entries
 * for group discussion and interview rounds.
 */
package com.norrolio.campusapp.model.processModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.campusapp.model.FilterRoundDetails;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Process implements Parcelable {
    private int processId;
    private int assessUserId;
    private String processName;
    private String processDisplayName;
    private String createdOn;
    private int status;
    private boolean isSequence;
    /**
     * Filled by parseResponse from the rounds array, one list per round type; stays null on an
     * instance made with the no-argument constructor until set.
     */
    private List<Round> groupDiscussionRounds;
    private List<Round> feedBackFormRounds;
    /**
     * After parseResponse this also contains every feedback-form round, appended after the
     * interview rounds.
     */
    private List<Round> interviewRounds;

    public List<Round> getFeedBackFormRounds() {
        return feedBackFormRounds;
    }

    /**
     * Initialised here so parseResponse can clear and fill it on a new instance; the Parcel
     * constructor replaces it with the list it reads.
     */
    private List<Round> sequencedRounds = new ArrayList<>();

    public Process() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including the four round lists;
     * changing either side alone corrupts the result.
     */
    protected Process(Parcel in) {
        this.processId = in.readInt();
        this.assessUserId = in.readInt();
        this.processName = in.readString();
        this.processDisplayName = in.readString();
        this.createdOn = in.readString();
        this.status = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false.
        this.isSequence = in.readByte() != 0;
        this.groupDiscussionRounds = in.createTypedArrayList(Round.CREATOR);
        this.feedBackFormRounds = in.createTypedArrayList(Round.CREATOR);
        this.interviewRounds = in.createTypedArrayList(Round.CREATOR);
        this.sequencedRounds = in.createTypedArrayList(Round.CREATOR);
    }

    public static final Creator<Process> CREATOR = new Creator<Process>() {
        @Override
        public Process createFromParcel(Parcel in) {
            return new Process(in);
        }

        @Override
        public Process[] newArray(int size) {
            return new Process[size];
        }
    };

    private static final String PROCESS_ID = "processId",
            ASSESS_USER_ID = "iassessUserId",
            PROCESS_NAME = "processName",
            PROCESS_DISPLAY_NAME = "processDisplayName",
            CREATED_ON = "createdOn",
            STATUS = "status",
            ADVANCE_SETTINGS = "advanceSettings",
            IS_SEQUENCE = "isSequence",
            ROUNDS = "rounds";

    /**
     * Returns null when the object is null or lacks processId or rounds; other missing keys fall
     * back to 0 or empty strings through optInt and optString.
     */
    public static Process parseResponse(JSONObject jsonObject) {
        Process process = null;
        if (jsonObject != null && jsonObject.has(PROCESS_ID) && jsonObject.has(ROUNDS)) {
            process = new Process();
            process.setProcessId(jsonObject.optInt(PROCESS_ID));
            process.setAssessUserId(jsonObject.optInt(ASSESS_USER_ID));
            process.setProcessName(jsonObject.optString(PROCESS_NAME));
            process.setProcessDisplayName(jsonObject.optString(PROCESS_DISPLAY_NAME));
            process.setCreatedOn(jsonObject.optString(CREATED_ON));
            process.setStatus(jsonObject.optInt(STATUS));
            try {
                //advance settings may be missing, so optJSONObject can return null; the null pointer
                //exception is caught here
                process.setSequence(jsonObject.optJSONObject(ADVANCE_SETTINGS).optBoolean(IS_SEQUENCE, false));
            } catch (NullPointerException e) {
                e.printStackTrace();
                process.setSequence(false);
            }
            process.groupDiscussionRounds = Round.parseList(jsonObject.optJSONArray(ROUNDS), Round.ROUND_TYPE_GROUP_DISCUSSION);
            process.interviewRounds = Round.parseList(jsonObject.optJSONArray(ROUNDS), Round.ROUND_TYPE_INTERVIEW);
            process.feedBackFormRounds = Round.parseList(jsonObject.optJSONArray(ROUNDS), Round.ROUND_TYPE_FEEDBACK_FORM);

            // Runs after both lists are parsed, so interviewRounds keeps its own rounds first and
            // then the feedback-form rounds, while feedBackFormRounds itself is left as parsed.
            process.interviewRounds.addAll(process.feedBackFormRounds);
            process.sequencedRounds.clear();
            // The rounds are parsed again, passing null as the round type, and sorted ascending by
            // sequence to give the order returned by getSequencedRoundsList.
            process.sequencedRounds.addAll(getSortedRoundList(Round.parseList(jsonObject.optJSONArray(ROUNDS), null)));
        }

        return process;
    }

    private static List<Round> getSortedRoundList(List<Round> roundsList){
        Collections.sort(roundsList, new RoundSequenceComparator());
        return roundsList;
    }

    /**
     * Any JSONException, such as a missing rounds array or a round without roundTypeId, ends the
     * scan and returns the entries gathered before it. Example: if the third round is an interview
     * round without roundName, only qualifying rounds among the first two are returned.
     */
    public static ArrayList<FilterRoundDetails> parseRoundDetails(JSONObject jsonObject) {

        ArrayList<FilterRoundDetails> arrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(ROUNDS);

            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject subObject = jsonArray.getJSONObject(index);
                // getInt and getString throw instead of defaulting, unlike the opt calls in
                // parseResponse, which is what cuts the scan short on incomplete rounds.
                int roundType = subObject.getInt("roundTypeId");
                if (roundType == Round.ROUND_TYPE_GROUP_DISCUSSION || roundType == Round.ROUND_TYPE_INTERVIEW) {
                    FilterRoundDetails filterRoundDetails = new FilterRoundDetails();
                    filterRoundDetails.setRoundId(subObject.getString("processRoundId"));
                    filterRoundDetails.setRoundName(subObject.getString("roundName"));
                    arrayList.add(filterRoundDetails);
                }
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }

        return arrayList;

    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getAssessUserId() {
        return assessUserId;
    }

    public void setAssessUserId(int assessUserId) {
        this.assessUserId = assessUserId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessDisplayName() {
        return processDisplayName;
    }

    public void setProcessDisplayName(String processDisplayName) {
        this.processDisplayName = processDisplayName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSequential() {
        return isSequence;
    }

    public void setSequence(boolean sequence) {
        isSequence = sequence;
    }

    public List<Round> getGroupDiscussionRoundList() {
        return groupDiscussionRounds;
    }

    public void setGroupDiscussionRoundList(List<Round> groupDiscussionRound) {
        this.groupDiscussionRounds = groupDiscussionRound;
    }


    public List<Round> getInterviewRoundList() {
        return interviewRounds;
    }

    public List<Round> getSequencedRoundsList(){
        return sequencedRounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.processId);
        dest.writeInt(this.assessUserId);
        dest.writeString(this.processName);
        dest.writeString(this.processDisplayName);
        dest.writeString(this.createdOn);
        dest.writeInt(this.status);
        dest.writeByte(this.isSequence ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.groupDiscussionRounds);
        dest.writeTypedList(this.feedBackFormRounds);
        dest.writeTypedList(this.interviewRounds);
        dest.writeTypedList(this.sequencedRounds);
    }

    /**
     * Orders rounds by ascending sequence number: sequences 3, 1, 2 sort to 1, 2, 3.
     */
    public static class RoundSequenceComparator implements Comparator<Round>{
        @Override
        public int compare(Round lhs, Round rhs) {
            return lhs.getSequence() - rhs.getSequence();
        }
    }
}
