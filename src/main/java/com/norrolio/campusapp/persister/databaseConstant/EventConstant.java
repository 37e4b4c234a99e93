/*
 * Names the event table, a before-insert trigger and the event table's columns as string
 * constants, so SQL that refers to events shares one spelling of each name. The row id column
 * reuses BaseColumns._ID.
 */
package com.norrolio.campusapp.persister.databaseConstant;

import android.provider.BaseColumns;

public class EventConstant {
    /**
     * Private constructor, so the class cannot be instantiated from outside.
     */
    private EventConstant() {}
    /**************
     * Tables
     **************/
    public static final String TABLE_EVENTS = "eventTable";

    /*****************
     * Triggers
     *****************/
    public static final String TRIGGER_BEFORE_EVENT_INSERT = "beforeEventInsertTrigger";

    /*****************
     * Table Columns
     *****************/
    public static final String COLUMN_ROW_ID = BaseColumns._ID;
    public static final String COLUMN_EVENT_ID = "eventId";
    public static final String COLUMN_PROCESS_ID = "processId";
    public static final String COLUMN_EVENT_NAME = "eventName";
    public static final String COLUMN_ACCESS_TYPE = "accessType";
    public static final String COLUMN_VENUE_ADDRESS = "venueAddress";
    public static final String COLUMN_VENUE_CITY_ID = "venueCityId";
    public static final String COLUMN_VENUE_STATE_ID = "venueStateId";
    public static final String COLUMN_VENUE_PIN_CODE = "venuePinCode";
    /**
     * Start date, end date and duration are three separate columns, and nothing here links their
     * values.
     */
    public static final String COLUMN_SCHEDULED_DATE = "scheduledDate";
    public static final String COLUMN_SCHEDULED_END_DATE = "scheduledEndDate";
    public static final String COLUMN_EVENT_DURATION = "eventDuration";
    public static final String COLUMN_CONTACT_PERSON_NAME = "contactPersonName";
    public static final String COLUMN_CONTACT_PERSON_NUMBER = "contactPersonNumber";
    public static final String COLUMN_STATUS = "status";
    /**
     * status and eventStatus are two distinct columns, so SQL must name the intended one through
     * its own constant.
     */
    public static final String COLUMN_EVENT_STATUS = "eventStatus";
    public static final String COLUMN_CREATED_ON = "createdOn";
    public static final String COLUMN_LAST_UPDATED = "lastUpdated";
    public static final String COLUMN_ASSESS_USER_ID = "assessUserId";
    /**
     * The column value is "eUserId", not "userId", so it differs from the credential table's
     * userId column, and SQL must use this exact value.
     */
    public static final String COLUMN_USER_ID = "eUserId";
    public static final String COLUMN_JOB_PROFILE_NAME = "jobProfileName";
    public static final String COLUMN_PROFILE_ID = "profileId";
    public static final String COLUMN_INTERVIEW_SIGNATURE_PERMISSION = "interviewSignaturePermission";
    public static final String COLUMN_INTERVIEW_FEEDBACK_EDIT_PERMISSION = "interviewFeedbackEditPermission";
    public static final String COLUMN_INTERVIEW_FEEDBACK_VISIBLE = "interviewFeedbackVisible";
}
