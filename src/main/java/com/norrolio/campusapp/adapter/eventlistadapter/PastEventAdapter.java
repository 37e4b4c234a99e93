/*
 * Expandable list adapter for past events, where each event group opens to one row showing its
 * scheduled date. The row uses the locale long date format when the event has a parsed Date and
 * otherwise shows the event's raw date string.
 */
package com.norrolio.campusapp.adapter.eventlistadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.eventlistadapter.generic.NonTodayEventAdapter;
import com.norrolio.campusapp.model.eventModel.Event;

import java.util.Date;
import java.util.List;

public class PastEventAdapter extends NonTodayEventAdapter {

    /**
     * Every past event group has exactly one child row.
     */
    private final static int CHILD_COUNT = 1;

    public PastEventAdapter(Context context) {
        super(context);
    }

    public PastEventAdapter(Context context, List<Event> eventList) {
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

        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.child_item_past_event,
                    parent, false);
            childViewHolder.dateTv = (TextView) convertView.findViewById(R.id
                    .event_child_item_date);

            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        Event event = getGroup(groupPosition);

        Date scheduledDate = event.getEventScheduledDate();
        // Without a parsed Date, the event's scheduled date string is shown unchanged, so a
        // recycled row never keeps an earlier event's date.
        if (scheduledDate != null) {
            childViewHolder.dateTv.setText(android.text.format.DateFormat.getLongDateFormat
                    (getContext()).format(scheduledDate));
        } else {
            childViewHolder.dateTv.setText(event.getScheduledDate());
        }

        return convertView;
    }

    static class ChildViewHolder {
        public TextView dateTv;
    }
}
