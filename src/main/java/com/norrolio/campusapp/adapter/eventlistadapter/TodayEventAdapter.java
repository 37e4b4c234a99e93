package com.norrolio.campusapp.adapter.eventlistadapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.eventlistadapter.generic.EventAdapter;
import com.norrolio.campusapp.model.eventModel.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A flat list of events, one row each with the name, venue, dates and start time. Used for the
 * today and the past tabs.
 */
public class TodayEventAdapter extends BaseAdapter implements EventAdapter {

    /**
     * Adapter owns this list. Callers' lists are copied in, so later changes to them show only
     * after setEvents is called again.
     */
    private List<Event> events = new ArrayList<>();
    private Context context;

    public TodayEventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the contents rather than appending; null input leaves the adapter empty.
     */
    @Override
    public void setEvents(List<Event> eventList) {
        events.clear();
        if (eventList != null) {
            events.addAll(eventList);
        }
        notifyDataSetChanged();
    }

    /**
     * returns the event at specified position, on overflow returns null
     */
    @Override
    public Event getEvent(int position) {
        return position < events.size() ? events.get(position) : null;
    }

    @Override
    public void clearAdapter() {
        events.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_today_event, parent, false);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_today_event_name_tv);
            viewHolder.venueTv = (TextView) convertView.findViewById(R.id.item_today_event_venue_tv);
            viewHolder.datesTv = (TextView) convertView.findViewById(R.id.item_today_event_dates_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_today_event_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Event event = getItem(position);
        viewHolder.nameTv.setText(event.getEventName());
        viewHolder.venueTv.setText(event.getVenueAddress());

        // As in the future list: locale formatting only when both dates parse, otherwise the raw
        // schedule strings and no time. Visibility is set in both branches because rows are
        // recycled.
        Date startDate = event.getEventScheduledDate();
        Date endDate = event.getEventScheduleEndDate();
        if (startDate != null && endDate != null) {
            viewHolder.datesTv.setText(context.getString(R.string.today_event_dates,
                    DateFormat.getLongDateFormat(context).format(startDate),
                    DateFormat.getLongDateFormat(context).format(endDate)));
            viewHolder.timeTv.setText(DateFormat.getTimeFormat(context).format(startDate));
            viewHolder.timeTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.datesTv.setText(context.getString(R.string.today_event_dates,
                    event.getScheduledDate(), event.getScheduledEndDate()));
            viewHolder.timeTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv, venueTv, datesTv, timeTv;
    }
}
