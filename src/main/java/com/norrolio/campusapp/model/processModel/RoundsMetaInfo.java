/*
 * Holds a feedback form's id and URL, built either from a round's metaInfo JSON object or from a
 * Parcel. writeToParcel and the Parcel constructor both handle formId before formUrl, and they
 * must keep that order.
 */
package com.norrolio.campusapp.model.processModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RoundsMetaInfo implements Parcelable {

    private static final String FORM_ID = "formId";
    private static final String FORM_URL = "formUrl";

    private String formId;
    private String formUrl;

    /**
     * Missing keys become empty strings through optString, so both fields are non-null after
     * parsing; the argument itself must not be null because it is dereferenced directly.
     */
    public static RoundsMetaInfo parse(JSONObject metaInfo) {
        RoundsMetaInfo roundsMetaInfo = new RoundsMetaInfo();
        roundsMetaInfo.setFormId(metaInfo.optString(FORM_ID));
        roundsMetaInfo.setFormUrl(metaInfo.optString(FORM_URL));
        return roundsMetaInfo;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public RoundsMetaInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.formId);
        dest.writeString(this.formUrl);
    }

    protected RoundsMetaInfo(Parcel in) {
        this.formId = in.readString();
        this.formUrl = in.readString();
    }

    public static final Parcelable.Creator<RoundsMetaInfo> CREATOR = new Parcelable.Creator<RoundsMetaInfo>() {
        @Override
        public RoundsMetaInfo createFromParcel(Parcel source) {
            return new RoundsMetaInfo(source);
        }

        @Override
        public RoundsMetaInfo[] newArray(int size) {
            return new RoundsMetaInfo[size];
        }
    };
}
