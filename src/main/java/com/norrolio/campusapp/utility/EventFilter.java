/*
 * Sorts a list of events on a background thread into past, today and future lists, and delivers
 * the resulting Schedule to a callback on the main thread. Only events whose access type fits the
 * requested event type are kept. filter starts one EventFilterTask per call. The task records the
 * type in the Schedule, checks each event with isDesiredEvent and places it by its category.
 */
package com.norrolio.campusapp.utility;

import android.os.AsyncTask;

import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.eventModel.Schedule;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.List;

public class EventFilter {
    private EventFilter() {
    }

    /**
     * Returns true only when the task was started. A null list calls the callback at once with
     * null and returns false. A null callback returns false and does nothing.
     */
    public static boolean filter(List<Event> unfilteredEvent, int typeFilter, EventFilteredCallback callback) {
        if (callback != null) {
            if (unfilteredEvent != null) {
                EventFilterTask eventFilterTask = new EventFilterTask(unfilteredEvent, typeFilter, callback);
                eventFilterTask.execute();
                return true;
            } else {
                callback.onFilter(null);
            }
        }
        return false;
    }

    private static class EventFilterTask extends AsyncTask<Void, Void, Schedule> {

        private List<Event> eventList;
        private EventFilteredCallback callback;
        private int eventType;

        public EventFilterTask(List<Event> events, int type, EventFilteredCallback callback) {
            this.callback = callback;
            this.eventList = events;
            this.eventType = type;
        }

        @Override
        protected Schedule doInBackground(Void... params) {
            Schedule schedule = new Schedule();
            schedule.setEventsType(eventType);
            List<Event> todayEvent = new ArrayList<>();
            List<Event> pastEvent = new ArrayList<>();
            List<Event> futureEvent = new ArrayList<>();
            for (Event event : eventList) {
                try {
                    // An exception from one event is logged and that event is skipped, so the rest
                    // are still sorted. Categories other than -1, 0, 1 and 2 fall through the
                    // switch and are dropped.
                    if (isDesiredEvent(event)) {
                        // category 1 counts both as today and as future
                        switch (event.getEventCategory()) {
                            case -1:
                                pastEvent.add(event);
                                break;
                            case 0:
                                todayEvent.add(event);
                                break;
                            case 1:
                                todayEvent.add(event);
                                futureEvent.add(event);
                                break;
                            case 2:
                                futureEvent.add(event);
                                break;
                        }
                    }
                } catch (Exception e) {
                    AMLog.e(e);
                }
            }
            schedule.setFutureEvent(futureEvent);
            schedule.setPastEvent(pastEvent);
            schedule.setTodayEvent(todayEvent);
            return schedule;
        }

        // access type 4 matches both event types
        private boolean isDesiredEvent(Event event) {
            // eventType 1 accepts interviewer access and eventType 2 accepts supervisor access.
            // Any other eventType matches no event, which gives three empty lists.
            int eventAccessType = User.mapUserType(event.getAccessType());
            return ((
                    eventType == 1 &&
                            (eventAccessType == User.INTERVIEWER ||
                                    eventAccessType == User.BOTH)) ||
                    (eventType == 2 &&
                            (eventAccessType == User.SUPERVISOR ||
                                    eventAccessType == User.BOTH)));
        }

        @Override
        protected void onPostExecute(Schedule schedule) {
            // Runs on the main thread after doInBackground, and is not called if the task is
            // cancelled.
            if (callback != null) {
                callback.onFilter(schedule);
            }
        }
    }

    public interface EventFilteredCallback {
        void onFilter(Schedule schedule);
    }
}
