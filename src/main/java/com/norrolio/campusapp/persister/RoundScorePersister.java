/*
 * Persists a candidate's round scores under a candidate row key and reads them back with their
 * evaluations attached. addRoundScores passes each score to addRoundScore, which inserts one row
 * and then hands the score's evaluations to EvaluationPersister, keyed by the new row id.
 * getRoundScores reverses this: for each row it reads that row id and fetches the evaluations
 * stored under it. A key of -1 means no key throughout.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.persister.databaseConstant.RoundScoreConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO class providing helper methods to query Databases.
 *
 */

public class RoundScorePersister {

    /**
     * Returns true whenever the inputs pass the check, whatever each addRoundScore returns. Each
     * score is written with its own database open and no shared transaction.
     */
    public static boolean addRoundScores(Context context, List<RoundScore> roundScores, long candidateRowKey) {
        boolean isAdded = false;

        if (context == null || roundScores == null || roundScores.isEmpty() || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return isAdded;
        }
        for (RoundScore roundScore : roundScores) {
            addRoundScore(context, roundScore, candidateRowKey);
        }
        isAdded = true;
        return isAdded;
    }

    /**
     * Returns the new round row id, or -1 for invalid input, a failed insert or an exception.
     */
    private static long addRoundScore(Context context, RoundScore roundScore, long candidateRowKey) {

        long rowId = -1;
        if (context == null || roundScore == null || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return rowId;
        }

        SQLiteDatabase db = null;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(RoundScoreConstant.COLUMN_PROCESS_ROUND_ID, roundScore.getProcessRoundId());
            initialValues.put(RoundScoreConstant.COLUMN_ROUND_NAME, roundScore.getRoundName());
            initialValues.put(RoundScoreConstant.COLUMN_ROUND_TYPE_ID, roundScore.getRoundTypeId());
            initialValues.put(RoundScoreConstant.COLUMN_RESULT_STATUS, roundScore.getResultStatus());
            initialValues.put(RoundScoreConstant.COLUMN_MIN_MARKS, roundScore.getMinMarks());
            initialValues.put(RoundScoreConstant.COLUMN_ROUND_STATUS, roundScore.getRoundStatus());
            initialValues.put(RoundScoreConstant.COLUMN_FEEDBACK, roundScore.getFeedback());
            // The boolean is stored as 1 or 0, and getRoundScores reads it back as true for any
            // nonzero value.
            initialValues.put(RoundScoreConstant.COLUMN_FROM_SERVER, roundScore.isFromServer()?1:0);
            initialValues.put(RoundScoreConstant.COLUMN_CANDIDATE_TABLE_KEY, candidateRowKey);

            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            rowId = db.insert(RoundScoreConstant.TABLE_ROUND_SCORE, null, initialValues);
            // Evaluations are written only after the round row exists, so they can use its row id
            // as their foreign key.
            if (rowId != -1) {
                EvaluationPersister.addEvaluations(context, roundScore.getEvaluations(), rowId);
            } else {
                AMLog.e(DatabaseUtil.DATABASE_INSERTION_FAILED);
            }
        } catch (Exception e) {
            // Any exception, including one from the evaluation step, makes this return -1, even if
            // the round row was already written.
            AMLog.e(e);
            rowId = -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return rowId;
    }

    /**
     * Returns an empty list for a null context, a key of -1 or any exception, and an empty
     * ArrayList when the candidate has no rows.
     */
    public static List<RoundScore> getRoundScores(Context context, long candidateRowKey) {
        if (context == null || candidateRowKey == -1) {
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return Collections.emptyList();
        }

        List<RoundScore> roundScores = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // All columns are read, because the row id column is needed below to find each round's
            // evaluations.
            cursor = db.query(RoundScoreConstant.TABLE_ROUND_SCORE, null,
                    RoundScoreConstant.COLUMN_CANDIDATE_TABLE_KEY + " = " + candidateRowKey, null,
                    null, null, null);

            roundScores = new ArrayList<RoundScore>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    RoundScore roundScore = new RoundScore();
                    roundScore.setProcessRoundId(cursor.getInt(cursor.getColumnIndex(RoundScoreConstant.COLUMN_PROCESS_ROUND_ID)));
                    roundScore.setRoundName(cursor.getString(cursor.getColumnIndex(RoundScoreConstant.COLUMN_ROUND_NAME)));
                    roundScore.setRoundTypeId(cursor.getInt(cursor.getColumnIndex(RoundScoreConstant.COLUMN_ROUND_TYPE_ID)));
                    roundScore.setResultStatus(cursor.getInt(cursor.getColumnIndex(RoundScoreConstant.COLUMN_RESULT_STATUS)));
                    roundScore.setMinMarks(cursor.getFloat(cursor.getColumnIndex(RoundScoreConstant.COLUMN_MIN_MARKS)));
                    roundScore.setRoundStatus(cursor.getInt(cursor.getColumnIndex(RoundScoreConstant.COLUMN_ROUND_STATUS)));
                    roundScore.setFeedback(cursor.getString(cursor.getColumnIndex(RoundScoreConstant.COLUMN_FEEDBACK)));
                    roundScore.setFromServer(cursor.getInt(cursor.getColumnIndex(RoundScoreConstant.COLUMN_FROM_SERVER)) != 0);

                    // This is the same id that addRoundScore received from insert and passed to
                    // EvaluationPersister.
                    long primaryRowKey = cursor.getLong(cursor.getColumnIndex(RoundScoreConstant.COLUMN_ROW_ID));
                    // Evaluations are fetched once per round row while this cursor and database
                    // are still open.
                    roundScore.setEvaluations(EvaluationPersister.getEvaluations(context, primaryRowKey));

                    roundScores.add(roundScore);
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
        return roundScores;
    }

}
