/*
 * Saves and loads the evaluation rows of a round score, linked through roundTableKey to the round
 * score row id. addEvaluations loops over the list and calls addEvaluation for each item, and that
 * method opens and closes its own connection. getEvaluations reads back the rows for one round
 * score id. -1 serves as the "no row" id throughout, matching what SQLiteDatabase.insert returns
 * on failure.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.persister.databaseConstant.EvaluationConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvaluationPersister {

    /**
     * Returns false only for invalid input, an empty list included, and true otherwise, whether or
     * not each insert succeeded.
     */
    public static boolean addEvaluations(Context context, final List<Evaluation> evaluations,long roundScoreRowId){
        boolean added = true;
        // A roundScoreRowId of -1 is what a failed parent insert returns, so a failed round score
        // insert cannot lead to orphan evaluations.
        if(context==null || evaluations == null || evaluations.isEmpty() || roundScoreRowId==-1){
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            added=false;
        }
        else {
            // individual insert failures are not reported to the caller
            for (Evaluation evaluation : evaluations) {
                EvaluationPersister.addEvaluation(context, evaluation, roundScoreRowId);
            }
        }

        return added;
    }

    /**
     * Returns the new row id, or -1 when the input is invalid, the insert fails or an exception is
     * thrown.
     */
    private static long addEvaluation(Context context, final Evaluation evaluation,long roundScoreRowId){
        long id = -1;
        if(context==null || evaluation == null || roundScoreRowId==-1){
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return -1;
        }
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(EvaluationConstant.COLUMN_EVALUATION_NAME, evaluation.getEvaluationName());
            values.put(EvaluationConstant.COLUMN_PROCESS_ROUND_EVALUATION_ID, evaluation.getProcessRoundEvaluationId());
            values.put(EvaluationConstant.COLUMN_MARKS, evaluation.getMarks());
            // roundTableKey is NOT NULL and refers to roundScoreTable._id; with foreign keys on,
            // an id with no matching round score row makes insert return -1.
            values.put(EvaluationConstant.COLUMN_ROUND_TABLE_KEY, roundScoreRowId);

            db = new DatabaseHelper(context).getWritableDatabase();
            id = db.insert(EvaluationConstant.TABLE_EVALUATION, null, values);

            // Logged even when insert returned -1.
            AMLog.d(evaluation + DatabaseUtil.DATABASE_INSERTION_SUCCESSFUL + id);
        } catch (Exception e) {
            AMLog.e(e);
            id=-1;
        } finally {
            if(db!=null){
                db.close();
            }
        }
        return id;
    }

    public static List<Evaluation> getEvaluations(Context context, long roundScoreRowId) {
        if(context==null || roundScoreRowId==-1){
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return Collections.emptyList();
        }

        List<Evaluation> evaluations = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context).getReadableDatabase();
            // The row id and roundTableKey are not read, so the loaded Evaluation objects carry no
            // database keys.
            String[] selectedColumns = {EvaluationConstant.COLUMN_PROCESS_ROUND_EVALUATION_ID
                    , EvaluationConstant.COLUMN_EVALUATION_NAME, EvaluationConstant.COLUMN_MARKS};
            // The selection is built by concatenating a long, so no selection arguments are
            // needed.
            String selection = EvaluationConstant.COLUMN_ROUND_TABLE_KEY + " = " + roundScoreRowId;
            cursor = db.query(EvaluationConstant.TABLE_EVALUATION, selectedColumns, selection, null, null, null, null);

            // Empty table gives a mutable empty ArrayList; an exception gives the immutable
            // Collections.emptyList().
            evaluations = new ArrayList<>();
            if(cursor!=null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    Evaluation evaluation = new Evaluation();
                    evaluation.setEvaluationName(cursor.getString(cursor.getColumnIndex(EvaluationConstant.COLUMN_EVALUATION_NAME)));
                    evaluation.setMarks(cursor.getInt(cursor.getColumnIndex(EvaluationConstant.COLUMN_MARKS)));
                    evaluation.setProcessRoundEvaluationId(cursor.getInt(cursor.getColumnIndex(EvaluationConstant.COLUMN_PROCESS_ROUND_EVALUATION_ID)));
                    evaluations.add(evaluation);
                }
            }
        } catch (Exception e) {
            AMLog.e(e);
            evaluations = Collections.emptyList();
        } finally {
            if(cursor!=null)
                cursor.close();
            if(db!=null)
                db.close();
        }
        return evaluations;
    }
}
