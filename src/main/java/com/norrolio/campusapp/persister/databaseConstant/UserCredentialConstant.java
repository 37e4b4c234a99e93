/*
 * Names the user credential table, its before-insert trigger and its columns as string constants.
 * UserCredentialPersister builds each of its inserts, queries and deletes from these names.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class UserCredentialConstant {
    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private UserCredentialConstant(){}

    /********************************************************
     * Triggers
     ********************************************************/
    public static final String TRIGGER_BEFORE_USER_INSERT = "beforeUserInsertTrigger";

    /********************************************************
     * Table Name
     ********************************************************/
    public static final String TABLE_USER_CREDENTIAL = "userCredentialTable";
    /********************************************************
     * Table Columns
     ********************************************************/
    public static final String ROW_ID = BaseColumns._ID;
    /**
     * getUser and getUserId read this column back as an int.
     */
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_EMAIL_ID = "emailId";
    /**
     * Read back as an int; getUserType also passes it through User.mapUserType before returning
     * it.
     */
    public static final String COLUMN_USER_TYPE_ID = "userTypeId";
    public static final String COLUMN_API_SECRET_KEY = "apiSecretKey";
    public static final String COLUMN_API_SPECIFIC_TOKEN = "apiSpecificToken";
}
