/*
 * Names the evaluation table and its columns as string constants for building SQL; the row id
 * column reuses BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class EvaluationConstant {

    /******************************************************
     * Table Name
     ******************************************************/
    public static final String TABLE_EVALUATION = "evaluationTable";

    /*****************************************************
     * Table Columns
     ******************************************************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    /**
     * Changing a value here changes the column name in SQL built from it, but not in tables
     * already stored on the device.
     */
    public static final String COLUMN_PROCESS_ROUND_EVALUATION_ID = "processRoundEvaluationId";
    public static final String COLUMN_EVALUATION_NAME = "evaluationName";
    public static final String COLUMN_MARKS = "marks";
    public static final String COLUMN_ROUND_TABLE_KEY = "roundTableKey";
}
