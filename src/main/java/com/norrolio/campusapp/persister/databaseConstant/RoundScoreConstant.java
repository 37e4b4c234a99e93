/*
 * Names the round score table and its columns as string constants for building SQL; the row id
 * column reuses BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class RoundScoreConstant {
    /******************************************************
     * Table Name
     ******************************************************/
    public static final String TABLE_ROUND_SCORE = "roundScoreTable";

    /******************************************************
     * Table Columns
     ******************************************************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    /**
     * The test score table has a column with the same name, candidateTableKey.
     */
    public static final String COLUMN_CANDIDATE_TABLE_KEY = "candidateTableKey";
    /**
     * This name matches the question pool table's processRoundId column.
     */
    public static final String COLUMN_PROCESS_ROUND_ID = "processRoundId";
    public static final String COLUMN_ROUND_STATUS = "roundStatus";
    public static final String COLUMN_ROUND_NAME = "roundName";
    public static final String COLUMN_MIN_MARKS = "minMarks";
    public static final String COLUMN_ROUND_TYPE_ID = "roundTypeId";
    public static final String COLUMN_FROM_SERVER = "fromServer";
    public static final String COLUMN_FEEDBACK = "feedback";
    public static final String COLUMN_RESULT_STATUS = "resultStatus";

}
