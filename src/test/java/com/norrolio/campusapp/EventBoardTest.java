/*
 * Drives the event board screen under Robolectric against a local server that each test starts and
 * stops, logging in through the login screen and then reading what the board's pager tabs, toolbar
 * menu, snackbars and started intents show. logIn hands over to board(), which waits for the
 * loading dialog to close. tab finds a page's fragment by the tag format FragmentPagerAdapter
 * uses, and names, opened, shown and pull act on that page's list. menu and click act on the
 * toolbar. Stored events are checked through EventPersister, and age() backdates them by writing
 * to the database directly.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EventBoardActivity;
import com.norrolio.campusapp.activity.InterviewerCompletedStages;
import com.norrolio.campusapp.activity.LoginActivity;
import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.adapter.eventlistadapter.generic.EventAdapter;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.persister.EventPersister;
import com.norrolio.campusapp.persister.UserCredentialPersister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The event board as a user runs it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventBoardTest {

    /**
     * Pager positions. Each one becomes the last part of the fragment tag that tab() builds, so
     * PAST looks up the tag ending in ":2".
     */
    private static final int TODAY = 0, FUTURE = 1, PAST = 2;

    /**
     * Robolectric's application, used for persister calls and for string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void loadsMyEventsFromTheServerAndStoresThem() {
        EventBoardActivity board = logIn("ivan@campus.test", "ivan@123");

        // The persister holds five events while the today tab lists three, so what is stored is
        // checked apart from what one tab shows.
        assertEquals(Arrays.asList("Engineering Campus Drive", "Analyst Walk-in Week", "Quick Screening Day"), names(board, TODAY));
        assertEquals(5, EventPersister.getEvents(app).size());
        // A load stamps the current time, and logout resets the stamp to -1 (see the logout test).
        assertTrue(EventPersister.getLastUpdatedMillis(app) > 0);
        // a batch that fails to store keeps the events stored before it
        EventPersister.addEvents(app, List.of(new Event()));
        assertEquals(5, EventPersister.getEvents(app).size());
    }

    @Test
    public void storedEventsServerFailureNoConnectionAndNoEvents() {
        // A user with no events gets this snackbar on the board.
        assertEquals("No Events for you ", Flows.snack(logIn("nikhil@campus.test", "nikhil@123")));
        // had he both roles, the switch item would find no events to switch and do nothing
        User both = UserCredentialPersister.getUser(app);
        both.setUserTypeId(4);
        UserCredentialPersister.setUser(app, both);
        // A new board reads the changed user back from storage, so the edit above takes effect
        // there.
        EventBoardActivity none = board();
        click(none, R.id.switch_user);
        assertEquals("No Events for you ", Flows.snack(none));

        // Logging in as a user who has events stores them before the server is replaced.
        logIn("ivan@campus.test", "ivan@123");
        // a new server forgets the session, so any request now fails
        AppTestSupport.startServer();

        // The stored events are less than a day old here, so the board shows them without asking
        // the server, and no error snackbar appears even though the new server would refuse the
        // session.
        EventBoardActivity fresh = board();
        assertNull(Flows.snack(fresh));
        assertEquals(Arrays.asList("Analyst Drive - City College"), names(fresh, PAST));

        // Backdating by one day and one minute makes the stored events stale. The next board then
        // asks the server, gets the session refusal, and still lists the stored past event.
        age(Duration.ofDays(1).plusMinutes(1));
        EventBoardActivity old = board();
        assertEquals("Your session is not valid, please log in again", Flows.snack(old));
        assertEquals(Arrays.asList("Analyst Drive - City College"), names(old, PAST));

        // With no network the board shows the no-internet snackbar and keeps the stored list.
        Flows.goOffline();
        EventBoardActivity offline = board();
        assertEquals(app.getString(R.string.no_internet), Flows.snack(offline));
        assertEquals(Arrays.asList("Analyst Drive - City College"), names(offline, PAST));
    }

    @Test
    public void eachRoleSeesItsEventsInTheRightTabs() {
        EventBoardActivity sara = logIn("sara@campus.test", "sara@123");
        assertEquals(Arrays.asList("Engineering Campus Drive", "Analyst Walk-in Week"), names(sara, TODAY));
        assertEquals(Arrays.asList("Analyst Walk-in Week", "Engineering Drive - West Campus"), names(sara, FUTURE));
        assertEquals(Arrays.asList("Analyst Drive - City College", "Campus Connect Talk"), names(sara, PAST));
        // A user with a single role gets no switch item in the menu.
        assertNull(menu(sara).findItem(R.id.switch_user));

        EventBoardActivity omar = logIn("omar@campus.test", "omar@123");
        assertEquals(Arrays.asList(), names(omar, PAST));
        // An empty past tab shows its empty view with the past-specific text.
        TextView empty = tab(omar, PAST).findViewById(R.id.event_fragment_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.past_empty_view_text), empty.getText().toString());
    }

    @Test
    public void bothRolesSwitchBetweenInterviewerAndSupervisorViews() {
        EventBoardActivity board = logIn("bina@campus.test", "bina@123");
        MenuItem item = menu(board).findItem(R.id.switch_user);
        // The item's title names the view it switches to, so in the interviewer view it offers the
        // supervisor view.
        assertEquals(app.getString(R.string.view_as_supervisor), item.getTitle().toString());
        assertEquals(Arrays.asList("Engineering Campus Drive", "Analyst Walk-in Week"), names(board, TODAY));

        // Switching replaces the today list with the supervisor's events, flips the title and
        // shows a snackbar. Switching again restores the first state.
        click(board, R.id.switch_user);
        assertEquals(Arrays.asList("Engineering Campus Drive", "Quick Screening Day"), names(board, TODAY));
        assertEquals(app.getString(R.string.view_as_interviewer), item.getTitle().toString());
        assertEquals(app.getString(R.string.user_prespective_as_superviser), Flows.snack(board));

        click(board, R.id.switch_user);
        assertEquals(Arrays.asList("Engineering Campus Drive", "Analyst Walk-in Week"), names(board, TODAY));
        assertEquals(app.getString(R.string.view_as_supervisor), item.getTitle().toString());
    }

    @Test
    public void refreshAsksTheServerFromTheMenuAndByPulling() throws Exception {
        EventBoardActivity board = logIn("ivan@campus.test", "ivan@123");
        long stored = EventPersister.getLastUpdatedMillis(app);

        // The 5 ms sleep makes sure the next stamp differs in milliseconds, so the strict
        // comparison can hold.
        Thread.sleep(5);
        click(board, R.id.refresh_event_board);
        long refreshed = EventPersister.getLastUpdatedMillis(app);
        assertTrue(refreshed > stored);

        SwipeRefreshLayout swipe = tab(board, TODAY).findViewById(R.id.event_fragment_swipe_refresh_layout);
        Thread.sleep(5);
        pull(board, swipe);
        // A pull refreshes asynchronously, so this polls until both a newer stamp is stored and
        // the spinner has stopped.
        waitFor(() -> EventPersister.getLastUpdatedMillis(app) > refreshed && !swipe.isRefreshing());
    }

    @Test
    public void logoutForgetsTheUserAndItsEvents() {
        EventBoardActivity board = logIn("ivan@campus.test", "ivan@123");

        click(board, R.id.action_logout);

        assertNull(UserCredentialPersister.getUser(app));
        assertEquals(-1, EventPersister.getLastUpdatedMillis(app));
        // Logout must also start the login screen on a cleared task and finish the board.
        Flows.assertLoginStarted(board);
    }

    @Test
    public void openingAnEventDependsOnTabAndView() {
        EventBoardActivity board = logIn("bina@campus.test", "bina@123");

        // In the interviewer view the screen opened depends on the tab, and so does the extra key:
        // "eventExtra" for today, "event" for past.
        assertEquals(1001, opened(board, TODAY, ProcessSelectionActivity.class, "eventExtra"));
        assertEquals(1005, opened(board, PAST, InterviewerCompletedStages.class, "event"));

        ExpandableListView future = tab(board, FUTURE).findViewById(R.id.event_fragment_list_view);
        // A tap on a future-tab group expands it instead of starting a screen. The dates below are
        // formatted from the adapter's own event in the device formats, so they match whatever the
        // rows print.
        future.performItemClick(null, 1, future.getItemIdAtPosition(1));
        assertTrue(future.isGroupExpanded(1));
        List<String> shown = shown(board, future);
        Event west = ((EventAdapter) future.getExpandableListAdapter()).getEvent(1);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Graduate Engineer Trainee", "Ravi Kumar", "9845012345",
                DateFormat.getLongDateFormat(app).format(west.getEventScheduledDate()),
                DateFormat.getLongDateFormat(app).format(west.getEventScheduleEndDate()),
                DateFormat.getTimeFormat(app).format(west.getEventScheduledDate()))));

        // In the supervisor view, rows on both tabs open SupervisorDashboard under "eventExtra".
        click(board, R.id.switch_user);
        assertEquals(1001, opened(board, TODAY, SupervisorDashboard.class, "eventExtra"));
        assertEquals(1005, opened(board, PAST, SupervisorDashboard.class, "eventExtra"));
    }

    /** Logs in on the login screen and opens the board it starts. */
    static EventBoardActivity logIn(String email, String password) {
        // Robolectric does not launch the activity an intent names, so the board is built here
        // after the login screen has finished.
        LoginFlowTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
        return board();
    }

    /** Starts the board and waits until its events are shown. */
    static EventBoardActivity board() {
        EventBoardActivity board = Robolectric.buildActivity(EventBoardActivity.class).setup().get();
        // setup() takes the board to resumed, and the board then shows a progress dialog while its
        // events load. This polls until that dialog hides.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return board;
    }

    static View tab(EventBoardActivity board, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and the
        // page's view holds its list.
        return board.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.event_board_view_pager + ":" + position).getView();
    }

    static List<String> names(EventBoardActivity board, int position) {
        AdapterView<?> list = tab(board, position).findViewById(R.id.event_fragment_list_view);
        // The future tab uses an ExpandableListView, whose adapter is reached through
        // getExpandableListAdapter. Either way the adapter is an EventAdapter.
        EventAdapter adapter = (EventAdapter) (list instanceof ExpandableListView
                ? ((ExpandableListView) list).getExpandableListAdapter() : list.getAdapter());
        List<String> names = new ArrayList<>();
        // Asks for the event at index equal to the count so far until getEvent answers null. With
        // three events, indexes 0 to 2 are added and index 3 ends the loop.
        for (Event event; (event = adapter.getEvent(names.size())) != null; ) {
            names.add(event.getEventName());
        }
        return names;
    }

    /** Taps the row at the top of a tab and answers the event id of the screen it starts. */
    static int opened(EventBoardActivity board, int position, Class<? extends Activity> screen, String key) {
        AdapterView<?> list = tab(board, position).findViewById(R.id.event_fragment_list_view);
        list.performItemClick(null, 0, 0);
        // The shadow records intents the activity starts. getNextStartedActivity pops the latest
        // one so it can be read.
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return ((Event) intent.getParcelableExtra(key)).getEventId();
    }

    static android.view.Menu menu(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Right after setup the toolbar menu can still be empty, so this polls until it has items.
        waitFor(() -> toolbar.getMenu().size() > 0);
        return toolbar.getMenu();
    }

    /** Taps a menu item as the toolbar does and waits until the progress it shows is gone. */
    static void click(Activity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        // The null check covers items that show no dialog at all.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts a 480x800 screen shows inside view. */
    static List<String> shown(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs give every view a real size and position, which the text collection
        // and touch handling rely on.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return AppTestSupport.texts(view);
    }

    /**
     * Drags a finger down the list as a user pulls to refresh. Robolectric runs no view animation
     * to its end, so the spinner's own end-of-animation call is made here.
     */
    private static void pull(Activity activity, SwipeRefreshLayout swipe) {
        // Lays the layout out first so the touch coordinates fall inside a sized view.
        shown(activity, swipe);
        long t = SystemClock.uptimeMillis();
        // Down at y 20, then moves at 60, 240, 420 and 600 (steps of 180), then up at 600. All
        // events share the down time t and move forward in event time.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 600; y += 180) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The spinner is already refreshing once the finger lifts. The end-of-animation call below
        // lets it carry on into the refresh listener.
        assertTrue(swipe.isRefreshing());
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1), "onAnimationEnd");
    }

    /** Makes the stored events look as old as given. */
    private void age(Duration age) {
        ContentValues values = new ContentValues();
        // Rows are stamped as now minus the age. The null where clause updates every row of the
        // table.
        values.put("lastUpdated", System.currentTimeMillis() - age.toMillis());
        SQLiteDatabase db = app.openOrCreateDatabase("campusDatabase", Context.MODE_PRIVATE, null);
        db.update("eventTable", values, null, null);
        db.close();
    }
}
