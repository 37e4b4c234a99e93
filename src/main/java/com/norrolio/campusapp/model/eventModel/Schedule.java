package com.norrolio.campusapp.model.eventModel;

import java.util.List;

/**
 * Events of one perspective split by day: eventsType 1 is the interviewer's view, 2 the
 * supervisor's.
 */
public class Schedule {

    private int eventsType;
    private List<Event> todayEvent;
    private List<Event> futureEvent;
    private List<Event> pastEvent;

    public int getEventsType() {
        return eventsType;
    }

    public void setEventsType(int eventsType) {
        this.eventsType = eventsType;
    }

    public List<Event> getTodayEvent() {
        return todayEvent;
    }

    public void setTodayEvent(List<Event> todayEvent) {
        this.todayEvent = todayEvent;
    }

    public List<Event> getFutureEvent() {
        return futureEvent;
    }

    public void setFutureEvent(List<Event> futureEvent) {
        this.futureEvent = futureEvent;
    }

    public List<Event> getPastEvent() {
        return pastEvent;
    }

    public void setPastEvent(List<Event> pastEvent) {
        this.pastEvent = pastEvent;
    }

    /**
     * Host of the event tabs.
     */
    public interface Scheduler {

        void refreshEvents();

        /**
         * eventCategory 1 is today, 2 future, 3 past.
         */
        List<Event> getEvents(int eventCategory);

        int getEventType();
    }
}
