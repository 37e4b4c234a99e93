/*
 * Holds one named sub-section score, built in bulk from a JSON array and passed between Android
 * components as a Parcelable. parse makes one instance per array element, and the Parcel
 * constructor reads the name and then the score, in the same order that writeToParcel writes them.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AmcatSubSecScore implements Parcelable {
    private static final String SUB_SECTION_NAME = "subSectionName";
    private static final String SUB_SECTION_SCORE = "subSectionScore";

    private String subSectionName;
    private float subSectionScore;

    public float getSubSectionScore() {
        return subSectionScore;
    }

    public void setSubSectionScore(float subSectionScore) {
        this.subSectionScore = subSectionScore;
    }

    public String getSubSectionName() {
        return subSectionName;
    }

    public void setSubSectionName(String subSectionName) {
        this.subSectionName = subSectionName;
    }

    public static final Creator<AmcatSubSecScore> CREATOR = new Creator<AmcatSubSecScore>() {
        @Override
        public AmcatSubSecScore createFromParcel(Parcel in) {
            return new AmcatSubSecScore(in);
        }

        @Override
        public AmcatSubSecScore[] newArray(int size) {
            return new AmcatSubSecScore[size];
        }
    };

    public AmcatSubSecScore() {

    }

    /**
     * Must read in writeToParcel's order (string, then float), or the score would be read from the
     * wrong bytes.
     */
    protected AmcatSubSecScore(Parcel in) {
        subSectionName = in.readString();
        subSectionScore = in.readFloat();
    }

    /**
     * Elements are handled one by one. An element that is not a JSON object makes getJSONObject
     * throw, so that element is skipped with a printed stack trace and the loop goes on. The
     * result can therefore be shorter than the array, and an empty array gives an empty list. A
     * missing name becomes an empty string through optString.
     */
    public static List<AmcatSubSecScore> parse(JSONArray jsonArray) {
        List<AmcatSubSecScore> amcatSubSecScores = new ArrayList<>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                AmcatSubSecScore amcatSubSecScore = new AmcatSubSecScore();
                amcatSubSecScore.setSubSectionName(jsonArray.getJSONObject(i).optString(SUB_SECTION_NAME));
                // The double passes through BigDecimal before narrowing, so 72.35 becomes the
                // nearest float to 72.35. A missing or non-numeric score counts as 0.
                amcatSubSecScore.setSubSectionScore(BigDecimal.valueOf(jsonArray.getJSONObject(i).optDouble(SUB_SECTION_SCORE, 0)).floatValue());
                amcatSubSecScores.add(amcatSubSecScore);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return amcatSubSecScores;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subSectionName);
        dest.writeFloat(subSectionScore);
    }
}
