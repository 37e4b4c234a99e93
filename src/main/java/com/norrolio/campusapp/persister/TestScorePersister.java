/*
 * Stores a candidate's test module scores, as name and score pairs under a candidate row key, and
 * reads them back. addTestScores passes each score to addTestScore, which opens its own database
 * for a single insert. getTestScores selects the rows for a key and rebuilds TestScore objects
 * from just the name and score columns. A key of -1 is rejected as missing.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.model.candidateModel.TestScore;
import com.norrolio.campusapp.persister.databaseConstant.TestScoreConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO class providing helper methods to query Databases.
 *
 */

public class TestScorePersister {

    /**
     * Returns true once the inputs pass the check, even when some inserts fail. The scores are not
     * written in one transaction, so a failure leaves the other rows in place.
     */
    public static boolean addTestScores(Context context, List<TestScore> testScores, long candidateRowKey) {
        boolean isAdded = false;
        if (context == null || testScores == null || testScores.isEmpty() || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return isAdded;
        }
        for(TestScore testScore:testScores){
            addTestScore(context, testScore, candidateRowKey);
        }
        isAdded = true;
        return isAdded;
    }

    /**
     * Returns the insert's row id, or -1 for invalid input or a failed insert.
     */
    private static long addTestScore(Context context, TestScore testScore, long candidateRowKey) {
        long rowId = -1;
        if (context == null || testScore == null || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return rowId;
        }
        SQLiteDatabase db = null;
        try {
            ContentValues init = new ContentValues();
            init.put(TestScoreConstant.COLUMN_MODULE_NAME, testScore.getModuleName());
            init.put(TestScoreConstant.COLUMN_MODULE_SCORE, testScore.getModuleScore());
            init.put(TestScoreConstant.COLUMN_CANDIDATE_TABLE_KEY, candidateRowKey);

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            rowId = db.insert(TestScoreConstant.TABLE_TEST_SCORE, null, init);
            // The row id is logged with the success text whatever its value, including -1.
            AMLog.d(testScore + DatabaseUtil.DATABASE_INSERTION_SUCCESSFUL + rowId);
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return rowId;
    }

    /**
     * Returns an empty list for a null context, a key of -1 or any exception, and an empty
     * ArrayList when nothing matches.
     */
    public static List<TestScore> getTestScores(Context context, long candidateRowKey) {

        if (context == null || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return Collections.emptyList();
        }


        List<TestScore> testScores = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // Only the score and name are projected, so the rebuilt TestScore objects carry no
            // other fields.
            String[] projection = new String[]{TestScoreConstant.COLUMN_MODULE_SCORE,
                    TestScoreConstant.COLUMN_MODULE_NAME};
            // The key is concatenated into the selection; a key of 7 selects rows whose candidate
            // key column equals 7.
            cursor = db.query(TestScoreConstant.TABLE_TEST_SCORE, projection, TestScoreConstant.COLUMN_CANDIDATE_TABLE_KEY
                    + " = " + candidateRowKey, null,
                    null, null, null);

            testScores = new ArrayList<TestScore>();

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TestScore testScore = new TestScore();
                    testScore.setModuleName(cursor.getString(cursor.getColumnIndex(TestScoreConstant.COLUMN_MODULE_NAME)));
                    // The score is read back as a double.
                    testScore.setModuleScore(cursor.getDouble(cursor.getColumnIndex(TestScoreConstant.COLUMN_MODULE_SCORE)));
                    testScores.add(testScore);
                }
            }

        } catch (Exception e) {
            AMLog.e(e);
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return testScores;
    }

}
