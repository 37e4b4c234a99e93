package com.norrolio.campusapp.model;

import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrolio.campusapp.callback.FeedbackFormField;

import org.json.JSONObject;

/**
 * Base for feedback form fields, holding the attributes the server defines for each field. The
 * Parcel constructor and writeToParcel must keep the same field order, or every later value is
 * read into the wrong field.
 */
public abstract class AbstractFeedbackFormField<E> implements FeedbackFormField<E> {

    /**
     * These are the JSON keys read by parse(). The IS_* keys hold int flags, not booleans.
     */
    private static final String FIELD_ID = "fieldId";
    private static final String FIELD_NAME = "fieldName";
    private static final String FIELD_TYPE = "fieldType";
    private static final String DISPLAY_NAME = "displayName";
    private static final String IS_SELECTED = "isSelected";
    private static final String IS_MANDATORY = "isMandatory";
    private static final String IS_COMPULSORY = "isCompulsory";
    private static final String FIELD_VALUES = "fieldValues";
    private static final String WEIGHT = "weight";
    private static final String FIELD_DATA_TYPE = "fieldDataType";
    private static final String GROUP_ID = "groupId";
    private static final String IS_CUSTOM = "isCustom";

    /**
     * Unique field id
     */
    private int fieldId;

    /**
     * Field Name on Server
     */
    private String fieldName;

    /**
     * Field Type
     */
    private String fieldType;

    /**
     * Field Name to be displayed
     */
    private String displayName;

    /**
     * flag to check whether this field is selected in feedback form.
     */
    private int selected;

    /**
     * flag to check whether this field is mandatory or not.
     */
    private int mandatory;

    /**
     * flag to check whether this field is compulsory or not.
     */
    private int compulsory;

    /**
     * Values for the field
     */
    private String fieldValues;

    /**
     * Weight
     */
    private int weight;

    /**
     * field data type
     */
    private String fieldDataType;

    /**
     * Group Id of the field. Group Id is used for categorized fields.
     */
    private int groupId;

    /**
     * flag to check whether this field is custom or not.
     */
    private int custom;

    /**
     * Layout params
     */
    public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Default Constructor
     */
    public AbstractFeedbackFormField() {
    }

    /**
     * Constructor
     */
    protected AbstractFeedbackFormField(Parcel in) {
        // The read order must mirror writeToParcel exactly. Here custom comes before groupId,
        // matching the write side, although parse() sets them the other way round. Reordering only
        // one side shifts every value after it.
        fieldId = in.readInt();
        fieldName = in.readString();
        fieldType = in.readString();
        displayName = in.readString();
        selected = in.readInt();
        mandatory = in.readInt();
        compulsory = in.readInt();
        fieldValues = in.readString();
        weight = in.readInt();
        fieldDataType = in.readString();
        custom = in.readInt();
        groupId = in.readInt();
    }

    /**
     * Parses field details obtained from server to define a feedback field.
     *
     * @param data field details obtained from webservice call
     */
    public void parse(JSONObject data) {
        // optInt and optString never throw. A missing int key becomes 0 and a missing string key
        // becomes an empty string, so an absent field looks the same as one sent as 0 or empty.
        setFieldId(data.optInt(FIELD_ID));
        setFieldName(data.optString(FIELD_NAME));
        setFieldType(data.optString(FIELD_TYPE));
        setDisplayName(data.optString(DISPLAY_NAME));
        // The flags are stored as received. Any nonzero value stays as sent and is not reduced to
        // 1.
        setSelected(data.optInt(IS_SELECTED));
        setMandatory(data.optInt(IS_MANDATORY));
        setCompulsory(data.optInt(IS_COMPULSORY));
        setFieldValues(data.optString(FIELD_VALUES));
        setWeight(data.optInt(WEIGHT));
        setFieldDataType(data.optString(FIELD_DATA_TYPE));
        setGroupId(data.optInt(GROUP_ID));
        setCustom(data.optInt(IS_CUSTOM));
    }

    /**
     * Sets field id
     *
     * @param fieldId
     */
    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Gets field id
     *
     * @return
     */
    public int getFieldId() {
        return fieldId;
    }

    /**
     * Sets field name
     *
     * @param fieldName
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Gets field name
     *
     * @return
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Sets field type
     *
     * @param fieldType
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Gets field type
     *
     * @return
     */
    public String getFieldType() {
        return fieldType;
    }

    /**
     * Sets display name
     *
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Gets display name
     *
     * @return
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets whether this field is select in feedback form
     *
     * @param selected
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Gets the flag indicating whether this field is selected in feedback form
     *
     * @return
     */
    public int getSelected() {
        return selected;
    }

    /**
     * Sets the flag indicating whether this field is mandatory or not.
     *
     * @param mandatory
     */
    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * Gets the flag indicating whether this field is mandatory or not.
     *
     * @return
     */
    public int getMandatory() {
        return mandatory;
    }

    /**
     * Sets the flag indicating whether this field is compulsory or not.
     *
     * @param compulsory
     */
    public void setCompulsory(int compulsory) {
        this.compulsory = compulsory;
    }

    /**
     * Gets the flag indicating whether this field is compulsory or not.
     *
     * @return
     */
    public int getCompulsory() {
        return compulsory;
    }

    /**
     * Sets field value
     *
     * @param fieldValues
     */
    public void setFieldValues(String fieldValues) {
        this.fieldValues = fieldValues;
    }

    /**
     * returns field values for the current field
     *
     * @return
     */
    public String getFieldValues() {
        return fieldValues;
    }

    /**
     * Sets the weight
     *
     * @param weight
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * returns the weight
     *
     * @return
     */
    public int getWeight() {
        return weight;
    }

    @Override
    public String setFieldDataType(String fieldDataType) {
        this.fieldDataType = fieldDataType;
        return fieldDataType;
    }

    /**
     * Gets the current field data type
     *
     * @return current field data type
     */
    public String getFieldDataType() {
        return fieldDataType;
    }

    @Override
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public void setCustom(int custom) {
        this.custom = custom;
    }

    @Override
    public int getCustom() {
        return custom;
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the parcel layout that the Parcel constructor reads. flags is ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fieldId);
        dest.writeString(fieldName);
        dest.writeString(fieldType);
        dest.writeString(displayName);
        dest.writeInt(selected);
        dest.writeInt(mandatory);
        dest.writeInt(compulsory);
        dest.writeString(fieldValues);
        dest.writeInt(weight);
        dest.writeString(fieldDataType);
        dest.writeInt(custom);
        dest.writeInt(groupId);
    }
}
