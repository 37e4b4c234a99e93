package com.norrolio.campusapp.adapter.eventlistadapter.generic;

import com.norrolio.campusapp.model.eventModel.Event;

import java.util.List;

/**
 * this is generic event adapter, will be implemented by all Adapters dealing with event objects to provide
 * a generic interface of setting {@link com.norrolio.campusapp.model.eventModel.Event} objects to the
 * {@link android.widget.Adapter}
 */
public interface EventAdapter {

    // set list of events to adapter, will have check for none null value
    void setEvents(List<Event> eventList);

    // get event at particular position
    Event getEvent(int position);

    // clear entire list
    void clearAdapter();
}
