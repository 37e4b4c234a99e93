/*
 * Holds one candidate report's numeric id and its name, built either from a JSON array of report
 * entries or from a Parcel. The static parser reads each array element's id and name keys into a
 * new instance. writeToParcel and the Parcel constructor must keep the same field order, id then
 * name, for a round trip to restore the same values.
 */
package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandidateReportDocument implements Parcelable {

    private static final String ID = "id";
    private static final String NAME = "name";

    private int reportId;
    private String reportName;

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Parses list of {@link CandidateReportDocument} objects
     *
     * @param jsonArray json array containing report documents meta information
     * @return list of {@link CandidateReportDocument} objects
     */
    public static List<CandidateReportDocument> parseCandidateReportList(JSONArray jsonArray) {
        List<CandidateReportDocument> reportDocuments = new ArrayList<>();

        // Each element is parsed inside its own try, so a JSONException from get(i) skips only
        // that element and parsing goes on with the next one.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                CandidateReportDocument candidateReportDocument = new CandidateReportDocument();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // Missing keys do not throw here: optInt yields 0 for the id and optString falls
                // back to its default for the name.
                candidateReportDocument.setReportId(jsonObject.optInt(ID));
                candidateReportDocument.setReportName(jsonObject.optString(NAME));

                reportDocuments.add(candidateReportDocument);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is created up front, so an empty array, or one whose every element failed,
        // gives an empty list rather than null.
        return reportDocuments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must stay in the same order as the reads in the Parcel constructor.
        dest.writeInt(this.reportId);
        dest.writeString(this.reportName);
    }

    public CandidateReportDocument() {
    }

    protected CandidateReportDocument(Parcel in) {
        this.reportId = in.readInt();
        this.reportName = in.readString();
    }

    /**
     * Lets the Android framework rebuild instances from a Parcel and create typed arrays of this
     * class.
     */
    public static final Parcelable.Creator<CandidateReportDocument> CREATOR = new Parcelable.Creator<CandidateReportDocument>() {
        @Override
        public CandidateReportDocument createFromParcel(Parcel source) {
            return new CandidateReportDocument(source);
        }

        @Override
        public CandidateReportDocument[] newArray(int size) {
            return new CandidateReportDocument[size];
        }
    };
}
