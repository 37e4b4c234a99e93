/*
 * Keeps the event list in the local SQLite event table and reads it back. addEvents replaces every
 * row in one transaction, reusing one compiled INSERT that bindStatement refills for each event.
 * getEvents maps each row back to an Event with a ContactPerson, getLastUpdatedMillis reads the
 * insert time stored on one row, and clearAll empties the table. Every method except printTable
 * creates its own DatabaseHelper and closes the database before returning. Exceptions are logged,
 * not thrown, and callers get an empty list, -1 or false instead.
 */
package com.norrolio.campusapp.persister;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.persister.databaseConstant.EventConstant;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventPersister {

    /**
     * Lists 23 columns with numbered placeholders ?1 to ?23 in the same order, so placeholder n
     * fills the n-th column; for example ?18 is eUserId and ?19 is lastUpdated.
     */
    private static String INSERT_EVENT_STATEMENT = "INSERT INTO eventTable ( "
            + "eventId,"
            + "assessUserId,"
            + "profileId,"
            + "processId,"
            + "eventName,"
            + "scheduledDate,"
            + "scheduledEndDate,"
            + "venueCityId,"
            + "venueStateId,"
            + "venueAddress,"
            + "venuePinCode,"
            + "contactPersonName,"
            + "contactPersonNumber,"
            + "eventStatus,"
            + "createdOn,"
            + "status,"
            + "accessType,"
            + "eUserId,"
            + "lastUpdated,"
            + "jobProfileName,"
            + "interviewFeedbackVisible,"
            + "interviewFeedbackEditPermission,"
            + "interviewSignaturePermission ) "
            + "VALUES "+" ("
            + "?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16,?17,?18,?19,?20,?21,?22,?23)"
            + ";";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private EventPersister() {

    }

    /**
     * Replaces the whole table with eventList. A null or empty list returns before the database is
     * opened, so it never clears old rows; clearAll does that.
     */
    public static void addEvents(Context context, List<Event> eventList) {
        if (context == null || eventList == null || eventList.isEmpty()) {
            return;
        }
        context = context.getApplicationContext();
        SQLiteStatement insertStatement = null;
        SQLiteDatabase db = null;
        try {
            // Read once and written into the eUserId column of every row in this batch.
            int euserId = UserCredentialPersister.getUserId(context);
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            // Compiled once and reused for every event; bindStatement clears the previous bindings
            // before each insert.
            insertStatement = db.compileStatement(INSERT_EVENT_STATEMENT);
            // The old rows are deleted and all inserts commit together. Any exception skips
            // setTransactionSuccessful, so endTransaction rolls back the whole batch and the old
            // rows stay.
            db.beginTransaction();
            // A where clause of "1" matches every row, so the table is emptied before the new list
            // is written.
            db.delete(EventConstant.TABLE_EVENTS, "1", null);

            for (Event event : eventList) {
                // bindStatement returns the same statement it was given, so this assignment keeps
                // the same object.
                insertStatement = bindStatement(insertStatement, event, euserId);
                // executeInsert returns -1 when an insert fails without throwing. That value is
                // only logged, so the loop continues and the transaction can still commit.
                long rowId = insertStatement.executeInsert();
                AMLog.v("row id " + rowId + " event " + event);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            // The statement is closed before the transaction ends and the database closes, on
            // success and on failure alike.
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

    }

    /**
     * Returns an empty list for a null context, an empty table or any exception. Otherwise it
     * returns one Event per row, in whatever order the unsorted query yields.
     */
    public static List<Event> getEvents(Context context) {
        if (context == null) {
            return Collections.emptyList();
        }
        context = context.getApplicationContext();
        List<Event> eventList = null;
        Cursor eventCursor = null;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            // A null projection reads all columns, so every getColumnIndex lookup below finds its
            // column.
            eventCursor = db.query(EventConstant.TABLE_EVENTS, null, null,
                    null, null, null, null);
            if (eventCursor != null && eventCursor.getCount() > 0) {
                eventList = new ArrayList<>();
                while (eventCursor.moveToNext()) {
                    Event event = new Event();
                    event.setEventId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_EVENT_ID)));
                    event.setAssessUserId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_ASSESS_USER_ID)));
                    event.setProfileId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_PROFILE_ID)));
                    event.setProcessId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_PROCESS_ID)));
                    event.setEventName(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_EVENT_NAME)));
                    event.setScheduledDate(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_SCHEDULED_DATE)));
                    event.setScheduledEndDate(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_SCHEDULED_END_DATE)));
                    event.setJobProfileName(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_JOB_PROFILE_NAME)));
                    event.setVenueCityId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_VENUE_CITY_ID)));
                    event.setVenueStateId(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_VENUE_STATE_ID)));
                    event.setVenueAddress(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_VENUE_ADDRESS)));
                    event.setVenuePinCode(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_VENUE_PIN_CODE)));
                    event.setEventStatus(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_EVENT_STATUS)));
                    event.setCreatedOn(eventCursor.getString(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_CREATED_ON)));
                    event.setStatus(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_STATUS)));
                    event.setAccessType(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_ACCESS_TYPE)));
                    event.setInterviewFeedbackVisible(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_INTERVIEW_FEEDBACK_VISIBLE)));
                    event.setInterviewFeedbackEditPermission(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_INTERVIEW_FEEDBACK_EDIT_PERMISSION)));
                    event.setInterviewSignaturePermission(eventCursor.getInt(eventCursor
                            .getColumnIndex(EventConstant.COLUMN_INTERVIEW_SIGNATURE_PERMISSION)));

                    // A ContactPerson is built for every row, including rows stored without one.
                    // For those rows, columns 12 and 13 were left unbound and so hold NULL.
                    String contactPersonName = eventCursor.getString(
                            eventCursor.getColumnIndex(EventConstant.COLUMN_CONTACT_PERSON_NAME));
                    String contactPersonNumber = eventCursor.getString(
                            eventCursor.getColumnIndex(EventConstant.COLUMN_CONTACT_PERSON_NUMBER));
                    ContactPerson contactPerson = new ContactPerson(contactPersonName, contactPersonNumber);
                    event.setContactPerson(contactPerson);

                    eventList.add(event);
                }
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            AMLog.e(e);
            return Collections.emptyList();
        } finally {
            if (eventCursor != null)
                eventCursor.close();
            if (db != null)
                db.close();
        }
        // eventList is non-null here, because the branch with no rows has already returned.
        return eventList;
    }

    // Bind indices follow the column order of INSERT_EVENT_STATEMENT.
    private static SQLiteStatement bindStatement(SQLiteStatement statement,
                                                 Event event,
                                                 int euserId) {
        // Clearing first matters for columns 12 and 13: when the next event has no contact person,
        // they become NULL instead of keeping the previous event's values.
        statement.clearBindings();
        statement.bindLong(1, event.getEventId());
        statement.bindLong(2, event.getAssessUserId());
        statement.bindLong(3, event.getProfileId());
        statement.bindLong(4, event.getProcessId());
        // bindString rejects null. A null string field therefore throws here, and addEvents rolls
        // back the whole batch, keeping the old rows.
        statement.bindString(5, event.getEventName());
        statement.bindString(6, event.getScheduledDate());
        // Only the index decides the column, not the call order, so jobProfileName goes to column
        // 20 here.
        statement.bindString(20, event.getJobProfileName());
        statement.bindString(7, event.getScheduledEndDate());
        statement.bindLong(8, event.getVenueCityId());
        statement.bindLong(9, event.getVenueStateId());
        statement.bindString(10, event.getVenueAddress());
        statement.bindString(11, event.getVenuePinCode());
        statement.bindLong(14, event.getEventStatus());
        statement.bindString(15, event.getCreatedOn());
        statement.bindLong(16, event.getStatus());
        statement.bindLong(17, event.getAccessType());
        statement.bindLong(18, euserId);
        // lastUpdated is stamped per row in milliseconds at bind time. Rows in one batch therefore
        // hold nearly equal values, which getLastUpdatedMillis relies on when it reads any single
        // row.
        statement.bindLong(19, System.currentTimeMillis());
        statement.bindLong(21, event.getInterviewFeedbackVisibility());
        statement.bindLong(22, event.getInterviewFeedbackEditPermission());
        statement.bindLong(23, event.getInterviewSignaturePermission());

        // With no contact person, indices 12 and 13 stay unbound after clearBindings and are
        // stored as NULL.
        if (event.getContactPerson()!=null) {
            statement.bindString(12, event.getContactPerson().getName());
            statement.bindString(13, event.getContactPerson().getNumber());
        }
        return statement;
    }

    /**
     * Returns 0 for a null context, -1 when the table is empty or the query fails, and otherwise
     * the lastUpdated value of the first row the query returns.
     */
    public static long getLastUpdatedMillis(Context context) {
        if (context == null) {
            return 0;
        }
        context = context.getApplicationContext();
        SQLiteDatabase db = null;
        Cursor eventCursor = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            String[] projection = new String[] { EventConstant.COLUMN_LAST_UPDATED };
            // The last argument limits the result to one row; no ordering is given, because rows
            // from one addEvents batch carry nearly the same stamp.
            eventCursor = db.query(EventConstant.TABLE_EVENTS, projection,
                    null, null, null, null, null, "1");
            if (eventCursor != null && eventCursor.moveToFirst()) {
               return eventCursor.getLong(eventCursor.getColumnIndex(
                       EventConstant.COLUMN_LAST_UPDATED));
            }
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (eventCursor != null)
                eventCursor.close();
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Returns true only if at least one row was deleted. An already empty table, a null context or
     * an exception all give false.
     */
    public static boolean clearAll(Context context) {
        if (context == null) {
            return false;
        }
        boolean status = false;
        SQLiteDatabase db = null;
        context = context.getApplicationContext();
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            // Passing "1" deletes every row and still returns the number deleted, which status
            // depends on.
            int rowDeleted = db.delete(EventConstant.TABLE_EVENTS, "1", null);
            status = rowDeleted > 0;
        } catch (Exception e) {
            AMLog.e(e);
        } finally {
            if (db != null)
                db.close();
        }
        return status;
    }

    /**
     * Delegates to DatabaseUtil with the event table name and returns its string unchanged.
     */
    public static String printTable(Context context){
        return DatabaseUtil.getTableAsString(context, EventConstant.TABLE_EVENTS);
    }


}
