/*
 * Holds the name and score of one test module from a candidate's testScores array. parse turns the
 * array into a list, and Candidate carries that list in its Parcel. The Parcel constructor reads
 * the name and the double score in the order writeToParcel writes them.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Score of one test module.
 */
public class TestScore implements Parcelable {
    private static final String MODULE_NAME = "moduleName";
    private static final String MODULE_SCORE = "moduleScore";

    private String moduleName;
    /**
     * NaN when the key is missing or not numeric, since optDouble falls back to NaN rather than 0.
     */
    private double moduleScore;

    public TestScore() {
    }

    protected TestScore(Parcel in) {
        moduleName = in.readString();
        moduleScore = in.readDouble();
    }

    /**
     * Null gives an empty list; elements that are not objects are skipped.
     */
    public static List<TestScore> parse(JSONArray jsonArray) {
        List<TestScore> testScores = new ArrayList<>();
        if (jsonArray != null) {
            // Index order is kept; an array of three objects and one string gives three scores.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    TestScore testScore = new TestScore();
                    testScore.moduleName = jsonObject.optString(MODULE_NAME);
                    // optDouble also accepts numeric text, so "7.5" reads as 7.5.
                    testScore.moduleScore = jsonObject.optDouble(MODULE_SCORE);
                    testScores.add(testScore);
                }
            }
        }
        return testScores;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public double getModuleScore() {
        return moduleScore;
    }

    public void setModuleScore(double moduleScore) {
        this.moduleScore = moduleScore;
    }

    @Override
    public String toString() {
        return "TestScore{" +
                "moduleName='" + moduleName + '\'' +
                ", moduleScore=" + moduleScore +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name then score, matching the Parcel constructor.
        dest.writeString(moduleName);
        dest.writeDouble(moduleScore);
    }

    public static final Creator<TestScore> CREATOR = new Creator<TestScore>() {
        @Override
        public TestScore createFromParcel(Parcel in) {
            return new TestScore(in);
        }

        @Override
        public TestScore[] newArray(int size) {
            return new TestScore[size];
        }
    };
}
