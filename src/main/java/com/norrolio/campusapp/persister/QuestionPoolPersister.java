/*
 * Stores question strings under a process round key and reads back the questions for one key.
 * addQuestions inserts one row per string, and getQuestions selects the rows whose round id equals
 * the key. Both treat -1 as a missing key, and each opens and closes its own database.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.persister.databaseConstant.QuestionPoolConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO class providing helper methods to query Databases.
 *
 */

public class QuestionPoolPersister {

    /**
     * Returns true once the loop finishes without an exception, even if single inserts returned
     * -1. There is no transaction, so an exception partway leaves the earlier rows in place.
     * Duplicate strings become separate rows.
     */
    public static boolean addQuestions(Context context, List<String> questions, long processRoundKey) {

        boolean isAdded = false;

        if (context == null || questions == null || questions.isEmpty() || processRoundKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return isAdded;
        }

        SQLiteDatabase db = null;
        try {
            ContentValues initialValues = new ContentValues();
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            for (String question : questions) {
                // One ContentValues is reused, so it is cleared before each row is filled.
                initialValues.clear();
                initialValues.put(QuestionPoolConstant.COLUMN_QUESTION, question);
                initialValues.put(QuestionPoolConstant.COLUMN_PROCESS_ROUND_ID, processRoundKey);
                long rowId = db.insert(QuestionPoolConstant.TABLE_QUESTION_POOL, null, initialValues);
                // The row id is logged for each question; a value of -1 means that insert failed.
                AMLog.e(question + DatabaseUtil.DATABASE_INSERTION_SUCCESSFUL + rowId);
            }
            isAdded = true;
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isAdded;
    }

    /**
     * Returns an empty list for a null context, a key of -1 or any exception, and an empty
     * ArrayList when no row matches.
     */
    public static List<String> getQuestions(Context context, long processRoundKey) {
        if (context == null || processRoundKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return Collections.emptyList();
        }

        List<String> questions = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            String[] projection = new String[]{QuestionPoolConstant.COLUMN_QUESTION};
            // The numeric key is concatenated into the selection; a key of 42 gives
            // COLUMN_PROCESS_ROUND_ID + " = 42" with no selection arguments.
            cursor = db.query(QuestionPoolConstant.TABLE_QUESTION_POOL, projection, QuestionPoolConstant.COLUMN_PROCESS_ROUND_ID
                    + " = " + processRoundKey, null,
                    null, null, null);

            // The list is created before the count check, so a round with no questions returns an
            // empty list instead of null.
            questions = new ArrayList<String>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    questions.add(cursor.getString(cursor.getColumnIndex(QuestionPoolConstant.COLUMN_QUESTION)));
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

        return questions;
    }

}
