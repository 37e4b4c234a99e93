/*
 * Models one event of the event listing, parsed from a server response and passed between screens
 * as a Parcelable. parseResponse walks the response's list array and hands each element to parse,
 * which throws on a missing required key and gives defaults for optional ones. The scheduled dates
 * stay strings: getEventScheduledDate and getEventScheduleEndDate parse them on each call, and
 * getEventCategory turns them into days to place the event relative to today. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, including the
 * nested ContactPerson and the two filter dates.
 */
package com.norrolio.campusapp.model.eventModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.utils.AMLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the event listing. The filter dates are chosen on the filter screen; they travel in
 * the Parcel but are neither parsed nor persisted.
 */
public class Event implements Parcelable {
    // JSON KEY
    private static final String LIST = "list";
    private static final String EVENT_ID = "eventId";
    private static final String ASSESS_USER_ID = "assessUserId";
    private static final String PROFILE_ID = "profileId";
    private static final String PROCESS_ID = "processId";
    private static final String EVENT_NAME = "eventName";
    private static final String SCHEDULED_DATE = "scheduledDate";
    private static final String SCHEDULED_END_DATE = "scheduledEndDate";
    private static final String JOB_PROFILE_NAME = "jobProfileName";
    private static final String VENUE_CITY_ID = "venueCityId";
    private static final String VENUE_STATE_ID = "venueStateId";
    private static final String VENUE_ADDRESS = "venueAddress";
    private static final String VENUE_PIN_CODE = "venuePinCode";
    private static final String CONTACT_PERSON_NAME = "contactPersonName";
    private static final String CONTACT_PERSON_NUMBER = "contactPersonNumber";
    private static final String EVENT_STATUS = "eventStatus";
    private static final String CREATED_ON = "createdOn";
    private static final String STATUS = "status";
    private static final String ACCESS_TYPE = "accessType";
    private static final String INTERVIEW_FEEDBACK_VISIBLE = "interviewFeedbackVisible";
    private static final String INTERVIEW_FEEDBACK_EDIT_PERMISSION = "interviewFeedbackEditPermission";
    private static final String INTERVIEW_SIGNATURE_PERMISSION = "interviewSignaturePermission";

    /**
     * The shape scheduledDate and scheduledEndDate must have for the date getters; otherwise they
     * return null.
     */
    private static final String SCHEDULE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Year, month and day are fixed-width and most significant first, so comparing these strings
     * lexically gives calendar order, which getEventCategory relies on.
     */
    private static final String DAY_FORMAT = "yyyyMMdd";

    /**
     * eventId and processId are required: parse throws when either is missing or not numeric.
     */
    private int eventId;
    private int assessUserId;
    private int profileId;
    private int processId;
    private String eventName;
    private String scheduledDate;
    private String scheduledEndDate;
    private String jobProfileName;
    private int venueCityId;
    private int venueStateId;
    private String venueAddress;
    private String venuePinCode;
    private int eventStatus;
    private String createdOn;
    private int status;
    private int accessType;
    /**
     * Read from the JSON key interviewFeedbackVisible and written by setInterviewFeedbackVisible,
     * despite the field's name.
     */
    private int interviewFeedbackVisibility;
    private int interviewFeedbackEditPermission;
    private int interviewSignaturePermission;
    /**
     * Never null after parse, which always builds one, but null after the no-arg constructor until
     * set.
     */
    private ContactPerson contactPerson;
    private String filteredFromDate;
    private String filteredToDate;

    public Event() {
    }

    /**
     * readParcelable needs ContactPerson's class loader to find its CREATOR for the nested object.
     */
    protected Event(Parcel in) {
        eventId = in.readInt();
        assessUserId = in.readInt();
        profileId = in.readInt();
        processId = in.readInt();
        eventName = in.readString();
        scheduledDate = in.readString();
        scheduledEndDate = in.readString();
        jobProfileName = in.readString();
        venueCityId = in.readInt();
        venueStateId = in.readInt();
        venueAddress = in.readString();
        venuePinCode = in.readString();
        eventStatus = in.readInt();
        createdOn = in.readString();
        status = in.readInt();
        accessType = in.readInt();
        interviewFeedbackVisibility = in.readInt();
        interviewFeedbackEditPermission = in.readInt();
        interviewSignaturePermission = in.readInt();
        contactPerson = in.readParcelable(ContactPerson.class.getClassLoader());
        filteredFromDate = in.readString();
        filteredToDate = in.readString();
    }

    /**
     * Reads the events of data's "list" array. Never returns null: a missing list gives an empty
     * list. An element that is not an object or lacks eventId, processId, eventName,
     * scheduledDate or scheduledEndDate ends the parse with a snack on anchor, keeping the events
     * read so far.
     */
    public static List<Event> parseResponse(JSONObject data, View anchor) {
        List<Event> events = new ArrayList<>();
        // data must be non-null; optJSONArray gives null when "list" is missing or is not an
        // array, leaving the list empty.
        JSONArray eventArray = data.optJSONArray(LIST);
        if (eventArray != null) {
            try {
                for (int i = 0; i < eventArray.length(); i++) {
                    // getJSONObject throws for a non-object element and parse throws for a missing
                    // required key; either jumps to the catch, so later elements are dropped, e.g.
                    // five elements where the third lacks eventName yield two events.
                    events.add(parse(eventArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // Nothing is rethrown; the caller only sees the shorter list.
                AMLog.e(e);
                SnackExhibitor.someThingWentWrongSnack(anchor);
            }
        }
        return events;
    }

    private static Event parse(JSONObject eventObject) throws JSONException {
        Event event = new Event();
        // getInt also accepts numeric text such as "12", and throws when the key is missing or not
        // coercible.
        event.eventId = eventObject.getInt(EVENT_ID);
        event.assessUserId = eventObject.optInt(ASSESS_USER_ID);
        event.profileId = eventObject.optInt(PROFILE_ID);
        event.processId = eventObject.getInt(PROCESS_ID);
        // getString converts a number to its text and throws on a missing key, so the three
        // required strings are never null.
        event.eventName = eventObject.getString(EVENT_NAME);
        event.scheduledDate = eventObject.getString(SCHEDULED_DATE);
        event.scheduledEndDate = eventObject.getString(SCHEDULED_END_DATE);
        // Optional strings become "" rather than null, since the event cache binds them as text.
        event.jobProfileName = eventObject.optString(JOB_PROFILE_NAME);
        // optInt gives 0 for missing ids and flags.
        event.venueCityId = eventObject.optInt(VENUE_CITY_ID);
        event.venueStateId = eventObject.optInt(VENUE_STATE_ID);
        event.venueAddress = eventObject.optString(VENUE_ADDRESS);
        event.venuePinCode = eventObject.optString(VENUE_PIN_CODE);
        // Built even when both keys are missing, in which case it holds two empty strings.
        event.contactPerson = new ContactPerson(eventObject.optString(CONTACT_PERSON_NAME),
                eventObject.optString(CONTACT_PERSON_NUMBER));
        event.eventStatus = eventObject.optInt(EVENT_STATUS);
        event.createdOn = eventObject.optString(CREATED_ON);
        event.status = eventObject.optInt(STATUS);
        event.accessType = eventObject.optInt(ACCESS_TYPE);
        event.interviewFeedbackVisibility = eventObject.optInt(INTERVIEW_FEEDBACK_VISIBLE);
        event.interviewFeedbackEditPermission = eventObject.optInt(INTERVIEW_FEEDBACK_EDIT_PERMISSION);
        event.interviewSignaturePermission = eventObject.optInt(INTERVIEW_SIGNATURE_PERMISSION);
        return event;
    }

    /**
     * Returns null when dateString is not "yyyy-MM-dd HH:mm:ss".
     */
    private static Date parseScheduleDate(String dateString) {
        Date date = null;
        try {
            // Locale.US keeps the digit parsing independent of the device locale.
            date = new SimpleDateFormat(SCHEDULE_DATE_FORMAT, Locale.US).parse(dateString);
        } catch (ParseException e) {
            // Logged only; the caller gets null.
            AMLog.e(e);
        }
        return date;
    }

    /**
     * Parsed again on every call; nothing is cached.
     */
    public Date getEventScheduledDate() {
        return parseScheduleDate(scheduledDate);
    }

    public Date getEventScheduleEndDate() {
        return parseScheduleDate(scheduledEndDate);
    }

    /**
     * Compares the start and end days with today: 2 starts after today (future), -1 ended before
     * today (past), 0 runs today and ends today, 1 runs today and ends later (today and future).
     * An unparsable date throws, which EventFilter logs before leaving the event out.
     */
    public int getEventCategory() {
        // Formatting to yyyyMMdd drops the time of day, so only calendar days in the device's
        // default time zone are compared.
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT, Locale.US);
        String today = dayFormat.format(new Date());
        String startDay = dayFormat.format(getEventScheduledDate());
        String endDay = dayFormat.format(getEventScheduleEndDate());
        int category;
        // The future check comes first, so an event starting tomorrow is 2 whatever its end day;
        // e.g. start yesterday and end today gives 0, start today and end tomorrow gives 1.
        if (startDay.compareTo(today) > 0) {
            category = 2;
        } else if (endDay.compareTo(today) < 0) {
            category = -1;
        } else if (endDay.equals(today)) {
            category = 0;
        } else {
            category = 1;
        }
        return category;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getAssessUserId() {
        return assessUserId;
    }

    public void setAssessUserId(int assessUserId) {
        this.assessUserId = assessUserId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(String scheduledDate) {
        this.scheduledDate = scheduledDate;
    }

    public String getScheduledEndDate() {
        return scheduledEndDate;
    }

    public void setScheduledEndDate(String scheduledEndDate) {
        this.scheduledEndDate = scheduledEndDate;
    }

    public String getJobProfileName() {
        return jobProfileName;
    }

    public void setJobProfileName(String jobProfileName) {
        this.jobProfileName = jobProfileName;
    }

    public int getVenueCityId() {
        return venueCityId;
    }

    public void setVenueCityId(int venueCityId) {
        this.venueCityId = venueCityId;
    }

    public int getVenueStateId() {
        return venueStateId;
    }

    public void setVenueStateId(int venueStateId) {
        this.venueStateId = venueStateId;
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public void setVenueAddress(String venueAddress) {
        this.venueAddress = venueAddress;
    }

    public String getVenuePinCode() {
        return venuePinCode;
    }

    public void setVenuePinCode(String venuePinCode) {
        this.venuePinCode = venuePinCode;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    /**
     * 1 lets interviewers see the scores of other interviewers.
     */
    public int getInterviewFeedbackVisibility() {
        return interviewFeedbackVisibility;
    }

    /**
     * Named differently from the getter but sets interviewFeedbackVisibility.
     */
    public void setInterviewFeedbackVisible(int interviewFeedbackVisibility) {
        this.interviewFeedbackVisibility = interviewFeedbackVisibility;
    }

    public int getInterviewFeedbackEditPermission() {
        return interviewFeedbackEditPermission;
    }

    public void setInterviewFeedbackEditPermission(int interviewFeedbackEditPermission) {
        this.interviewFeedbackEditPermission = interviewFeedbackEditPermission;
    }

    public int getInterviewSignaturePermission() {
        return interviewSignaturePermission;
    }

    public void setInterviewSignaturePermission(int interviewSignaturePermission) {
        this.interviewSignaturePermission = interviewSignaturePermission;
    }

    public ContactPerson getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(ContactPerson contactPerson) {
        this.contactPerson = contactPerson;
    }

    /**
     * "MMM dd yyyy", or null until a range is chosen.
     */
    public String getFilteredFromDate() {
        return filteredFromDate;
    }

    public void setFilteredFromDate(String filteredFromDate) {
        this.filteredFromDate = filteredFromDate;
    }

    public String getFilteredToDate() {
        return filteredToDate;
    }

    public void setFilteredToDate(String filteredToDate) {
        this.filteredToDate = filteredToDate;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventId=" + eventId +
                ", assessUserId=" + assessUserId +
                ", profileId=" + profileId +
                ", processId=" + processId +
                ", eventName='" + eventName + '\'' +
                ", scheduledDate='" + scheduledDate + '\'' +
                ", scheduledEndDate='" + scheduledEndDate + '\'' +
                ", jobProfileName='" + jobProfileName + '\'' +
                ", venueCityId=" + venueCityId +
                ", venueStateId=" + venueStateId +
                ", venueAddress='" + venueAddress + '\'' +
                ", venuePinCode='" + venuePinCode + '\'' +
                ", eventStatus=" + eventStatus +
                ", createdOn='" + createdOn + '\'' +
                ", status=" + status +
                ", accessType=" + accessType +
                ", interviewFeedbackVisibility=" + interviewFeedbackVisibility +
                ", interviewFeedbackEditPermission=" + interviewFeedbackEditPermission +
                ", interviewSignaturePermission=" + interviewSignaturePermission +
                ", contactPerson=" + contactPerson +
                ", filteredFromDate='" + filteredFromDate + '\'' +
                ", filteredToDate='" + filteredToDate + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventId);
        dest.writeInt(assessUserId);
        dest.writeInt(profileId);
        dest.writeInt(processId);
        dest.writeString(eventName);
        dest.writeString(scheduledDate);
        dest.writeString(scheduledEndDate);
        dest.writeString(jobProfileName);
        dest.writeInt(venueCityId);
        dest.writeInt(venueStateId);
        dest.writeString(venueAddress);
        dest.writeString(venuePinCode);
        dest.writeInt(eventStatus);
        dest.writeString(createdOn);
        dest.writeInt(status);
        dest.writeInt(accessType);
        dest.writeInt(interviewFeedbackVisibility);
        dest.writeInt(interviewFeedbackEditPermission);
        dest.writeInt(interviewSignaturePermission);
        // writeParcelable writes the class name before ContactPerson's fields, which is why the
        // Parcel constructor passes a class loader; a null contactPerson round-trips as null.
        dest.writeParcelable(contactPerson, flags);
        dest.writeString(filteredFromDate);
        dest.writeString(filteredToDate);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild an Event, so it must stay public,
     * static and named so.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
