/*
 * Shows one category of events (1 today, 2 future, 3 past), using data taken from a hosting
 * activity that implements Schedule.Scheduler. The category from the arguments picks the layout,
 * the adapter and list type, the item click handler and the empty-state text. A swipe asks the
 * scheduler to refresh its events. When actionListener runs, it stops the spinner, caches the
 * scheduler's event type and fills the adapter or shows the empty view. Swipe-to-refresh is
 * enabled only while the top of the first visible row is not scrolled above the list. Item clicks
 * open different activities depending on the cached event type.
 */
package com.norrolio.campusapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.InterviewerCompletedStages;
import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.adapter.eventlistadapter.FutureEventAdapter;
import com.norrolio.campusapp.adapter.eventlistadapter.TodayEventAdapter;
import com.norrolio.campusapp.adapter.eventlistadapter.generic.EventAdapter;
import com.norrolio.campusapp.fragment.generic.RegistrableFragment;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.eventModel.Schedule;
import com.norrolio.campusapp.utility.Constant;

import java.util.List;

/**
 * This fragment is used to show list of events. It can show:
 * 1. Today's event
 * 2. Past event
 * 3. Future event
 */
public class EventFragment extends RegistrableFragment {
    private static final String ARG_EVENT_CATEGORY = "eventCategory";

    /**
     * Category code from the arguments: 1 today, 2 future, 3 past. The same value drives the
     * layout, the adapter, the click listener and the empty text.
     */
    private int eventCategory;

    private EventAdapter eventAdapter;

    private Schedule.Scheduler scheduler;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Copied from the scheduler in actionListener; the click listeners read it to choose the
     * target activity, and it stays 0 until the first update.
     */
    private int eventType;


    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is shown here, and actionListener turns it off when the refreshed data
            // is delivered.
            swipeRefreshLayout.setRefreshing(true);
            scheduler.refreshEvents();
        }
    };

    /**
     * Returns a new instance of this fragment which is
     * presenting list of Event.
     *
     * @param eventCategory category of events to list (1 today, 2 future, 3 past)
     * @return A new instance of fragment EventFragment.
     */
    public static EventFragment newInstance(int eventCategory) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_CATEGORY, eventCategory);
        fragment.setArguments(args);
        return fragment;
    }

    public EventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement Scheduler, scheduler stays null and actionListener only
        // stops the spinner without loading events.
        if (activity instanceof Schedule.Scheduler) {
            scheduler = (Schedule.Scheduler) activity;
        }
    }

    @Override
    public void onDestroy() {
        // Once the fragment is destroyed, actionListener skips the update because it checks
        // scheduler for null.
        scheduler = null;
        super.onDestroy();
    }

    @Override
    public void actionListener() {
        // The spinner is stopped before any checks, so it ends even when there is no scheduler or
        // no events.
        swipeRefreshLayout.setRefreshing(false);
        if (scheduler != null) {
            eventType = scheduler.getEventType();
            List<Event> events = scheduler.getEvents(eventCategory);
            // A null list and an empty list are treated alike: both clear the adapter and show the
            // category's empty text.
            if (events != null && !events.isEmpty()) {
                hideEmptyView();
                eventAdapter.setEvents(events);
            } else {
                showEmptyView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventCategory = getArguments().getInt(ARG_EVENT_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // Category 2 uses an expandable list layout, and 1 and 3 use a simple list. Both layouts
        // must provide the same view ids, because lookups below use event_fragment_list_view and
        // the refresh layout id regardless of category.
        if (eventCategory == 2) {
            view = inflater.inflate(R.layout.fragment_event_expandable_list_layout, container, false);
        } else if (eventCategory == 3 || eventCategory == 1) {
            view = inflater.inflate(R.layout.fragment_event_simple_list_layout, container, false);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.event_fragment_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_bar_color_one,
                R.color.refresh_bar_color_two, R.color.refresh_bar_color_three, R.color.refresh_bar_color_four);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // by default it is enabled
        swipeRefreshLayout.setEnabled(true);
        setUpListView(view, eventCategory);

        return view;
    }

    @Override
    public void onStop() {
        // An in-progress spinner is stopped when the fragment stops, so it is not still showing if
        // the fragment comes back before data arrives.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        super.onStop();
    }

    private int getEmptyText(int eventCategory) {
        // An unknown category returns 0, which is not a valid string resource id.
        int i = 0;
        switch (eventCategory) {
            case 1: {
                i = R.string.today_empty_view_text;
                break;
            }
            case 2: {
                i = R.string.future_empty_view_text;
                break;
            }
            case 3: {
                i = R.string.past_empty_view_text;
                break;
            }
        }
        return i;
    }

    private void setUpListView(View view, int eventCategory) {
        eventAdapter = null;
        switch (eventCategory) {
            case 1: {
                // Categories 1 and 3 both use TodayEventAdapter and differ only in their click
                // listener; category 2 sets no item click listener.
                eventAdapter = new TodayEventAdapter(getContext());
                ListView listView = (ListView) view.findViewById(R.id.event_fragment_list_view);
                // The cast requires the EventAdapter subclass to also be a ListAdapter, or an
                // ExpandableListAdapter for category 2.
                listView.setAdapter((ListAdapter) eventAdapter);
                listView.setOnItemClickListener(todayEventClickListener);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Runs on every scroll callback, so refresh is switched on and off as the
                        // list moves.
                        decideSwipeRefresh(view);
                    }
                });
                break;
            }
            case 2: {
                eventAdapter = new FutureEventAdapter(getActivity());
                ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.event_fragment_list_view);
                expandableListView.setAdapter((ExpandableListAdapter) eventAdapter);
                expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        decideSwipeRefresh(view);
                    }
                });
                break;
            }
            case 3: {
                eventAdapter = new TodayEventAdapter(getActivity());
                ListView listView = (ListView) view.findViewById(R.id.event_fragment_list_view);
                listView.setAdapter((ListAdapter) eventAdapter);
                listView.setOnItemClickListener(pastEventClickListener);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        decideSwipeRefresh(view);
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Handles today's events: event type 1 opens ProcessSelectionActivity and type 2 opens
     * SupervisorDashboard, in both cases with the event as an extra; other types and null events
     * do nothing.
     */
    private AdapterView.OnItemClickListener todayEventClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventAdapter eventAdapter = (EventAdapter) parent.getAdapter();
            Event event = eventAdapter.getEvent(position);
            if (eventType == 1) {
                if (parent.getAdapter() instanceof EventAdapter) {
                    if (event != null) {
                        Intent intent = new Intent(getActivity(), ProcessSelectionActivity.class);
                        intent.putExtra(ProcessSelectionActivity.EXTRA_EVENT, event);
                        getActivity().startActivity(intent);
                    }
                }

            } else if (eventType == 2) {
                if (parent.getAdapter() instanceof EventAdapter) {
                    if (event != null) {
                        Intent intent = new Intent(getActivity(), SupervisorDashboard.class);
                        intent.putExtra(SupervisorDashboard.EXTRA_EVENT, event);
                        getActivity().startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Handles past events: type 1 opens InterviewerCompletedStages under Constant.EVENT and type 2
     * opens SupervisorDashboard. Unlike the today listener, it does not check for a null event.
     */
    private AdapterView.OnItemClickListener pastEventClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventAdapter eventAdapter = (EventAdapter) parent.getAdapter();
            Event event = eventAdapter.getEvent(position);
            if (eventType == 1) {
                Intent intent = new Intent(getActivity(), InterviewerCompletedStages.class);
                intent.putExtra(Constant.EVENT, event);
                startActivity(intent);
            } else if (eventType == 2) {
                Intent intent = new Intent(getActivity(), SupervisorDashboard.class);
                intent.putExtra(SupervisorDashboard.EXTRA_EVENT, event);
                getActivity().startActivity(intent);
            }
        }
    };

    private void showEmptyView() {
        // The adapter is cleared first, so stale rows from a previous load are not left behind the
        // empty text.
        eventAdapter.clearAdapter();
        // getView() is non-null only once onCreateView has returned, so actionListener must not
        // run before the view exists.
        TextView emptyView = (TextView) getView().findViewById(R.id.event_fragment_empty_view);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(getEmptyText(eventCategory));
    }

    private void hideEmptyView() {
        getView().findViewById(R.id.event_fragment_empty_view).setVisibility(View.GONE);
    }

    /**
     * Enables pull-to-refresh only when the first visible child's top edge is at or below the
     * list's top. For example, a first row scrolled up by 40px has getTop() of -40, so refresh is
     * disabled. An empty list counts as being at the top.
     */
    private void decideSwipeRefresh(AbsListView view) {
        int firstVisibleRow = 0;
        if (view != null) {
            if (view.getChildCount() == 0) {
                firstVisibleRow = 0;
            } else {
                firstVisibleRow = view.getChildAt(0).getTop();
            }
        }
        swipeRefreshLayout.setEnabled(firstVisibleRow >= 0);
    }
}
