/*
 * Describes one feedback form field that can be passed in a Parcel: its id, names, type, group and
 * weight, integer flags such as mandatory, compulsory and selected, and a raw string of field
 * values. An implementation also supplies the field's view as the generic type E and the form data
 * it yields as string pairs.
 */
package com.norrolio.campusapp.callback;

import android.os.Parcelable;

import java.util.HashMap;

public interface FeedbackFormField<E> extends Parcelable{

    public int getFieldId();

    public void setFieldId(int fieldId);

    public String getFieldName();

    public void setFieldName(String fieldName);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getFieldType();

    public void setFieldType(String fieldType);

    public int getGroupId();

    public void setGroupId(int groupId);

    public int getWeight();

    public void setWeight(int weight);

    public int getCustom();

    public void setCustom(int custom);

    public int getMandatory();

    public void setMandatory(int mandatory);

    public String getFieldDataType();

    public String setFieldDataType(String fieldDataType);

    public String getFieldValues();

    public void setFieldValues(String fieldValues);

    public int getCompulsory();

    public void setCompulsory(int compulsory);

    public int getSelected();

    public void setSelected(int selected);

    /**
     * The view type E is chosen by each implementation.
     */
    E getFieldView();

    HashMap<String, String> getFormData();
}
