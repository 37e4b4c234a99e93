package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.campusapp.utility.CampUtil;

import java.util.ArrayList;

/**
 * A round of the candidate filter with the result codes chosen for it: "0" in progress, "1"
 * rejected, "2" selected, "3" on hold, "4" not evaluated.
 */
public class FilterRoundDetails implements Parcelable {

    private String roundId;
    private String roundName;
    private ArrayList<String> filterSelectionList = new ArrayList<>();

    public FilterRoundDetails() {
    }

    protected FilterRoundDetails(Parcel in) {
        roundId = in.readString();
        roundName = in.readString();
        filterSelectionList = in.createStringArrayList();
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    /**
     * The live list; the filter screen edits it directly.
     */
    public ArrayList<String> getFilterSelectionList() {
        return filterSelectionList;
    }

    public void clearFilterSelection() {
        filterSelectionList.clear();
    }

    /**
     * The chosen codes joined by commas, e.g. "1,2"; "" when none is chosen.
     */
    public String getFilterSelection() {
        return CampUtil.listToCss(filterSelectionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roundId);
        dest.writeString(roundName);
        dest.writeStringList(filterSelectionList);
    }

    public static final Creator<FilterRoundDetails> CREATOR = new Creator<FilterRoundDetails>() {
        @Override
        public FilterRoundDetails createFromParcel(Parcel in) {
            return new FilterRoundDetails(in);
        }

        @Override
        public FilterRoundDetails[] newArray(int size) {
            return new FilterRoundDetails[size];
        }
    };
}
