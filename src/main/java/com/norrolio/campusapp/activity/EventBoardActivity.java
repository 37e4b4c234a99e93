/*
 * Loads the event list and splits it into today, future and past events for one user perspective,
 * either 1 (interviewer) or 2 (supervisor), for the tab fragments of a pager. fetchEvents picks
 * the source: the server when a refresh is forced, nothing is stored yet or the stored copy is a
 * day old, and the local store otherwise. Each load ends in filterEvent, whose EventFilter
 * callback stores the resulting Schedule and tells every registered fragment to reload. Fragments
 * then pull their lists through getEvents and getEventType, which read that shared schedule. Users
 * of type BOTH can switch perspective from the menu.
 */
package com.norrolio.campusapp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.adapter.pagerAdapter.EventTabAdapter;
import com.norrolio.campusapp.fragment.generic.RegistrableFragment;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.eventModel.Schedule;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.EventPersister;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.EventFilter;
import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Responsibility: event activity show all the events.
 *
 */
public class EventBoardActivity extends CampBaseActivity implements RegistrableFragment.Adaptable, Schedule.Scheduler{
    /**
     * Passed to the ViewPager so up to two pages on each side of the visible one stay created.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;
    /**
     * Fragments to notify after each filter pass; a HashSet, so registering the same fragment
     * twice keeps one entry.
     */
    private Set<RegistrableFragment> registeredFragments;
    private List<Event> events;
    private Schedule schedule;
    private int userType;
    /**
     * Perspective the user picked from the menu; 0, the field default, means no pick yet, so
     * filterEvent falls back to userType.
     */
    private int selectedUserType;
    private View mainContainerView;
    private static final int ERROR_CODE_EVENT_LISTING_FAILED = 757;

    private Menu menu;

    /**
     * The schedule is assigned before fragments are notified, because their reload reads it back
     * through getEvents and getEventType.
     */
    private EventFilter.EventFilteredCallback eventFilteredCallback = new EventFilter.EventFilteredCallback() {
        @Override
        public void onFilter(Schedule schedule) {
            EventBoardActivity.this.schedule=schedule;
            notifyRegisteredFragments();
            hideProgress();
        }
    };


    private RequestComplete requestComplete = new RequestComplete() {
        @Override
        public void requestSuccess(ResponseObject responseObject) {
            // If the data is null, events keeps whatever it held before, and that value is still
            // persisted and filtered below.
            JSONObject jsonObject = (JSONObject)responseObject.getData();
            if (jsonObject != null) {
                events = Event.parseResponse(jsonObject, mainContainerView);
            }else {
                SnackExhibitor.showSnackBar(mainContainerView,R.string.event_list_empty);
            }
            EventPersister.addEvents(getApplicationContext(), events);
            filterEvent();
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            hideProgress();
            // Status 757 only shows a message and loads nothing; any other failure falls back to
            // the local store.
            if (responseObject.getApiStatusCode() == ERROR_CODE_EVENT_LISTING_FAILED) {
                SnackExhibitor.showSnackBar(mainContainerView, "No Events for you ");
            } else {
                SnackExhibitor.showSnackBar(mainContainerView, responseObject.getMessage());
                fetchFromDataBase();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_board);
        initVariable();
        initWidgets();
        fetchEvents(true);
    }



    private void notifyRegisteredFragments() {
        for (RegistrableFragment registrableFragment : registeredFragments) {
            registrableFragment.actionListener();
        }
    }

    private void fetchEvents(boolean checkValidity) {
        showProgress(R.string.fetch_event_progress_msg);
        long lastUpdatedTime = EventPersister.getLastUpdatedMillis(getApplicationContext());
        // Short-circuit order: when checkValidity is false, the stored time is never read and the
        // server is always tried. A value of -1 for the stored time means nothing has been stored
        // yet.
        if (!checkValidity || lastUpdatedTime == -1 || CampUtil.isMillisDayOlder(lastUpdatedTime)) {
            fetchEventFromServer();
        }else {
            fetchFromDataBase();
        }
    }

    private void fetchFromDataBase() {
        events = EventPersister.getEvents(getApplicationContext());
        filterEvent();
    }

    private void fetchEventFromServer() {
        if (CampUtil.isInternetConnected(getApplicationContext())) {
            // Passes this activity along with the request; the reply arrives in requestComplete.
            ApiHandler.getEventDetails(getApplicationContext(), this, requestComplete);
        } else {
            fetchFromDataBase();
            SnackExhibitor.noInternet(mainContainerView);
        }
    }

    private void initVariable() {
        registeredFragments = new HashSet<>();
        userType = UserCredentialPersister.getUserType(getApplicationContext());
    }

    private void filterEvent() {
        // An explicit menu choice wins over the stored user type. Its menu title was already set
        // when it was chosen, so only the fallback branch sets one. If neither branch matches, no
        // filter pass runs and schedule keeps its old value.
        if (selectedUserType != 0) {
            if(selectedUserType == User.INTERVIEWER) {
                EventFilter.filter(events,1,eventFilteredCallback);
            } else if(selectedUserType == User.SUPERVISOR) {
                EventFilter.filter(events,2,eventFilteredCallback);
            }
        }else {
            if (userType == User.INTERVIEWER || userType == User.BOTH) {
                EventFilter.filter(events, 1, eventFilteredCallback);
                setUserTypeMenuItem(R.string.view_as_supervisor);
            } else if (userType == User.SUPERVISOR) {
                EventFilter.filter(events, 2, eventFilteredCallback);
                setUserTypeMenuItem(R.string.view_as_interviewer);
            }
        }
    }

    private void setUserTypeMenuItem(int value) {
        // The menu is null until onCreateOptionsMenu has run, and findItem returns null once the
        // switch item has been removed for users who are not BOTH.
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.switch_user);
            if (menuItem != null) {
                menuItem.setTitle(value);
            }
        }
    }

    private void initWidgets() {
        setToolBar(R.string.event_board_activity_title, false, null);
        mainContainerView = findViewById(R.id.event_board_main_content);
        EventTabAdapter mEventTabAdapter = new EventTabAdapter(getApplicationContext(), getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.event_board_view_pager);
        mViewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        mViewPager.setAdapter(mEventTabAdapter);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.event_board_tabs);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setUserTypeMenuItem can retitle the switch item after a later load.
        this.menu = menu;
        boolean flag =  setUpOptionMenu(R.menu.menu_event_board, menu);
        // Only BOTH users may switch perspective, so every other user loses the item.
        if (userType != User.BOTH) {
            menu.removeItem(R.id.switch_user);
        }
        return flag;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            logout();
        }else if(id == R.id.switch_user) {
            // Toggles between filter types 1 and 2. selectedUserType is recorded so later reloads
            // and refreshes keep the chosen perspective. Before a filter pass has set schedule
            // (still loading, or no events) the item does nothing.
            if (schedule != null && schedule.getEventsType() == 1) {
                showProgress(R.string.switching);
                selectedUserType = User.SUPERVISOR;
                EventFilter.filter(events, 2, eventFilteredCallback);
                item.setTitle(R.string.view_as_interviewer);
                SnackExhibitor.showSnackBar(mainContainerView, R.string.user_prespective_as_superviser);
            } else if (schedule != null && schedule.getEventsType() == 2){
                showProgress(R.string.switching);
                selectedUserType = User.INTERVIEWER;
                EventFilter.filter(events, 1, eventFilteredCallback);
                item.setTitle(R.string.view_as_supervisor);
                SnackExhibitor.showSnackBar(mainContainerView, R.string.user_prespective_as_interviewer);
            }
        }else {
            if(id == R.id.refresh_event_board) {
                // Passing false forces a server fetch whatever the age of the stored copy. This
                // branch then falls through to the superclass, whose result is returned; logout
                // and switch return true.
                fetchEvents(false);
            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void registerFragment(RegistrableFragment fragment) {
        registeredFragments.add(fragment);
    }

    @Override
    public void deRegisterFragment(RegistrableFragment fragment) {
        registeredFragments.remove(fragment);
    }

    @Override
    public void refreshEvents() {
        // Goes straight to the server, skipping the age check and the progress message that
        // fetchEvents shows.
        fetchEventFromServer();
    }

    @Override
    public List<Event> getEvents(int eventCategory) {
        List<Event> events;
        switch (eventCategory) {
            case 1:
                events = schedule.getTodayEvent();
                break;
            case 2:
                events = schedule.getFutureEvent();
                break;
            case 3:
                events = schedule.getPastEvent();
                break;
            default:
                events = Collections.emptyList();
                break;
        }
        return events;
    }

    @Override
    public int getEventType() {
        return schedule.getEventsType();
    }
}
