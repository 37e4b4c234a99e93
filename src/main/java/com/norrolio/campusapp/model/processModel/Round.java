/*
 * Builds Round objects from a JSON array of rounds and passes them between Android components as
 * Parcelables. The static parse(JSONArray, int) returns the first entry whose roundTypeId matches,
 * and parseList returns every entry or only those of one type. Both hand each entry to the private
 * parse(JSONObject), which fills the fields using optInt/optString defaults, turns the question
 * pool into plain strings and reads metaInfo only for feedback-form rounds. writeToParcel and the
 * Parcel constructor must handle fields in exactly the same order, so a new field has to go into
 * the same position in both.
 */
package com.norrolio.campusapp.model.processModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Round implements Parcelable {

    public final static int ROUND_NOT_STARTED = 0;
    public final static int ROUND_IN_PROGRESS = 1;
    public final static int ROUND_COMPLETED = 2;

    /**
     * These values are compared against each entry's roundTypeId; ROUND_TYPE_FEEDBACK_FORM is the
     * only type that also changes how a round is parsed, by enabling the metaInfo read.
     */
    public final static int ROUND_TYPE_GROUP_DISCUSSION = 3;
    public final static int ROUND_TYPE_INTERVIEW = 4;
    public final static int ROUND_TYPE_FEEDBACK_FORM = 5;

    /**
     * These are the JSON keys read during parsing; a questionPool entry is expected to carry
     * either a question key or a sampletopic key.
     */
    private final static String PROCESS_ROUND_ID = "processRoundId";
    private final static String QUESTION = "question";
    private final static String SAMPLE_TOPIC = "sampletopic";
    private final static String SEQUENCE = "sequence";
    private final static String INSTRUCTIONS = "instructions";
    private final static String MAX_MARKS = "maxMarks";
    private final static String MIN_MARKS = "minMarks";
    private final static String MARKS_MANDATORY = "marksMandatory";
    private final static String ROUND_NAME = "roundName";
    private final static String ROUND_TYPE_ID = "roundTypeId";
    private final static String SLOT_COUNT = "slotCount";
    private final static String QUESTION_POOL = "questionPool";
    private final static String EVALUATIONS = "evaluations";
    private static final String META_INFO = "metaInfo";

    private int processRoundId;
    private String roundName;
    private int roundTypeId;
    private int slotCount;
    private int sequence;
    private int marksMandatory;
    private int maxMarks;
    private int minMarks;
    private String instructions;
    private List<String> questionPool;
    private List<Evaluation> evaluations;
    private RoundsMetaInfo metaInfo;

    public RoundsMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(RoundsMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    public Round() {

    }

    /**
     * Returns the first round whose roundTypeId equals roundType, and later entries of the same
     * type are ignored. Returns null when the array is null or nothing matches. A missing
     * roundTypeId reads as 0 through optInt, so such an entry matches only a requested type of 0.
     */
    public static Round parse(JSONArray roundsArray, int roundType) {
        if (roundsArray != null) {
            int roundCount = roundsArray.length();
            for (int index = 0; index < roundCount; index++) {
                JSONObject roundObject = roundsArray.optJSONObject(index);
                int roundTypeId = roundObject.optInt(ROUND_TYPE_ID);
                if (roundTypeId == roundType) {
                    return parse(roundObject);
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. Otherwise it returns a
     * list, which can still be empty if the filter rejects every entry. A null roundType keeps all
     * entries in array order; for example, types [3,4,3] filtered with roundType 3 give two
     * rounds.
     */
    public static List<Round> parseList(JSONArray roundsArray, Integer roundType) {
        List<Round> rounds = null;
        if (roundsArray != null && roundsArray.length() > 0) {
            int roundCount = roundsArray.length();
            rounds = new ArrayList<>();
            for (int index = 0; index < roundCount; index++) {
                JSONObject roundObject = roundsArray.optJSONObject(index);
                //filter out rounds
                if (roundType != null) {
                    int roundTypeId = roundObject.optInt(ROUND_TYPE_ID);
                    // roundType is auto-unboxed for this comparison; it is known to be non-null on
                    // this branch, so unboxing cannot throw here.
                    if (roundTypeId == roundType) {
                        Round round = parse(roundObject);
                        rounds.add(round);
                    }
                } else {
                    Round round = parse(roundObject);
                    rounds.add(round);
                }
            }
        }
        return rounds;
    }

    /**
     * Missing numeric keys become 0 and missing string keys become an empty string through the
     * opt* defaults, so a sparse entry still produces a Round instead of failing.
     */
    private static Round parse(JSONObject roundObject) {

        Round round = new Round();
        round.processRoundId = roundObject.optInt(PROCESS_ROUND_ID);
        round.roundName = roundObject.optString(ROUND_NAME);
        round.roundTypeId = roundObject.optInt(ROUND_TYPE_ID);
        round.slotCount = roundObject.optInt(SLOT_COUNT);
        round.questionPool = parseQuestionPool(roundObject.optJSONArray(QUESTION_POOL));
        round.sequence = roundObject.optInt(SEQUENCE);
        round.marksMandatory = roundObject.optInt(MARKS_MANDATORY);
        round.maxMarks = roundObject.optInt(MAX_MARKS);
        round.minMarks = roundObject.optInt(MIN_MARKS);
        round.instructions = roundObject.optString(INSTRUCTIONS);
        round.evaluations = Evaluation.parse(roundObject.optJSONArray(EVALUATIONS));
        //Setting MetaInfo
        if (round.getRoundTypeId() == ROUND_TYPE_FEEDBACK_FORM) {
            if (roundObject.has(META_INFO)) {
                round.metaInfo = RoundsMetaInfo.parse(roundObject.optJSONObject(META_INFO));
            }
        }
        return round;
    }

    /**
     * Always returns a list, which is empty when the array is null. Each entry contributes its
     * question text if present, otherwise its sampletopic, otherwise nothing, so the result can be
     * shorter than the array. An entry holding both keys contributes only its question.
     */
    private static List<String> parseQuestionPool(JSONArray questionArray) {

        List<String> questions = new ArrayList<>();

        if (questionArray != null) {
            int arrayLength = questionArray.length();
            for (int index = 0; index < arrayLength; index++) {
                JSONObject questionObject = questionArray.optJSONObject(index);
                if (questionObject.has(QUESTION)) {
                    String question = questionObject.optString(QUESTION);
                    questions.add(question);
                } else if (questionObject.has(SAMPLE_TOPIC)) {
                    String question = questionObject.optString(SAMPLE_TOPIC);
                    questions.add(question);
                }
            }
        }

        return questions;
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

    public int getSlotCount() {
        return slotCount;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    public List<String> getQuestionPool() {
        return questionPool;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getMarksMandatory() {
        return marksMandatory;
    }

    public void setMarksMandatory(int marksMandatory) {
        this.marksMandatory = marksMandatory;
    }

    public int getMaxMarks() {
        return maxMarks;
    }

    public void setMaxMarks(int maxMarks) {
        this.maxMarks = maxMarks;
    }

    public int getMinMarks() {
        return minMarks;
    }

    public void setMinMarks(int minMarks) {
        this.minMarks = minMarks;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public List<Evaluation> getEvaluations() {
        return evaluations;
    }

    public void setEvaluations(List<Evaluation> evaluations) {
        this.evaluations = evaluations;
    }

    @Override
    public String toString() {
        return "Round{" +
                "processRoundId=" + processRoundId +
                ", roundName='" + roundName + '\'' +
                ", roundTypeId=" + roundTypeId +
                ", slotCount=" + slotCount +
                ", questionPool='" + questionPool + '\'' +
                ", sequence=" + sequence +
                ", marksMandatory=" + marksMandatory +
                ", maxMarks=" + maxMarks +
                ", minMarks=" + minMarks +
                ", instructions='" + instructions + '\'' +
                ", metaInfo='" + metaInfo + '\'' +
                ", evaluations=" + evaluations +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is read back by position, not by name, so this write order must match the
        // Parcel constructor exactly; swapping two writes would silently put values into the wrong
        // fields.
        dest.writeInt(this.processRoundId);
        dest.writeString(this.roundName);
        dest.writeInt(this.roundTypeId);
        dest.writeInt(this.slotCount);
        dest.writeInt(this.sequence);
        dest.writeInt(this.marksMandatory);
        dest.writeInt(this.maxMarks);
        dest.writeInt(this.minMarks);
        dest.writeString(this.instructions);
        // metaInfo may be null here; writeParcelable records the null, and readParcelable returns
        // null for it on the other side.
        dest.writeParcelable(this.metaInfo, flags);
        dest.writeStringList(this.questionPool);
        dest.writeTypedList(this.evaluations);
    }

    public static final Creator<Round> CREATOR = new Creator<Round>() {
        @Override
        public Round createFromParcel(Parcel source) {
            return new Round(source);
        }

        @Override
        public Round[] newArray(int size) {
            return new Round[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. The RoundsMetaInfo class loader is
     * passed so the nested Parcelable can be resolved when it is rebuilt.
     */
    protected Round(Parcel in) {
        this.processRoundId = in.readInt();
        this.roundName = in.readString();
        this.roundTypeId = in.readInt();
        this.slotCount = in.readInt();
        this.sequence = in.readInt();
        this.marksMandatory = in.readInt();
        this.maxMarks = in.readInt();
        this.minMarks = in.readInt();
        this.instructions = in.readString();
        this.metaInfo = in.readParcelable(RoundsMetaInfo.class.getClassLoader());
        // The lists are rebuilt as new ArrayLists from the parcel, and a list written as null
        // comes back as null.
        this.questionPool = in.createStringArrayList();
        this.evaluations = in.createTypedArrayList(Evaluation.CREATOR);
    }
}
