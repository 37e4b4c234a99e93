/*
 * Robolectric tests for the supervisor dashboard and the interviewer completed-stages screen, each
 * run against a server that AppTestSupport starts before every test and stops after it. A test
 * logs in through EventBoardTest, taps an event board row, builds the activity from the captured
 * intent, and waits for progress bars or dialogs to clear before reading what is shown. Helpers
 * find fragments by type in the support fragment manager and read the text of whichever error view
 * is visible. turnWhileTheInterviewersLoad sets a system property that tearDown clears, so it
 * cannot reach later tests.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static com.norrolio.campusapp.EventBoardTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EventBoardActivity;
import com.norrolio.campusapp.activity.InterviewerCompletedStages;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.fragment.InterviewerFragment;
import com.norrolio.campusapp.fragment.StagesFragment;
import com.norrolio.campusapp.model.InterviewerDataModel;
import com.norrolio.campusapp.model.StagesModel;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.campusapp.view.ErrorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The supervisor dashboard and completed stages against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorDashboardTest {

    /**
     * Positions of event board tabs passed to EventBoardTest.tab.
     */
    private static final int TODAY = 0, PAST = 2;

    /**
     * Used for expected strings from resources and for checking the persisted user after logout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A fresh server per test; emptyFailedAndOfflineTabs starts a second one mid-test so the
        // logged-in session is no longer known.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // Set by turnWhileTheInterviewersLoad; clearing it here keeps it out of later tests in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void stagesTabShowsEachRoundWithItsCounts() {
        SupervisorDashboard dashboard = open(EventBoardTest.logIn("sara@campus.test", "sara@123"), TODAY, 0);
        View stages = stages(dashboard);
        ExpandableListView list = stages.findViewById(R.id.frag_stages_listview);

        // Collapsed, only group titles show, and the icon follows the round type: the GD rounds
        // use gd, the technical interview uses tech.
        assertEquals(Arrays.asList("GD Round 1", "GD Round 2", "Technical Interview"), shown(dashboard, list));
        assertEquals(R.drawable.gd, icon(list, 0));
        assertEquals(R.drawable.tech, icon(list, 2));

        // Expanding group 0 adds its children as label and count pairs and switches its icon to
        // gd_selected.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(Arrays.asList("GD Round 1", "Completed", "18", "Selected", "5", "Rejected", "1", "On Hold", "1",
                "In Progress", "1", "not evaluated", "10", "GD Round 2", "Technical Interview"), shown(dashboard, list));
        assertEquals(R.drawable.gd_selected, icon(list, 0));

        // Group 1's flat position has to be computed because group 0's children now sit between
        // the groups; opening group 1 closes group 0, so at most one group is open.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void interviewersTabListsThePanelAndOpensAnInterviewersStages() {
        SupervisorDashboard dashboard = open(EventBoardTest.logIn("sara@campus.test", "sara@123"), TODAY, 0);
        View fab = dashboard.findViewById(R.id.fab);

        RecyclerView list = interviewers(dashboard);
        assertEquals(Arrays.asList("Ivan Iyer", "Bina Bose", "Omar Khan"), shown(dashboard, list));
        // On the interviewers tab both the search action and the fab stay hidden; they only appear
        // on tab 2.
        assertFalse(EventBoardTest.menu(dashboard).findItem(R.id.action_search).isVisible());
        assertFalse(fab.isShown());

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // The first row starts the completed-stages screen with a parcelable interviewerData whose
        // id is "11".
        assertEquals("11", ((InterviewerDataModel) intent.getParcelableExtra("interviewerData")).getInterviewerId());
        InterviewerCompletedStages ivan = completedStages(intent);
        ExpandableListView stages = ivan.findViewById(R.id.interviewer_stages_listview);
        // a group view that showed a time, reused for a group without one, shows none
        ExpandableListAdapter adapter = stages.getExpandableListAdapter();
        ((StagesModel) adapter.getGroup(1)).setAvgTimeTaken(null);
        // Group 0's view is passed as the convertView for group 1, whose average time was just
        // cleared, so the recycled view must drop the time line.
        View group = adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, stages), stages);
        assertEquals(Arrays.asList("GD Round 2"), AppTestSupport.texts(group));
        stages.performItemClick(null, 0, 0);
        // The header shows the interviewer's name; group 0's average time is followed by the child
        // counts.
        assertEquals(Arrays.asList("Ivan Iyer", "GD Round 1", "Average time per group: 20 min", "Completed", "6", "Selected", "3",
                "Rejected", "1", "On Hold", "0", "In Progress", "1", "not evaluated", "1", "GD Round 2", "Technical Interview"),
                shown(ivan, ivan.findViewById(R.id.activity_interviewer_completed_Stages_view_container)));

        // The fab's visibility may change after the tab is selected, so it is polled with waitFor
        // rather than asserted at once.
        tab(dashboard, 2);
        assertTrue(EventBoardTest.menu(dashboard).findItem(R.id.action_search).isVisible());
        waitFor(fab::isShown);
        tab(dashboard, 0);
        assertFalse(EventBoardTest.menu(dashboard).findItem(R.id.action_search).isVisible());
        waitFor(() -> !fab.isShown());
    }

    @Test
    public void myOwnCompletedStagesOfAPastEvent() {
        // Ivan's past event row opens his own completed stages directly, not a supervisor
        // dashboard.
        EventBoardActivity board = EventBoardTest.logIn("ivan@campus.test", "ivan@123");
        EventBoardTest.tab(board, PAST).<AdapterView<?>>findViewById(R.id.event_fragment_list_view).performItemClick(null, 0, 0);
        InterviewerCompletedStages mine = completedStages(shadowOf(board).getNextStartedActivity());

        // The name header is hidden for one's own stages, and each round shows an average time per
        // group or per interview.
        assertEquals(View.GONE, mine.findViewById(R.id.activity_interviewer_stages_user_name).getVisibility());
        assertEquals(Arrays.asList("Group Discussion A", "Average time per group: 15 min", "Managerial Interview", "Average time per interview: 30 min"),
                shown(mine, mine.findViewById(R.id.interviewer_stages_listview)));
    }

    @Test
    public void emptyFailedAndOfflineTabs() {
        EventBoardActivity board = EventBoardTest.logIn("sara@campus.test", "sara@123");

        // This past event has no stages: the list stays visible with zero groups instead of
        // showing an error.
        SupervisorDashboard talk = open(board, PAST, 1);
        ExpandableListView noStages = stages(talk).findViewById(R.id.frag_stages_listview);
        assertEquals(0, noStages.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, noStages.getVisibility());
        tab(talk, 1);
        waitFor(() -> error(interviewerFragment(talk)) != null);
        assertEquals(app.getString(R.string.interviewer_list_blank_string), error(interviewerFragment(talk)));
        // Recreating mid-load must end with the same blank-list message.
        turnWhileTheInterviewersLoad(talk);

        // a new server forgets the session, so every request fails
        AppTestSupport.startServer();
        SupervisorDashboard failed = open(board, TODAY, 0);
        // With the session gone, the stages fragment shows the server's session message while the
        // interviewers tab falls back to the blank-list string.
        assertEquals("Your session is not valid, please log in again", error(fragment(failed, StagesFragment.class)));
        tab(failed, 1);
        waitFor(() -> error(interviewerFragment(failed)) != null);
        assertEquals(app.getString(R.string.interviewer_list_blank_string), error(interviewerFragment(failed)));
        turnWhileTheInterviewersLoad(failed);

        Flows.goOffline();
        SupervisorDashboard offline = open(board, TODAY, 0);
        assertEquals(app.getString(R.string.no_internet), error(fragment(offline, StagesFragment.class)));
        ErrorView errorView = fragment(offline, StagesFragment.class).getView().findViewById(R.id.base_error_view);
        // Showing the NoNetwork type with a listener makes the retry text visible, and the latest
        // toast carries the no_internet text.
        errorView.show(null, ErrorViewType.NoNetwork, null, v -> { });
        assertEquals(View.VISIBLE, errorView.findViewById(R.id.error_listener_tv).getVisibility());
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        tab(offline, 1);
        assertEquals(app.getString(R.string.no_internet), error(interviewerFragment(offline)));
    }

    @Test
    public void completedStagesWithoutDataOrConnection() {
        SupervisorDashboard dashboard = open(EventBoardTest.logIn("sara@campus.test", "sara@123"), TODAY, 1);
        RecyclerView list = interviewers(dashboard);
        // The third interviewer, Omar, has no evaluation data, so his screen shows the blank-data
        // message; the same intent rebuilt offline shows no_internet instead.
        list.getChildAt(2).performClick();
        Intent omar = shadowOf(dashboard).getNextStartedActivity();

        InterviewerCompletedStages empty = completedStages(omar);
        assertEquals(app.getString(R.string.interviewer_evaluation_data_blank_string), error(empty));

        Flows.goOffline();
        InterviewerCompletedStages offline = completedStages(omar);
        assertEquals(app.getString(R.string.no_internet), error(offline));
    }

    @Test
    public void logoutFromTheDashboardAndFromCompletedStages() {
        SupervisorDashboard dashboard = open(EventBoardTest.logIn("sara@campus.test", "sara@123"), TODAY, 0);
        RecyclerView list = interviewers(dashboard);
        list.getChildAt(0).performClick();
        InterviewerCompletedStages ivan = completedStages(shadowOf(dashboard).getNextStartedActivity());

        EventBoardTest.click(ivan, R.id.logout_menu_option);
        // The first logout clears the stored user, yet the dashboard's logout afterwards still
        // starts the login screen.
        assertNull(UserCredentialPersister.getUser(app));
        Flows.assertLoginStarted(ivan);

        EventBoardTest.click(dashboard, R.id.logout_menu_option);
        Flows.assertLoginStarted(dashboard);
    }

    /** Taps a row of a board tab and starts the dashboard it opens, with its stages loaded. */
    private static SupervisorDashboard open(EventBoardActivity board, int tab, int row) {
        // The row is passed as both position and id of the click.
        EventBoardTest.tab(board, tab).<AdapterView<?>>findViewById(R.id.event_fragment_list_view).performItemClick(null, row, row);
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(SupervisorDashboard.class.getName(), intent.getComponent().getClassName());
        SupervisorDashboard dashboard = Robolectric.buildActivity(SupervisorDashboard.class, intent).setup().get();
        // Returns only once the stages progress bar is gone, so the stages answer has been
        // rendered.
        waitFor(() -> stages(dashboard).findViewById(R.id.frag_stages_progress_bar).getVisibility() == View.GONE);
        return dashboard;
    }

    /** Opens the screen again on the interviewers tab and turns it before their answer comes. */
    private static void turnWhileTheInterviewersLoad(SupervisorDashboard screen) {
        // A second instance built from the same intent; the first screen's error text is the
        // outcome expected after recreation.
        ActivityController<SupervisorDashboard> again = Robolectric.buildActivity(SupervisorDashboard.class, screen.getIntent()).setup();
        String shown = error(interviewerFragment(screen));
        // The menu is built before the tab is selected, as tab below does.
        EventBoardTest.menu(again.get());
        ((TabLayout) again.get().findViewById(R.id.activity_supervisor_dboard_tablayout)).getTabAt(1).select();
        View bar = interviewerFragment(again.get()).getView().findViewById(R.id.frag_interviewer_progress_bar);
        // the restored spinner of the candidates tab reports its selection on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Recreated right after the tab is selected, before the interviewers' answer arrives; the
        // wait needs both the bar hidden and the same error text shown.
        again.recreate();
        waitFor(() -> bar.getVisibility() == View.GONE && shown.equals(error(interviewerFragment(again.get()))));
    }

    private static InterviewerCompletedStages completedStages(Intent intent) {
        assertEquals(InterviewerCompletedStages.class.getName(), intent.getComponent().getClassName());
        InterviewerCompletedStages screen = Robolectric.buildActivity(InterviewerCompletedStages.class, intent).setup().get();
        // Returns once the latest dialog has been dismissed, taken as the screen's loading being
        // done.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Selects a dashboard tab as a tap on it does, once the options menu is built as on a device. */
    private static void tab(SupervisorDashboard dashboard, int position) {
        EventBoardTest.menu(dashboard);
        ((TabLayout) dashboard.findViewById(R.id.activity_supervisor_dboard_tablayout)).getTabAt(position).select();
        waitFor(() -> true);
    }

    /** Selects the interviewers tab and answers its list once it is loaded and laid out. */
    private static RecyclerView interviewers(SupervisorDashboard dashboard) {
        tab(dashboard, 1);
        View view = interviewerFragment(dashboard).getView();
        waitFor(() -> view.findViewById(R.id.frag_interviewer_progress_bar).getVisibility() == View.GONE);
        shown(dashboard, view);
        return view.findViewById(R.id.frag_interviewer_recyclerview);
    }

    private static View stages(SupervisorDashboard dashboard) {
        return fragment(dashboard, StagesFragment.class).getView();
    }

    private static InterviewerFragment interviewerFragment(SupervisorDashboard dashboard) {
        return fragment(dashboard, InterviewerFragment.class);
    }

    /**
     * Returns the first fragment of the type; an AssertionError naming the type fails the test
     * when none is attached.
     */
    private static <T extends Fragment> T fragment(SupervisorDashboard dashboard, Class<T> type) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The message of the error view shown in a fragment or a screen, or null while it is hidden. */
    private static String error(Object fragmentOrActivity) {
        // Fragments use their own view and base_error_view; anything else is read through the
        // decor view with the completed-stages error view id, so the activity branch fits only
        // InterviewerCompletedStages.
        View root = fragmentOrActivity instanceof Fragment ? ((Fragment) fragmentOrActivity).getView()
                : ((Activity) fragmentOrActivity).getWindow().getDecorView();
        View errorView = root.findViewById(fragmentOrActivity instanceof Fragment ? R.id.base_error_view
                : R.id.activity_interviewer_completed_Stages_error_view);
        // Any visibility other than VISIBLE gives null, which lets callers poll with waitFor until
        // an error appears.
        return errorView.getVisibility() == View.VISIBLE
                ? ((TextView) errorView.findViewById(R.id.error_Text_view)).getText().toString() : null;
    }

    private static int icon(ExpandableListView list, int row) {
        // The row indexes laid-out children of the list, not group positions, so it counts visible
        // group and child rows alike.
        ImageView icon = list.getChildAt(row).findViewById(R.id.adapter_interview_stages_round_type_iv);
        // The answer is the resource id the drawable was created from, compared against R.drawable
        // values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
