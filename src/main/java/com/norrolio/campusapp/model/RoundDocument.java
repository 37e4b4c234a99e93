/*
 * Holds one interview round's name, round type id, interviewer id and a map from document file
 * name to path, parsed from a JSON array or carried through a Parcel. parseRoundDocuments turns
 * each round object into a RoundDocument and filters document names by their shape, and the
 * getters expose the results. The map travels through the Parcel as a Serializable after the three
 * scalar fields, and the Parcel constructor reads them back in that same order.
 */
package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoundDocument implements Parcelable {

    private static final String ROUND_NAME = "roundName";
    private static final String DOCUMENTS = "documents";
    private static final String ROUND_TYPE_ID = "roundTypeId";
    private static final String INTERVIEWER_ID = "interviewerId";

    private String roundName;
    private HashMap<String, String> documentMap;
    private int roundTypeId;
    private long interviewerId;

    /**
     * parses the round documents from the json array
     *
     * @param jsonArray
     * @return
     */
    public static List<RoundDocument> parseRoundDocuments(JSONArray jsonArray) {
        List<RoundDocument> roundDocuments = new ArrayList<>();
        // A null or empty array returns an empty list without reading any element.
        if (jsonArray != null && jsonArray.length() > 0) {
            int jsonArrayLength = jsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
                // optJSONObject yields null for elements that are not JSON objects, and those
                // elements are skipped.
                JSONObject roundDocumentJsonObject = jsonArray.optJSONObject(i);
                if (roundDocumentJsonObject != null) {
                    RoundDocument roundDocument = new RoundDocument();
                    // Rounds whose documents key is missing or JSON null are logged and left out
                    // of the result.
                    if (!roundDocumentJsonObject.isNull(DOCUMENTS)) {
                        roundDocument.roundName = roundDocumentJsonObject.optString(ROUND_NAME);
                        roundDocument.roundTypeId = roundDocumentJsonObject.optInt(ROUND_TYPE_ID);
                        roundDocument.interviewerId = roundDocumentJsonObject.optLong(INTERVIEWER_ID);

                        // If documents holds something other than a JSON object, the round is
                        // dropped without a log, because it is only added inside the non-null
                        // branch below.
                        JSONObject documentJsonObject = roundDocumentJsonObject.optJSONObject(DOCUMENTS);
                        if (documentJsonObject != null) {
                            Iterator<String> documentMapJsonKeysIterator = documentJsonObject.keys();
                            // The round is added even when no name passes the filter; in that case
                            // its map is empty but not null.
                            roundDocument.documentMap = new HashMap<>();

                            while (documentMapJsonKeysIterator.hasNext()) {
                                String documentName = documentMapJsonKeysIterator.next();
                                // A name is kept only if it is not empty and splits into exactly
                                // two parts. For example, "report.pdf" and ".pdf" are kept, while
                                // "", "report", "report." and "a.b.pdf" are dropped.
                                if (!TextUtils.isEmpty(documentName) && documentName.split("\\.").length == 2) {
                                    // The path is read with optString, so a non-string value is
                                    // stored in its string form.
                                    String path = documentJsonObject.optString(documentName);
                                    roundDocument.documentMap.put(documentName, path);
                                }
                            }
                            roundDocuments.add(roundDocument);
                        }
                    } else {
                        AMLog.e("document map is null");
                    }
                }
            }
        }
        return roundDocuments;
    }

    public String getRoundName() {
        return roundName;
    }

    /**
     * Returns the field itself, so a caller's changes to the map show up in this object; it is
     * null for an instance made with the default constructor and never parsed.
     */
    public HashMap<String, String> getDocuments() {
        return documentMap;
    }

    public int getRoundTypeId() {
        return roundTypeId;
    }

    public void setRoundTypeId(int roundTypeId) {
        this.roundTypeId = roundTypeId;
    }

    public long getInterviewerId() {
        return interviewerId;
    }

    public void setInterviewerId(long interviewerId) {
        this.interviewerId = interviewerId;
    }

    public RoundDocument() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roundName);
        dest.writeInt(roundTypeId);
        dest.writeLong(interviewerId);
        // The map goes last as a Serializable, and the Parcel constructor reads it last and casts
        // it back to HashMap.
        dest.writeSerializable(this.documentMap);
    }

    protected RoundDocument(Parcel in) {
        roundName = in.readString();
        roundTypeId = in.readInt();
        interviewerId = in.readLong();
        documentMap = (HashMap<String, String>) in.readSerializable();
    }

    public static final Parcelable.Creator<RoundDocument> CREATOR = new Parcelable.Creator<RoundDocument>() {
        @Override
        public RoundDocument createFromParcel(Parcel source) {
            return new RoundDocument(source);
        }

        @Override
        public RoundDocument[] newArray(int size) {
            return new RoundDocument[size];
        }
    };

}
