/*
 * Stores candidates in the local SQLite candidate table and reads them back together with their
 * test and round scores. addCandidate inserts the candidate row and then uses its new row id as
 * the parent key for TestScorePersister and RoundScorePersister. getCandidates reads every row and
 * loads each candidate's scores by that same row id. Each method opens its own DatabaseHelper
 * connection and closes it in finally; failures are logged and reported as -1 or an empty list
 * instead of being thrown.
 */
package com.norrolio.campusapp.persister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.persister.databaseConstant.CandidateConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static-only helper; the private constructor stops instances from being created.
 */
public class CandidatePersister {

    private CandidatePersister(){}


    public static long addCandidate(Context context, final Candidate candidate){
        // -1 is the failure result, the same value SQLiteDatabase.insert returns when a row cannot
        // be inserted.
        long id = -1;
        if(context==null || candidate == null){
            return id;
        }
        // Later helper instances, including those the score persisters create, are built on the
        // application context rather than the caller's.
        context = context.getApplicationContext();
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(CandidateConstant.COLUMN_CANDIDATE_PUBLIC_ID, candidate.getCandidatePublicId());
            values.put(CandidateConstant.COLUMN_FIRST_NAME, candidate.getFirstName());
            values.put(CandidateConstant.COLUMN_MIDDLE_NAME, candidate.getMiddleName());
            values.put(CandidateConstant.COLUMN_LAST_NAME, candidate.getLastName());
            values.put(CandidateConstant.COLUMN_EMAIL_ID, candidate.getEmailId());
            values.put(CandidateConstant.COLUMN_CONTACT_NUMBER, candidate.getContactNumber());
            values.put(CandidateConstant.COLUMN_DATE_OF_BIRTH, candidate.getDateOfBirth());
            values.put(CandidateConstant.COLUMN_GENDER, candidate.getGender());
            values.put(CandidateConstant.COLUMN_PROFILE_IMAGE_URL, candidate.getProfileImageUrl());
            values.put(CandidateConstant.COLUMN_COLLEGE_NAME, candidate.getCollegeName());

            // The connection is opened only after the values are ready, so a failure in a getter
            // never leaves a database open.
            db = new DatabaseHelper(context).getWritableDatabase();
            id = db.insert(CandidateConstant.TABLE_CANDIDATE, null, values);
            // Scores are stored only when the candidate row exists, because they use its row id as
            // candidateTableKey; the schema cascades deletes from that row to its scores. The
            // score persisters' return values are ignored, so the id returned describes only the
            // candidate row.
            if(id != -1) {
                TestScorePersister.addTestScores(context,candidate.getTestScores(),id);
                RoundScorePersister.addRoundScores(context,candidate.getRoundScores(),id);
            }
            else {
                AMLog.e(DatabaseUtil.DATABASE_INSERTION_FAILED);
            }

            // This line runs on both branches, so it also logs -1 after a failed insert.
            AMLog.d(candidate + DatabaseUtil.DATABASE_INSERTION_SUCCESSFUL + id);
        } catch (Exception e) {
            AMLog.e(e);
            // An exception raised after the insert, for example while storing scores, also yields
            // -1, even though the candidate row may already be written.
            id=-1;
        } finally {
            if(db!=null){
                db.close();
            }
        }
        return id;
    }

    /**
     * Returns a mutable ArrayList, which is empty for an empty table, but the immutable
     * Collections.emptyList() on a null context or an exception, so callers must not add to the
     * result.
     */
    public static List<Candidate> getCandidates(Context context) {
        if(context==null){
            AMLog.e(DatabaseUtil.METHOD_PARAM_NULL);
            return Collections.emptyList();
        }

        List<Candidate> candidates = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseHelper(context).getReadableDatabase();
            // All columns are fetched because the row id at the end of the loop is needed to find
            // the scores.
            cursor = db.query(CandidateConstant.TABLE_CANDIDATE, null, null, null, null, null, null);

            candidates = new ArrayList<>();
            if(cursor!=null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    Candidate candidate = new Candidate();
                    candidate.setCandidatePublicId(cursor.getLong(cursor.getColumnIndex(CandidateConstant.COLUMN_CANDIDATE_PUBLIC_ID)));
                    candidate.setFirstName(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_FIRST_NAME)));
                    candidate.setMiddleName(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_MIDDLE_NAME)));
                    candidate.setLastName(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_LAST_NAME)));
                    candidate.setEmailId(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_EMAIL_ID)));
                    candidate.setContactNumber(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_CONTACT_NUMBER)));
                    candidate.setDateOfBirth(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_DATE_OF_BIRTH)));
                    candidate.setGender(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_GENDER)));
                    candidate.setProfileImageUrl(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_PROFILE_IMAGE_URL)));
                    candidate.setCollegeName(cursor.getString(cursor.getColumnIndex(CandidateConstant.COLUMN_COLLEGE_NAME)));
                    // The row id is not stored on the Candidate; it is used only as the key for
                    // the two score lookups below.
                    long id = cursor.getLong(cursor.getColumnIndex(CandidateConstant.COLUMN_ROW_ID));
                    // Each row triggers two more queries on their own connections; for example, 3
                    // candidates cause 6 extra queries while this cursor stays open.
                    candidate.setRoundScores(RoundScorePersister.getRoundScores(context,id));
                    candidate.setTestScores(TestScorePersister.getTestScores(context,id));
                    candidates.add(candidate);
                }
            }
        } catch (Exception e) {
            AMLog.e(e);
            candidates = Collections.emptyList();
        } finally {
            // The cursor is closed before the database it reads from.
            if(cursor!=null)
                cursor.close();
            if(db!=null)
                db.close();
        }
        return candidates;
    }
}
