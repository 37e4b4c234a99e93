/*
 * Holds the candidate table name and its column names as string constants, so SQL built elsewhere
 * uses one spelling of each name; the row id column reuses Android's BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class CandidateConstant {
    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private CandidateConstant(){}
    /********************************************************
     * Table Name
     ********************************************************/
    public static final String TABLE_CANDIDATE = "candidateTable";
    /********************************************************
     * Table Columns
     ********************************************************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    public static final String COLUMN_CANDIDATE_PUBLIC_ID = "candidatePublicId";
    public static final String COLUMN_FIRST_NAME = "firstName";
    public static final String COLUMN_MIDDLE_NAME = "middleName";
    public static final String COLUMN_LAST_NAME = "lastName";
    public static final String COLUMN_CONTACT_NUMBER = "contactNumber";
    /**
     * The user credential table has a column with the same name, emailId, but the two columns
     * belong to separate tables.
     */
    public static final String COLUMN_EMAIL_ID = "emailId";
    public static final String COLUMN_PROFILE_IMAGE_URL = "profileImageUrl";
    public static final String COLUMN_DATE_OF_BIRTH = "dateOfBirth";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_COLLEGE_NAME = "collegeName";


}
