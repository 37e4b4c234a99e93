/*
 * Names the test score table and its columns as string constants for building SQL; the row id
 * column reuses BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class TestScoreConstant {
    /******************************************************
     * Table Name
     ******************************************************/
    public static final String TABLE_TEST_SCORE = "testScoreTable";

    /******************************************************
     * Table Columns
     ******************************************************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    /**
     * This name matches RoundScoreConstant's candidateTableKey column.
     */
    public static final String COLUMN_CANDIDATE_TABLE_KEY = "candidateTableKey";
    public static final String COLUMN_MODULE_NAME = "moduleName";
    public static final String COLUMN_MODULE_SCORE = "moduleScore";
}
