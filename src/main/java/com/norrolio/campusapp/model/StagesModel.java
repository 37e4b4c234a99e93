/*
 * Describes one interview stage of a process: its ids, names, sequence, round type, an optional
 * average time and a list of candidate counts by status. parseInterviewStages builds full models
 * from server JSON, while parseRoundDetails builds lighter FilterRoundDetails entries from the
 * same kind of array; both keep only group discussion and interview round types. Models and their
 * nested CandidateStatus entries are passed as Parcelables, with writeToParcel and the Parcel
 * constructor sharing one field order.
 */
package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StagesModel implements Parcelable {


    private String processId;
    private String processName;
    private String processRoundId;
    private String roundName;
    private String sequence;
    private int roundTypeId;
    private String roundTypeName;
    private String avgTimeTaken;
    /**
     * After parsing, this holds six entries in a fixed order: completed, selected, rejected, on
     * hold, in progress, not evaluated.
     */
    private ArrayList<CandidateStatus> candidateStatusList;

    public StagesModel() {
    }

    public ArrayList<CandidateStatus> getCandidateStatusList() {
        return candidateStatusList;
    }

    public void setCandidateStatusList(ArrayList<CandidateStatus> candidateStatusList) {
        this.candidateStatusList = candidateStatusList;
    }

    public String getRoundTypeName() {
        return roundTypeName;
    }

    public void setRoundTypeName(String roundTypeName) {
        this.roundTypeName = roundTypeName;
    }

    public int getRoundTypeId() {
        return roundTypeId;
    }

    public void setRoundTypeId(int roundTypeId) {
        this.roundTypeId = roundTypeId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public String getProcessRoundId() {
        return processRoundId;
    }

    public void setProcessRoundId(String processRoundId) {
        this.processRoundId = processRoundId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    /**
     * Null unless the server sent an averageTime value other than -1.
     */
    public String getAvgTimeTaken() {
        return avgTimeTaken;
    }


    public void setAvgTimeTaken(String avgTimeTaken) {
        this.avgTimeTaken = avgTimeTaken;
    }

    /**
     * Each array element becomes one StagesModel only when its round type is group discussion or
     * interview. The try encloses the whole loop, so a missing required key (roundTypeId,
     * processId, processName, processRoundId, roundName, roundTypeName or sequence) ends parsing,
     * and the models built so far are returned.
     */
    public static ArrayList<StagesModel> parseInterviewStages(JSONArray jsonArray) {
        ArrayList<StagesModel> stagesModels = new ArrayList<StagesModel>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StagesModel stagesModel = new StagesModel();
                int roundTypeId = jsonObject.getInt("roundTypeId");

                // Only round types 3 and 4 are taken as interview stages
                if (roundTypeId == Round.ROUND_TYPE_GROUP_DISCUSSION || roundTypeId == Round.ROUND_TYPE_INTERVIEW) {
                    stagesModel.setRoundTypeId(roundTypeId);
                    stagesModel.setProcessId(jsonObject.getString("processId"));
                    stagesModel.setProcessName(jsonObject.getString("processName"));
                    stagesModel.setProcessRoundId(jsonObject.getString("processRoundId"));
                    stagesModel.setRoundName(jsonObject.getString("roundName"));
                    stagesModel.setRoundTypeName(jsonObject.getString("roundTypeName"));
                    stagesModel.setSequence(jsonObject.getString("sequence"));
                    // -1 stands for an absent or non-numeric averageTime, and then avgTimeTaken
                    // stays null; for example, averageTime 12 becomes "12", a missing key leaves
                    // the field unset, and a real value of -1 is also treated as absent.
                    int time = jsonObject.optInt("averageTime", -1);
                    if (time != -1) {
                        stagesModel.setAvgTimeTaken(String.valueOf(time));
                    }

                    // Counts are kept as the strings read with optString, so a missing count key
                    // gives optString's default instead of throwing; every kept stage gets all six
                    // entries in this order.
                    ArrayList<CandidateStatus> candidateStatusList = new ArrayList<CandidateStatus>();
                    candidateStatusList.add(new CandidateStatus(Constant.COMPLETED, jsonObject.optString("totalCandidateCount")));
                    candidateStatusList.add(new CandidateStatus(Constant.SELECTED, jsonObject.optString("passCandidateCount")));
                    candidateStatusList.add(new CandidateStatus(Constant.REJECTED, jsonObject.optString("failCandidateCount")));
                    candidateStatusList.add(new CandidateStatus(Constant.ON_HOLD, jsonObject.optString("onholdCandidateCount")));
                    candidateStatusList.add(new CandidateStatus(Constant.IN_PROGRESS, jsonObject.optString("inprogressCandidateCount")));
                    candidateStatusList.add(new CandidateStatus(Constant.NOT_EVALUATED, jsonObject.optString("notevaluatedCandidateCount")));

                    stagesModel.setCandidateStatusList(candidateStatusList);
                    // Only stage-type rounds reach this add, so the result can be shorter than the
                    // input array.
                    stagesModels.add(stagesModel);


                }

            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return stagesModels;
    }

    /**
     * Builds round id and name entries for the same round types as parseInterviewStages; a missing
     * roundTypeId, processRoundId or roundName ends the loop through the outer catch, and the
     * entries collected so far are returned.
     */
    public static ArrayList<FilterRoundDetails> parseRoundDetails(JSONArray jsonArray) {
        ArrayList<FilterRoundDetails> arrayList = new ArrayList<FilterRoundDetails>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int roundTypeId = jsonObject.getInt("roundTypeId");
                if (roundTypeId == Round.ROUND_TYPE_GROUP_DISCUSSION || roundTypeId == Round.ROUND_TYPE_INTERVIEW) {
                    FilterRoundDetails filterRoundDetails = new FilterRoundDetails();
                    filterRoundDetails.setRoundId(jsonObject.getString("processRoundId"));
                    filterRoundDetails.setRoundName(jsonObject.getString("roundName"));
                    arrayList.add(filterRoundDetails);
                }

            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return arrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.processId);
        dest.writeString(this.processName);
        dest.writeString(this.processRoundId);
        dest.writeString(this.roundName);
        dest.writeString(this.sequence);
        dest.writeInt(this.roundTypeId);
        dest.writeString(this.roundTypeName);
        dest.writeString(this.avgTimeTaken);
        // writeTypedList writes each CandidateStatus through its own writeToParcel, and
        // createTypedArrayList in the constructor rebuilds them with CandidateStatus.CREATOR; a
        // null list comes back as null.
        dest.writeTypedList(this.candidateStatusList);
    }

    protected StagesModel(Parcel in) {
        this.processId = in.readString();
        this.processName = in.readString();
        this.processRoundId = in.readString();
        this.roundName = in.readString();
        this.sequence = in.readString();
        this.roundTypeId = in.readInt();
        this.roundTypeName = in.readString();
        this.avgTimeTaken = in.readString();
        this.candidateStatusList = in.createTypedArrayList(CandidateStatus.CREATOR);
    }

    /**
     * Lets the Android framework rebuild a StagesModel from a Parcel and create typed arrays of
     * it.
     */
    public static final Parcelable.Creator<StagesModel> CREATOR = new Parcelable.Creator<StagesModel>() {
        @Override
        public StagesModel createFromParcel(Parcel source) {
            return new StagesModel(source);
        }

        @Override
        public StagesModel[] newArray(int size) {
            return new StagesModel[size];
        }
    };

    /**
     * Pairs a status label with its candidate count, both kept as strings; parseInterviewStages
     * fills the label from the Constant status names and the count from the matching server count
     * field.
     */
    public static class CandidateStatus implements Parcelable {
        private String candidateStatusText;
        private String candidateStatusCount;

        public CandidateStatus(String candidateStatusText, String candidateStatusCount) {
            this.candidateStatusText = candidateStatusText;
            this.candidateStatusCount = candidateStatusCount;
        }

        public String getCandidateStatusCount() {
            return candidateStatusCount;
        }

        public void setCandidateStatusCount(String candidateStatusCount) {
            this.candidateStatusCount = candidateStatusCount;
        }

        public String getCandidateStatusText() {
            return candidateStatusText;
        }

        public void setCandidateStatusText(String candidateStatusText) {
            this.candidateStatusText = candidateStatusText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Text is written before count, and the Parcel constructor reads them in that order.
            dest.writeString(this.candidateStatusText);
            dest.writeString(this.candidateStatusCount);
        }

        protected CandidateStatus(Parcel in) {
            this.candidateStatusText = in.readString();
            this.candidateStatusCount = in.readString();
        }

        /**
         * Used by createTypedArrayList in StagesModel's Parcel constructor to rebuild each entry.
         */
        public static final Parcelable.Creator<CandidateStatus> CREATOR = new Parcelable.Creator<CandidateStatus>() {
            @Override
            public CandidateStatus createFromParcel(Parcel source) {
                return new CandidateStatus(source);
            }

            @Override
            public CandidateStatus[] newArray(int size) {
                return new CandidateStatus[size];
            }
        };
    }

}
