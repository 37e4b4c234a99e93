/*
 * Names the question pool table and its columns as string constants for building SQL; the row id
 * column reuses BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class QuestionPoolConstant {
    /******************************************************
     * Table Name
     ******************************************************/
    public static final String TABLE_QUESTION_POOL = "questionPoolTable";

    /*****************************************************
     * Table Columns
     ******************************************************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    /**
     * The round score table has a column with the same name, processRoundId.
     */
    public static final String COLUMN_PROCESS_ROUND_ID = "processRoundId";
    public static final String COLUMN_QUESTION = "question";
}
