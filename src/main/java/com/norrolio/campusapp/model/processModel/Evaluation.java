/*
 * Models one scored evaluation item of a process round and turns a JSON array of such items into a
 * list. The public parse walks the array and passes each object to the private parse. It keeps
 * only items with a nonzero id, then sorts them through compareTo so the highest id comes first.
 * Instances move between Android components as Parcels. Equality rests on the id alone, so two
 * items with the same id but different marks or names are equal.
 */
package com.norrolio.campusapp.model.processModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Evaluation implements Parcelable, Comparable<Evaluation> {
    /**
     * Identity of the item: equals and compareTo read only this field, and the list parse drops
     * any item where it is 0.
     */
    private int processRoundEvaluationId;
    private String evaluationName;
    private String evaluationFeedback;

    /**
     * Stays 0 when the JSON has no marks key or when its value is null; see the private parse.
     */
    private float marks;

    public String getEvaluationFeedback() {
        return evaluationFeedback;
    }

    public void setEvaluationFeedback(String evaluationFeedback) {
        this.evaluationFeedback = evaluationFeedback;
    }

    public Evaluation() {
    }

    /**
     * Copies all four fields one by one, sharing the same String references as the source.
     */
    public Evaluation(Evaluation evaluation) {
        this.processRoundEvaluationId = evaluation.processRoundEvaluationId;
        this.evaluationName = evaluation.evaluationName;
        this.marks = evaluation.marks;
        this.evaluationFeedback = evaluation.evaluationFeedback;
    }

    /**
     * Null or empty input gives an empty, modifiable list rather than null. Example: objects with
     * ids 3, 0 and 7 yield ids 7, 3, since the 0 entry is dropped and the rest are sorted in
     * descending order.
     */
    public static List<Evaluation> parse(JSONArray jsonArray) {
        List<Evaluation> evaluationList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject returns null for an entry that is not an object, the private parse
                // then returns null, and the check below skips it.
                Evaluation evaluation = parse(jsonArray.optJSONObject(i));
                if (evaluation != null && evaluation.getProcessRoundEvaluationId() != 0) {
                    evaluationList.add(evaluation);
                }
            }
        }
        Collections.sort(evaluationList);
        return evaluationList;
    }

    public static final String PROCESS_ROUND_EVALUATION_ID = "processRoundEvaluationId",
            EVALUATION_NAME = "evaluationName",
            PROCESS_ROUND_EVALUATION_MARKS = "marks",
            EVALUATION_FEEDBACK = "feedback";

    /**
     * Returns null unless both the id and name keys are present; feedback becomes an empty string
     * when its key is absent, because optString defaults to that.
     */
    private static Evaluation parse(JSONObject jsonObject) {
        Evaluation evaluation = null;
        if (jsonObject != null //Null Check
                && jsonObject.has(PROCESS_ROUND_EVALUATION_ID) && jsonObject.has(EVALUATION_NAME)) {
            evaluation = new Evaluation();
            evaluation.setEvaluationName(jsonObject.optString(EVALUATION_NAME));
            evaluation.setProcessRoundEvaluationId(jsonObject.optInt(PROCESS_ROUND_EVALUATION_ID));
            if (jsonObject.has(PROCESS_ROUND_EVALUATION_MARKS)) {
                // A JSON null comes back from optString as the text "null", so it is tested for
                // explicitly and mapped to 0 instead of being handed to Float.valueOf.
                String mark = jsonObject.optString(PROCESS_ROUND_EVALUATION_MARKS);
                if (mark != null && !mark.equals("null"))
                    evaluation.setMarks(Float.valueOf(mark));
                else
                    evaluation.setMarks(0);

            }
            evaluation.setEvaluationFeedback(jsonObject.optString(EVALUATION_FEEDBACK));
        }

        return evaluation;
    }

    public int getProcessRoundEvaluationId() {
        return processRoundEvaluationId;
    }

    public void setProcessRoundEvaluationId(int processRoundEvaluationId) {
        this.processRoundEvaluationId = processRoundEvaluationId;
    }

    public String getEvaluationName() {
        return evaluationName;
    }

    public void setEvaluationName(String evaluationName) {
        this.evaluationName = evaluationName;
    }

    public float getMarks() {
        return marks;
    }

    public void setMarks(float marks) {
        this.marks = marks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Evaluation that = (Evaluation) o;

        return processRoundEvaluationId == that.processRoundEvaluationId;

    }

    @Override
    public int hashCode() {
        return processRoundEvaluationId ^ (processRoundEvaluationId >>> 32);
    }

    @Override
    public String toString() {
        return "Evaluation{" +
                "Id='" + processRoundEvaluationId + '\'' +
                ", Name='" + evaluationName + '\'' +
                ", Marks=" + marks +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, String, float, String must match the read order in the Parcel
        // constructor exactly, or fields come back shifted.
        dest.writeInt(this.processRoundEvaluationId);
        dest.writeString(this.evaluationName);
        dest.writeFloat(this.marks);
        dest.writeString(this.evaluationFeedback);
    }

    protected Evaluation(Parcel in) {
        this.processRoundEvaluationId = in.readInt();
        this.evaluationName = in.readString();
        this.marks = in.readFloat();
        this.evaluationFeedback = in.readString();
    }

    public static final Parcelable.Creator<Evaluation> CREATOR = new Parcelable.Creator<Evaluation>() {
        @Override
        public Evaluation createFromParcel(Parcel source) {
            return new Evaluation(source);
        }

        @Override
        public Evaluation[] newArray(int size) {
            return new Evaluation[size];
        }
    };

    @Override
    public int compareTo(@NonNull Evaluation another) {
        // Subtracting this id from the other one orders by id descending: comparing id 4 to id 9
        // gives 9 - 4 = 5, so 9 sorts first.
        return another.processRoundEvaluationId - processRoundEvaluationId;
    }
}
