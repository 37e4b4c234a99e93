/*
 * Models one process round of a candidate: ids, result and round status codes, per-criterion
 * evaluations, feedback text, a map of document names to paths, feedback-form key-values, and
 * interviewer details. The static parse turns a JSON array into instances and drops entries
 * without processRoundId, while filter, isRoundEvaluated and isRoundRejected query such lists by
 * round type and process round id. equals, hashCode and compareTo all use processRoundId alone,
 * while RoundScoreSequenceComparator orders by sequence. The Parcel constructor must read fields
 * in the same order that writeToParcel writes them.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundScore implements Parcelable, Comparable<RoundScore> {
    // JSON KEY
    private static final String PROCESS_ROUND_ID = "processRoundId";
    private static final String ROUND_NAME = "roundName";
    private static final String ROUND_TYPE_ID = "roundTypeId";
    private static final String RESULT_STATUS = "resultStatus";
    private static final String ROUND_STATUS = "roundStatus";
    private static final String EVALUATIONS = "evaluations";
    private static final String FEEDBACK = "feedback";
    private static final String FEEDBACK_FORM_DETAILS = "feedbackFormDetails";
    private static final String DOCUMENTS = "documents";
    private static final String INTERVIEWER_NAME = "interviewerName";
    private static final String TAG = "tag";
    private static final String INTERVIEWER_ID = "interviewerId";

    /**
     * The identity key: equals, hashCode and compareTo look only at this field, so two rounds with
     * the same id are equal even if every other field differs.
     */
    private int processRoundId;
    private String roundName;
    private int roundTypeId;
    /**
     * Result codes as this class uses them: 0 and 4 set fromServer at parse time and count as not
     * evaluated in isRoundEvaluated, and 1 counts as rejected in isRoundRejected.
     */
    private int resultStatus;
    /**
     * Not read by parse, so a parsed round has 0 until setMinMarks is called. The copy constructor
     * and Parcel keep it.
     */
    private float minMarks;
    /**
     * Like minMarks, parse leaves this at 0. Only the setter, the copy constructor or the Parcel
     * constructor give it a value.
     */
    private int marksMandatory;
    private int roundStatus;
    private List<Evaluation> evaluations;
    private String feedback;
    private HashMap<String, String> feedbackFormDetailsMap;
    /**
     * Set at parse time to true only when resultStatus is 0 or 4. isEvaluable and isFromServer
     * both return it.
     */
    private boolean fromServer;
    private Map<String, String> documents;
    private String interviewerName;
    private String roundTag;
    private long interviewerId;
    /**
     * Never set by parse, so it stays 0 until setSequence is called. Sorting parsed rounds with
     * RoundScoreSequenceComparator before setting it leaves their order unchanged by that sort.
     */
    private int sequence;


    public HashMap<String, String> getFeedbackFormDetailsMap() {
        return feedbackFormDetailsMap;
    }

    public void setFeedbackFormDetailsMap(HashMap<String, String> feedbackFormDetailsMap) {
        this.feedbackFormDetailsMap = feedbackFormDetailsMap;
    }

    public int getMarksMandatory() {
        return marksMandatory;
    }

    public void setMarksMandatory(int marksMandatory) {
        this.marksMandatory = marksMandatory;
    }

    public RoundScore() {
    }

    /**
     * Copy constructor, and the source's evaluations must be non-null. Each evaluation is copied,
     * so editing the copy's evaluations does not touch the source. documents and
     * feedbackFormDetailsMap, however, are the same map instances as in the source.
     */
    public RoundScore(RoundScore roundScore) {
        marksMandatory = roundScore.marksMandatory;
        processRoundId = roundScore.processRoundId;
        roundName = roundScore.roundName;
        roundTypeId = roundScore.roundTypeId;
        resultStatus = roundScore.resultStatus;
        minMarks = roundScore.minMarks;
        roundStatus = roundScore.roundStatus;
        // The list and each Evaluation are fresh copies. Only the two maps below are shared with
        // the source.
        evaluations = new ArrayList<>();
        for (Evaluation evaluation : roundScore.evaluations) {
            evaluations.add(new Evaluation(evaluation));
        }
        documents = roundScore.documents;
        feedbackFormDetailsMap = roundScore.feedbackFormDetailsMap;
        feedback = roundScore.feedback;
        fromServer = roundScore.fromServer;
        interviewerName = roundScore.interviewerName;
        roundTag = roundScore.roundTag;
        interviewerId = roundScore.interviewerId;
        sequence = roundScore.sequence;
    }


    /**
     * A null or empty array gives an empty list. Elements that are not objects (optJSONObject
     * returns null) or that lack processRoundId come back null from the single-object parse and
     * are left out, so the result can be shorter than the input.
     */
    public static List<RoundScore> parse(JSONArray jsonArray) {
        List<RoundScore> roundScores = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int arrayLength = jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                RoundScore roundScore = RoundScore.parse(jsonArray.optJSONObject(i));
                if (roundScore != null) {
                    roundScores.add(roundScore);
                }
            }
        }
        return roundScores;
    }

    /**
     * Reads in writeToParcel's order. The documents map arrives as a count followed by that many
     * key and value string pairs.
     */
    protected RoundScore(Parcel in) {
        processRoundId = in.readInt();
        roundName = in.readString();
        roundTypeId = in.readInt();
        resultStatus = in.readInt();
        minMarks = in.readFloat();
        roundStatus = in.readInt();
        feedback = in.readString();
        fromServer = in.readByte() != 0;
        evaluations = in.createTypedArrayList(Evaluation.CREATOR);
        int size = in.readInt();
        documents = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String val = in.readString();
            documents.put(key, val);
        }
        interviewerName = in.readString();
        roundTag = in.readString();
        interviewerId = in.readLong();
        // Unchecked cast of the serialized map. It is null when feedbackFormDetailsMap was null at
        // write time, as it is for rounds that are not feedback-form rounds.
        feedbackFormDetailsMap = (HashMap<String, String>) in.readSerializable();
        marksMandatory = in.readInt();
        sequence = in.readInt();
    }

    /**
     * Delegates to CampUtil.toMap. On JSONException it prints the stack trace and returns null, so
     * the round keeps a null feedbackFormDetailsMap.
     */
    private static HashMap parseFeedbackFormDetails(JSONObject jsonObject) {
        HashMap<String, String> keyValues = null;
        try {
            keyValues = (HashMap) CampUtil.toMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyValues;
    }

    /**
     * Each key of the documents object becomes a map entry, with optString turning the value into
     * text. A null input is logged and gives an empty map, so parse never leaves documents null.
     */
    private static Map<String, String> parseDocument(JSONObject documentMapJson) {
        Map<String, String> documentMap = new HashMap<>();
        if (documentMapJson != null) {
            Iterator<String> documentMapJsonKeysIterator = documentMapJson.keys();
            while (documentMapJsonKeysIterator.hasNext()) {
                String documentName = documentMapJsonKeysIterator.next();
                String path = documentMapJson.optString(documentName);
                documentMap.put(documentName, path);
            }
        } else {
            AMLog.e("document map is null");
        }
        return documentMap;
    }

    /**
     * Returns the same instances, not copies, in their original order. roundScores must be
     * non-null.
     */
    public static List<RoundScore> filter(List<RoundScore> roundScores, int roundType) {
        List<RoundScore> filteredRoundScore = new ArrayList<>();
        for (RoundScore roundScore : roundScores) {
            if (roundScore.roundTypeId == roundType) {
                filteredRoundScore.add(roundScore);
            }
        }
        return filteredRoundScore;
    }

    /**
     * Only the first entry that matches both round type and processRoundId is checked. It counts
     * as evaluated unless its resultStatus is 0 or 4. For example, status 2 gives true, status 4
     * gives false, and no match or a null or empty list gives false.
     */
    public static boolean isRoundEvaluated(List<RoundScore> roundScores, int roundType, int processId) {
        boolean isEvaluated = false;
        if (roundScores != null && !roundScores.isEmpty()) {
            for (RoundScore roundScore : roundScores) {
                if (roundScore.getRoundTypeId() == roundType && roundScore.getProcessRoundId() == processId) {
                    isEvaluated = roundScore.getResultStatus() != 0 && roundScore.getResultStatus() != 4;
                    break;
                }
            }
        }
        return isEvaluated;
    }

    /**
     * As in isRoundEvaluated, only the first match decides. It is rejected only when resultStatus
     * equals 1, and no match gives false.
     */
    public static boolean isRoundRejected(List<RoundScore> roundScores, int roundType, int processId) {
        boolean isRejected = false;
        if (roundScores != null && !roundScores.isEmpty()) {
            for (RoundScore roundScore : roundScores) {
                if (roundScore.getRoundTypeId() == roundType && roundScore.getProcessRoundId() == processId) {
                    isRejected = roundScore.getResultStatus() == 1;
                    break;
                }
            }
        }
        return isRejected;
    }

    public int getProcessRoundId() {
        return processRoundId;
    }

    public void setProcessRoundId(int processRoundId) {
        this.processRoundId = processRoundId;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public int getRoundTypeId() {
        return roundTypeId;
    }

    public void setRoundTypeId(int roundTypeId) {
        this.roundTypeId = roundTypeId;
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(int resultStatus) {
        this.resultStatus = resultStatus;
    }

    public int getRoundStatus() {
        return roundStatus;
    }

    public void setRoundStatus(int roundStatus) {
        this.roundStatus = roundStatus;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getInterviewerName() {
        return interviewerName;
    }

    /**
     * Returns null for a null object or one without processRoundId. Missing numeric fields become
     * 0 and missing strings become "" through the opt getters.
     */
    private static RoundScore parse(JSONObject jsonObject) {
        RoundScore roundScore = null;
        if (jsonObject != null && jsonObject.has(PROCESS_ROUND_ID)) {
            roundScore = new RoundScore();
            roundScore.processRoundId = jsonObject.optInt(PROCESS_ROUND_ID);
            roundScore.roundName = jsonObject.optString(ROUND_NAME);
            roundScore.roundTypeId = jsonObject.optInt(ROUND_TYPE_ID);

            // The feedback-form map is filled only for feedback-form rounds that carry the details
            // object. Every other round keeps it null.
            if (roundScore.roundTypeId == Round.ROUND_TYPE_FEEDBACK_FORM && jsonObject.optJSONObject(FEEDBACK_FORM_DETAILS) != null) {
                roundScore.feedbackFormDetailsMap = parseFeedbackFormDetails(jsonObject.optJSONObject(FEEDBACK_FORM_DETAILS));
            }

            roundScore.resultStatus = jsonObject.optInt(RESULT_STATUS);
            roundScore.roundStatus = jsonObject.optInt(ROUND_STATUS);
            roundScore.feedback = jsonObject.optString(FEEDBACK);
            roundScore.evaluations = Evaluation.parse(jsonObject.optJSONArray(EVALUATIONS));
            roundScore.documents = parseDocument(jsonObject.optJSONObject(DOCUMENTS));
            // Marks rounds whose status is 0 or 4, the same codes isRoundEvaluated treats as not
            // yet evaluated.
            roundScore.fromServer = roundScore.resultStatus == 4 ||
                    roundScore.resultStatus == 0;
            roundScore.interviewerName = jsonObject.optString(INTERVIEWER_NAME);
            roundScore.roundTag = jsonObject.optString(TAG);
            roundScore.interviewerId = jsonObject.optLong(INTERVIEWER_ID);
        }
        return roundScore;
    }

    public String getRoundTag() {
        return roundTag;
    }

    public void setInterviewerName(String interviewerName) {
        this.interviewerName = interviewerName;
    }

    public long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(long interviewerId) {
        this.interviewerId = interviewerId;
    }

    /**
     * Allows five marks per evaluation, so 4 evaluations give 20.
     */
    public int getMaxMarks() {
        return evaluations.size() * 5;
    }

    /**
     * Sums each evaluation's marks as floats, so an empty list gives 0.
     */
    public float getTotalMarks() {
        float totalMarks = 0;
        for (Evaluation evaluation : evaluations) {
            totalMarks += evaluation.getMarks();
        }
        return totalMarks;
    }

    public List<Evaluation> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<Evaluation> evaluations) {
        this.evaluations = evaluations;
    }

    /**
     * Any evaluation equal to the argument under Evaluation.equals is removed first, and then the
     * argument is appended. A replaced evaluation therefore moves to the end of the list.
     */
    public void setEvaluation(Evaluation evaluation) {
        if (evaluations.contains(evaluation)) {
            evaluations.remove(evaluation);
        }
        evaluations.add(evaluation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoundScore that = (RoundScore) o;

        return processRoundId == that.processRoundId;

    }

    @Override
    public int hashCode() {
        return processRoundId;
    }

    @Override
    public int compareTo(@NonNull RoundScore another) {
        // Sorts ascending by processRoundId, for example id 3 before id 7, since 3 - 7 is
        // negative.
        return processRoundId - another.processRoundId;
    }

    public float getMinMarks() {
        return minMarks;
    }

    public void setMinMarks(float minMarks) {
        this.minMarks = minMarks;
    }

    /**
     * Returns the same flag as isFromServer.
     */
    public boolean isEvaluable() {
        return fromServer;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public Map<String, String> getDocuments() {
        return documents;
    }

    public void setDocuments(Map<String, String> documents) {
        this.documents = documents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRoundTag(String roundTag) {
        this.roundTag = roundTag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(processRoundId);
        dest.writeString(roundName);
        dest.writeInt(roundTypeId);
        dest.writeInt(resultStatus);
        dest.writeFloat(minMarks);
        dest.writeInt(roundStatus);
        dest.writeString(feedback);
        dest.writeByte((byte) (fromServer ? 1 : 0));
        dest.writeTypedList(evaluations);
        // documents must be non-null here. Parse always sets it, but a RoundScore made with the
        // default constructor needs setDocuments before it is parceled.
        dest.writeInt(documents.size());
        for (Map.Entry<String, String> entry : documents.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(interviewerName);
        dest.writeString(roundTag);
        dest.writeLong(interviewerId);
        // Written with Java serialization, so a null map is written as null and read back as null.
        dest.writeSerializable(feedbackFormDetailsMap);
        dest.writeInt(marksMandatory);
        dest.writeInt(sequence);
    }

    public static final Creator<RoundScore> CREATOR = new Creator<RoundScore>() {
        @Override
        public RoundScore createFromParcel(Parcel in) {
            return new RoundScore(in);
        }

        @Override
        public RoundScore[] newArray(int size) {
            return new RoundScore[size];
        }
    };

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Orders by ascending sequence number.
     */
    public static class RoundScoreSequenceComparator implements Comparator<RoundScore> {

        @Override
        public int compare(RoundScore lhs, RoundScore rhs) {
            // Ascending by sequence number. Rounds with equal sequences compare as 0 and keep
            // their relative order under a stable sort.
            return lhs.getSequence() - rhs.getSequence();
        }
    }

}
