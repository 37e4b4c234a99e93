package com.norrolio.campusapp.adapter.eventlistadapter.generic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.eventModel.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * this is generic class and can be reused in every place that future and other non today events are
 * needed
 */
public abstract class NonTodayEventAdapter extends BaseExpandableListAdapter implements EventAdapter {

    /**
     * Adapter owns this list. Callers' lists are copied in, so later changes to them show only
     * after setEvents is called again.
     */
    private List<Event> events = new ArrayList<>();
    private Context context;

    public NonTodayEventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies eventList, so a null list throws here, while setEvents treats null as empty.
     */
    public NonTodayEventAdapter(Context context, List<Event> eventList) {
        this.context = context;
        this.events.addAll(eventList);
    }

    /**
     * Replaces the contents rather than appending; null or empty input leaves the adapter empty.
     * notifyDataSetChanged must follow so the list redraws.
     */
    @Override
    public void setEvents(List<Event> eventList) {

        // clear the list
        events.clear();

        if (eventList != null && !eventList.isEmpty()) {
            // add the list here
            events.addAll(eventList);
        }

        notifyDataSetChanged();
    }

    @Override
    public void clearAdapter() {

        // clear the adapter
        events.clear();
        notifyDataSetChanged();

    }

    /**
     * Returns the context this adapter is using.
     */
    protected Context getContext() {
        return context;
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    /**
     * returns the event at specified position, on overflow returns null
     */
    public Event getEvent(int pos) {

        // Returns null when pos is at or past the size, whereas getGroup throws for the same
        // position.
        return pos < events.size() ? events.get(pos) : null;
    }

    @Override
    public Event getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // the event's id, so an expanded group stays with its event when setEvents reorders them
        return getGroup(groupPosition).getEventId();
    }

    @Override
    public boolean hasStableIds() {
        // group ids are event ids
        return true;
    }

    /**
     * The child slot reuses the group's own event, so child rows read the same Event as their
     * header.
     */
    @Override
    public Event getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: with 5 groups, group 2 child 1 gives id 5 * 2 + 1 = 11.
        return getGroupCount() * groupPosition + childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups happen once per row; recycled rows reuse the holder kept in
        // the tag.
        if (convertView == null) {

            // first time getGroupView is called
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item_event_board, parent, false);
            viewHolder.primaryText = (TextView) convertView.findViewById(R.id.event_group_item_primary_text);
            viewHolder.secondaryText = (TextView) convertView.findViewById(R.id.event_group_item_secondary_text);
            viewHolder.groupIndicator = (ImageView) convertView.findViewById(R.id.event_group_item_indicator);
            // Made visible once at inflation; nothing in this class hides it again.
            viewHolder.groupIndicator.setVisibility(View.VISIBLE);

            convertView.setTag(viewHolder);

        } else {

            // here everything is recycled, so just request layout of all the views and redraw
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.primaryText.requestLayout();
            viewHolder.secondaryText.requestLayout();
        }

        // Color and indicator are set on every call because a recycled row may come from the other
        // expanded state.
        final Event event = getGroup(groupPosition);
        // get the color
        int mainColor =
                isExpanded ? ContextCompat.getColor(getContext(), R.color.color_high_lighted) // expanded color
                        : ContextCompat.getColor(getContext(), R.color.appTextColorPrimary); // not expanded

        // now set the event name and venue address
        viewHolder.primaryText.setTextColor(mainColor);
        viewHolder.primaryText.setText(event.getEventName());
        viewHolder.secondaryText.setText(event.getVenueAddress());

        // change the indicator drawable state
        viewHolder.groupIndicator.setImageDrawable(isExpanded
                ? ContextCompat.getDrawable(getContext(), R.drawable.ic_expandable_list_view_indicator_up)
                : ContextCompat.getDrawable(getContext(), R.drawable.ic_expandable_list_view_indicator_down));

        return convertView;
    }

    /**
     * View references stored as the row's tag so findViewById runs only on first inflation.
     */
    static class ViewHolder {
        TextView primaryText, secondaryText;
        ImageView groupIndicator;
    }
}
