/*
 * Expandable list adapter for upcoming events. Each event group opens to one detail row showing
 * the start and end dates, the start time, the contact person and the job profile. The events and
 * the Context come from NonTodayEventAdapter through getGroup and getContext. Because rows are
 * recycled, each branch sets the visibility of the time and contact fields itself instead of
 * relying on the row's last state.
 */
package com.norrolio.campusapp.adapter.eventlistadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.eventlistadapter.generic.NonTodayEventAdapter;
import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.model.eventModel.Event;

import java.util.Date;
import java.util.List;

public class FutureEventAdapter extends NonTodayEventAdapter {

    /**
     * Every event group expands to exactly one detail row.
     */
    private final static int CHILD_COUNT = 1;

    public FutureEventAdapter(Context context) {
        super(context);
    }

    public FutureEventAdapter(Context context, List<Event> eventList) {
        super(context, eventList);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return CHILD_COUNT;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;

        // The holder caches only the value views; the time and name title views are looked up on
        // every bind.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout
                            .child_item_future_event, parent,
                    false);

            childViewHolder.startDateTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_start_date);
            childViewHolder.endDateTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_end_date);
            childViewHolder.timeTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_time);
            childViewHolder.numberTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_number);
            childViewHolder.nameTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_name);
            childViewHolder.jobProfileTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_job_profile);


            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        final Event event = getGroup(groupPosition);
        Date startDate = event.getEventScheduledDate();
        Date endDate = event.getEventScheduleEndDate();

        childViewHolder.jobProfileTv.setText(event.getJobProfileName());

        // Both Date objects must exist. If either one is missing, both fields fall back to the
        // event's string dates, so an event with a start Date but no end Date still shows strings.
        if (startDate != null && endDate != null) {
            // The date is formatted with the device's locale long date format.
            childViewHolder.startDateTv.setText(android.text.format.DateFormat.getLongDateFormat
                    (getContext()).format(startDate));

            childViewHolder.endDateTv.setText(android.text.format.DateFormat.getLongDateFormat
                    (getContext()).format(endDate));

            // The time is taken from the start date only; no end time is shown.
            childViewHolder.timeTv.setText(android.text.format.DateFormat.getTimeFormat
                    (getContext()).format(startDate));

            // a recycled view may have these hidden
            convertView.findViewById(R.id.event_child_item_time_ttl).setVisibility(View.VISIBLE);
            childViewHolder.timeTv.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.startDateTv.setText(event.getScheduledDate());
            childViewHolder.endDateTv.setText(event.getScheduledEndDate());

            convertView.findViewById(R.id.event_child_item_time_ttl).setVisibility(View.GONE);
            childViewHolder.timeTv.setVisibility(View.GONE);
        }

        ContactPerson contactPerson = event.getContactPerson();

        // Contact texts are set only in this branch. Without a contact person, a recycled row
        // keeps its old name and number, but they are hidden.
        if (contactPerson != null) {
            childViewHolder.nameTv.setText(contactPerson.getName());
            childViewHolder.numberTv.setText(contactPerson.getNumber());

            convertView.findViewById(R.id.event_child_item_name_ttl).setVisibility(View.VISIBLE);
            childViewHolder.nameTv.setVisibility(View.VISIBLE);
            childViewHolder.numberTv.setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.event_child_item_name_ttl).setVisibility(View.GONE);
            childViewHolder.nameTv.setVisibility(View.GONE);
            childViewHolder.numberTv.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ChildViewHolder {
        public TextView startDateTv;
        public TextView endDateTv;

        public TextView timeTv;
        public TextView numberTv;
        public TextView nameTv;

        public TextView jobProfileTv;
    }
}
