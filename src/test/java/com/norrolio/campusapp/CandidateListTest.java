/*
 * Drives the candidate list of an event on the supervisor dashboard, its filter screen and the
 * interviewer's list, against a server started afresh for each test with the same seed data. Each
 * test logs in through Flows to get an Event, builds the activity with Robolectric, and uses
 * AppTestSupport.waitFor to run the main looper until Volley's answers have arrived. Small helpers
 * read row counts, rows and labels from the RecyclerView. Others tick options and pick dates on
 * RoundSelectionFilterActivity, then hand its result back to the dashboard with receiveResult,
 * because here the started activity is never launched by itself.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.Flows.goOffline;
import static com.norrolio.campusapp.Flows.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.RoundSelectionFilterActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.adapter.candidateListAdapter.CandidateContactAdapter;
import com.norrolio.campusapp.dialog.DatePickerFragment;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The candidate list of an event, on the supervisor dashboard and the interviewer's process screen. */
@RunWith(RobolectricTestRunner.class)
public class CandidateListTest {

    /**
     * A fresh server for each test, so a change one test makes, such as a saved score, cannot
     * reach the next.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // System properties are shared by the whole JVM, so the spinner setting one test turns on
        // is cleared here.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the event's supervisor dashboard on the candidates tab and waits for the list. */
    static SupervisorDashboard candidatesTab(Event event) {
        // The dashboard's tabs read the event from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupervisorDashboard.class)
                .putExtra(SupervisorDashboard.EXTRA_EVENT, event);
        SupervisorDashboard dashboard = Robolectric.buildActivity(SupervisorDashboard.class, intent).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.activity_supervisor_dboard_pager)).setCurrentItem(2);
        // Stops on rows, the empty label or the error view, so tests of failures and empty results
        // can use the same helper.
        AppTestSupport.waitFor(() -> rows(dashboard) > 0 || text(dashboard, R.id.tv_no_candidate_found) != null
                || dashboard.findViewById(R.id.frag_candidate_error_view).isShown());
        return dashboard;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.frag_candidate_listview);
    }

    static int rows(Activity activity) {
        RecyclerView list = list(activity);
        // A hidden list counts as 0 even if its adapter still holds items; a shown list's count
        // includes any loading row.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at this position, scrolled into view. */
    static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // scrollToPosition only asks for a scroll; the holder exists once the looper has run a
        // layout, hence the wait.
        list.scrollToPosition(position);
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a shown view, or null when it is hidden. */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // isShown checks every ancestor, so a label inside a hidden container also yields null.
        return view.isShown() ? view.getText().toString() : null;
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // The same "MMM dd yyyy" US form the filter's date fields show; offset -1 gives yesterday.
        return new SimpleDateFormat("MMM dd yyyy", Locale.US).format(calendar.getTime());
    }

    @Test
    public void listLoadsWithPhotoStatusAndRoundScores() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));

        // Filtered count over server total; 18 rows exceed the first page of 15.
        assertEquals("18 of 18", text(dashboard, R.id.filtered_candidates_count));
        assertEquals(15, rows(dashboard));
        // Per row: name, tag, final status, then each round's name and score over its maximum.
        assertEquals(Arrays.asList("Asha Rao", "Batch A", "Selected", "GD Round 1", "13/15", "GD Round 2", "8/10",
                "Technical Interview", "13/15"), AppTestSupport.texts(row(dashboard, 0)));
        // An unevaluated candidate shows zero in every round.
        assertEquals(Arrays.asList("Meera Iyer", "Batch A", "Not evaluated", "GD Round 1", "0/15", "GD Round 2", "0/10",
                "Technical Interview", "0/15"), AppTestSupport.texts(row(dashboard, 2)));
        // Index 2 is the final status label.
        assertEquals("On Hold", AppTestSupport.texts(row(dashboard, 4)).get(2));
        // Asha's row rebound for a candidate without a tag shows no tag
        CandidateContactAdapter adapter = (CandidateContactAdapter) list(dashboard).getAdapter();
        // Binding item 12, now with no tag, into the holder that showed row 0 checks that a
        // recycled holder drops the tag it showed before.
        adapter.getItemList().get(12).setTag(null);
        RecyclerView.ViewHolder asha = list(dashboard).getChildViewHolder(row(dashboard, 0));
        adapter.onBindViewHolder(asha, 12);
        assertEquals(adapter.getItemList().get(12).getCandidateName(), AppTestSupport.texts(asha.itemView).get(0));
        assertFalse(AppTestSupport.texts(asha.itemView).contains("Batch A"));
        // Photos load through Universal Image Loader from the server's /files/profile/ path; the
        // wait ends once 9001's image is in its memory cache.
        AppTestSupport.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(key -> key.contains("/files/profile/9001.png")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        RecyclerView list = list(dashboard);

        // Brings the last of the 15 first-page rows into view.
        row(dashboard, 14);
        list.smoothScrollBy(0, 100);
        // Right after the scroll, before the looper runs, the adapter holds 15 rows plus one
        // loading row.
        assertEquals(16, rows(dashboard)); // the loading row
        // View type 0 at the last position means the loading row has been replaced by a candidate.
        AppTestSupport.waitFor(() -> rows(dashboard) == 18 && list.getAdapter().getItemViewType(17) == 0);
        assertEquals("Farhan Ali", AppTestSupport.texts(row(dashboard, 17)).get(0));

        list.smoothScrollBy(0, 100);
        // With 18 of 18 loaded, scrolling past the end adds no loading row.
        assertEquals(18, rows(dashboard));
    }

    @Test
    public void searchReloadsForThreeLettersAndBackClosesIt() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        // The search item lives in the toolbar's menu and is shown on this tab.
        MenuItem search = ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // setQuery without submit acts like typing; three letters send a search, and the count
        // turns into matches over the unchanged total.
        searchView.setQuery("rao", false);
        AppTestSupport.waitFor(() -> "2 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));
        assertEquals(2, rows(dashboard));
        assertEquals("Siddharth Rao", AppTestSupport.texts(row(dashboard, 1)).get(0));

        searchView.setQuery("ra", false);
        // Two letters send nothing; after one pass of the looper the list still holds the two rows
        // of the last search.
        AppTestSupport.waitFor(() -> true);
        assertEquals(2, rows(dashboard));

        searchView.setQuery("zzz", false);
        AppTestSupport.waitFor(() -> "0 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));
        // With no match the empty label is shown.
        assertNotNull(text(dashboard, R.id.tv_no_candidate_found));

        searchView.setQuery("", false);
        // Clearing the query reloads the first page of all candidates.
        AppTestSupport.waitFor(() -> rows(dashboard) == 15);
        assertEquals("18 of 18", text(dashboard, R.id.filtered_candidates_count));

        // a search cleared while the next page loads starts the list afresh
        searchView.setQuery("ra", false);
        // Two letters send no search, so this scroll starts loading page two of the full list
        // before the query is cleared.
        row(dashboard, 14);
        list(dashboard).smoothScrollBy(0, 100);
        searchView.setQuery("", false);
        AppTestSupport.waitFor(() -> rows(dashboard) == 15);

        searchView.setQuery("rao", false);
        AppTestSupport.waitFor(() -> rows(dashboard) == 2);
        // The first back press collapses the search and restores the full list without finishing;
        // only the second finishes the screen.
        dashboard.onBackPressed();
        assertTrue(searchView.isIconified());
        assertFalse(dashboard.isFinishing());
        AppTestSupport.waitFor(() -> rows(dashboard) == 15);
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    /** After a turn the next page follows the restored rows and search reaches the list on screen. */
    @Test
    public void aTurnedScreenPagesAndSearchesItsOwnList() throws Exception {
        // the restored spinner reports its selection on layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupervisorDashboard.class)
                .putExtra(SupervisorDashboard.EXTRA_EVENT, logIn("sara@campus.test", "sara@123", 1001));
        // The controller is kept so the same activity can be recreated and later destroyed.
        ActivityController<SupervisorDashboard> controller = Robolectric.buildActivity(SupervisorDashboard.class, intent).setup();
        ((ViewPager) controller.get().findViewById(R.id.activity_supervisor_dboard_pager)).setCurrentItem(2);
        AppTestSupport.waitFor(() -> rows(controller.get()) == 15);
        // recreate replaces the activity, so every lookup after this uses the new instance.
        SupervisorDashboard dashboard = controller.recreate().get();
        AppTestSupport.waitFor(() -> rows(dashboard) == 15);
        row(dashboard, 14);
        list(dashboard).smoothScrollBy(0, 100);
        AppTestSupport.waitFor(() -> rows(dashboard) == 18 && list(dashboard).getAdapter().getItemViewType(17) == 0);
        // Page two was appended after the restored rows instead of replacing them.
        assertEquals("Asha Rao", AppTestSupport.texts(row(dashboard, 0)).get(0));

        TabLayout tabs = dashboard.findViewById(R.id.activity_supervisor_dboard_tablayout);
        // Leaving the tab and coming back must leave search acting on the list that is on screen.
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        // The options menu is read through EventBoardTest.menu.
        MenuItem search = EventBoardTest.menu(dashboard).findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rao", false);
        AppTestSupport.waitFor(() -> "2 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));

        // leaving before a typed search is sent drops it quietly
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An array so the lambda can record what it catches.
        Throwable[] crash = new Throwable[1];
        // Catches any exception a late search would raise on another thread after the screen is
        // gone.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        ((SearchView) search.getActionView()).setQuery("nair", false);
        // Destroyed right after typing, before the search goes out.
        controller.pause().stop().destroy();
        // Gives any pending send time to run against the destroyed screen.
        Thread.sleep(1000);
        // Restored before asserting, so a failure cannot leave the handler set for other tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
    }

    @Test
    public void filterNarrowsTheListAndResetClearsIt() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));

        RoundSelectionFilterActivity filter = openFilter(dashboard);
        // Option rows: 0 holds the dates, 1 the final status boxes, 2 to 4 the rounds.
        assertEquals(5, ((ListView) filter.findViewById(R.id.activity_round_selection_listview)).getCount());
        // Ticks the status row's Select box.
        option(filter, 1).findViewById(R.id.cb_final_status_select).performClick();
        assertEquals("GD Round 1", text(option(filter, 2), R.id.adapter_round_filter_name));
        option(filter, 2).findViewById(R.id.adapter_round_filter_selected_checkBox).performClick();
        applyFilter(dashboard, filter);
        // Select plus one round leaves one candidate.
        AppTestSupport.waitFor(() -> "1 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));
        assertEquals("Asha Rao", AppTestSupport.texts(row(dashboard, 0)).get(0));

        // reopened, the screen shows the filter applied; a date picked redraws it before Select is unticked
        filter = openFilter(dashboard);
        assertTrue(((CheckBox) option(filter, 1).findViewById(R.id.cb_final_status_select)).isChecked());
        assertTrue(((CheckBox) option(filter, 2).findViewById(R.id.adapter_round_filter_selected_checkBox)).isChecked());
        setDate(pickDate(filter, R.id.et_date_to), 0);
        option(filter, 1).findViewById(R.id.cb_final_status_select).performClick();
        // This date pick redraws the rows after Select was unticked, so the assertion checks that
        // the untick survives the redraw.
        setDate(pickDate(filter, R.id.et_date_from), -1);
        assertFalse(((CheckBox) option(filter, 1).findViewById(R.id.cb_final_status_select)).isChecked());
        applyFilter(dashboard, filter);
        // The round filter stays on; the date range and no status filter give 5 matches.
        AppTestSupport.waitFor(() -> "5 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));

        filter = openFilter(dashboard);
        shadowOf(filter).clickMenuItem(R.id.reset_menu);
        // One looper pass lets the reset redraw the rows before they are checked.
        AppTestSupport.waitFor(() -> true);
        assertFalse(((CheckBox) option(filter, 2).findViewById(R.id.adapter_round_filter_selected_checkBox)).isChecked());
        applyFilter(dashboard, filter);
        // With everything reset, the full 18 come back.
        AppTestSupport.waitFor(() -> "18 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));
    }

    /** Taps the dashboard's FAB and builds the filter screen it starts. */
    private static RoundSelectionFilterActivity openFilter(SupervisorDashboard dashboard) {
        // The filter FAB is only shown on the candidates tab.
        assertTrue(dashboard.findViewById(R.id.fab).isShown());
        dashboard.findViewById(R.id.fab).performClick();
        // Peek leaves the started intent queued, so applyFilter can take it as the request that
        // receiveResult answers.
        Intent intent = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        RoundSelectionFilterActivity filter = Robolectric.buildActivity(RoundSelectionFilterActivity.class, intent).setup().get();
        // The options come from the server, so the list is empty until that answer arrives.
        AppTestSupport.waitFor(() -> ((ListView) filter.findViewById(R.id.activity_round_selection_listview)).getChildCount() > 0);
        return filter;
    }

    /** The filter screen's row at this position, scrolled into view. */
    private static View option(Activity filter, int position) {
        ListView options = filter.findViewById(R.id.activity_round_selection_listview);
        options.setSelection(position);
        // A row near the end can never become the first visible one, so being on screen with the
        // list scrolled to its end also counts.
        AppTestSupport.waitFor(() -> options.getFirstVisiblePosition() == position || options.getLastVisiblePosition() == options.getCount() - 1
                && position >= options.getFirstVisiblePosition());
        // Children are indexed from the first visible row, not from the adapter's start.
        return options.getChildAt(position - options.getFirstVisiblePosition());
    }

    /**
     * Unlike the activity version, this one reads the text whether or not the view is shown.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps apply and hands the filter screen's result back to the dashboard. */
    private static void applyFilter(SupervisorDashboard dashboard, RoundSelectionFilterActivity filter) {
        filter.findViewById(R.id.activity_round_selection_apply_btn).performClick();
        // Apply must finish the screen with its result before that result is handed back.
        assertTrue(filter.isFinishing());
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(),
                shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void filterDatesStayWithinTheEventWithStartNotAfterEnd() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        // a feedback form's calendar field was opened earlier in the app
        DatePickerFragment.newFeedbackInstance(date -> { }, 0);
        RoundSelectionFilterActivity filter = openFilter(dashboard);
        // The fields start at the bounds checked below: yesterday and today.
        assertEquals(day(-1), text(option(filter, 0), R.id.et_date_from));
        assertEquals(day(0), text(option(filter, 0), R.id.et_date_to));

        DatePickerDialog picker = pickDate(filter, R.id.et_date_from);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        // The bounds must come from this event even though a feedback picker was created first.
        assertEquals(day(-1), format.format(picker.getDatePicker().getMinDate()));
        assertEquals(day(0), format.format(picker.getDatePicker().getMaxDate()));
        // A start after the end is accepted by the fields but refused on apply with a toast, and
        // the screen stays open.
        setDate(picker, 0);
        picker = pickDate(filter, R.id.et_date_to);
        setDate(picker, -1);
        assertEquals(day(0), text(option(filter, 0), R.id.et_date_from));
        assertEquals(day(-1), text(option(filter, 0), R.id.et_date_to));
        filter.findViewById(R.id.activity_round_selection_apply_btn).performClick();
        assertEquals(filter.getString(R.string.msg_invalid_filter_date), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        // With both dates on today the range is valid and apply goes through.
        setDate(pickDate(filter, R.id.et_date_to), 0);
        applyFilter(dashboard, filter);
        // Only candidates of today's range remain: 12 of 18.
        AppTestSupport.waitFor(() -> "12 of 18".equals(text(dashboard, R.id.filtered_candidates_count)));
        assertEquals("Priya Nair", AppTestSupport.texts(row(dashboard, 0)).get(0));
    }

    private static DatePickerDialog pickDate(Activity filter, int field) {
        // Tapping a date field shows the picker fragment tagged "date picker"; the looper pass
        // commits it before the lookup.
        option(filter, 0).findViewById(field).performClick();
        AppTestSupport.waitFor(() -> true);
        return (DatePickerDialog) ((DialogFragment) filter.getFragmentManager().findFragmentByTag("date picker")).getDialog();
    }

    private static void setDate(DatePickerDialog picker, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Pressing OK writes the chosen date into the field.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void filterScreenLoadsItsRoundsAndShowsTheErrorOffline() {
        Event event = logIn("sara@campus.test", "sara@123", 1001);
        // Opened straight from an intent, with final status "1" as the current filter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoundSelectionFilterActivity.class)
                .putExtra("event", event).putExtra("EXTRA_FINAL_STATUS_STRING", "1");
        RoundSelectionFilterActivity filter = Robolectric.buildActivity(RoundSelectionFilterActivity.class, intent).setup().get();
        ListView options = filter.findViewById(R.id.activity_round_selection_listview);
        // Rounds arrive from the server; five rows in all once they have loaded.
        AppTestSupport.waitFor(() -> options.getCount() == 5);
        assertEquals("Technical Interview", text(option(filter, 4), R.id.adapter_round_filter_name));
        // Status "1" shows as the Reject box ticked.
        assertTrue(((CheckBox) option(filter, 1).findViewById(R.id.cb_final_status_reject)).isChecked());
        filter.findViewById(R.id.activity_round_selection_apply_btn).performClick();
        // Apply returns the loaded process with id 1 and the status string unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(1, ((Process) result.getParcelableExtra("procassData")).getProcessId());
        assertEquals("1", result.getStringExtra("EXTRA_FINAL_STATUS_STRING"));

        goOffline();
        // Built after going offline, the screen shows the no-internet error instead of the
        // options.
        RoundSelectionFilterActivity offline = Robolectric.buildActivity(RoundSelectionFilterActivity.class, intent).setup().get();
        assertEquals(filter.getString(R.string.no_internet), text(offline, R.id.error_Text_view));
        assertFalse(offline.findViewById(R.id.activity_round_selection_view_container).isShown());
        offline.findViewById(R.id.activity_round_selection_apply_btn).performClick();
        // Apply then finishes the screen without any result intent.
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getResultIntent());
    }

    @Test
    public void longPressSelectsAndTapsToggleWhereTheProcessAllows() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        // INVISIBLE, not GONE, so the box keeps its space until selection starts.
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.cb_select_all).getVisibility());

        // This row's candidate is neither evaluated in every round nor rejected in one, so a long
        // press shows the dialog instead of selecting.
        row(dashboard, 3).performLongClick();
        assertEquals("Karan Shah should either be evaluated in all rounds OR rejected in atleast 1 round.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        row(dashboard, 0).performLongClick();
        // Once a long press has started selection, a tap on another row adds it.
        row(dashboard, 1).performClick();
        assertEquals("2 selected", text(dashboard, R.id.tv_selected_candidates));
        // A tap on a selected row removes it.
        row(dashboard, 0).performClick();
        assertEquals("1 selected", text(dashboard, R.id.tv_selected_candidates));
        assertTrue(row(dashboard, 1).findViewById(R.id.iv_select_tick).isShown());
        assertFalse(row(dashboard, 0).findViewById(R.id.iv_select_tick).isShown());
        // Taps during selection never open the candidate.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // On event 1002 a long press shows the select-all box.
        SupervisorDashboard walkIn = candidatesTab(logIn("sara@campus.test", "sara@123", 1002));
        row(walkIn, 0).performLongClick();
        CheckBox selectAll = walkIn.findViewById(R.id.cb_select_all);
        assertTrue(selectAll.isShown());
        selectAll.performClick();
        assertEquals("4 selected", text(walkIn, R.id.tv_selected_candidates));
        assertFalse(row(walkIn, 0).findViewById(R.id.iv_select_tick).isShown());
    }

    @Test
    public void tappingARowOpensTheCandidateAndItsResultUpdatesTheRow() {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        // The tap fetches data before starting the interview screen, so the started intent only
        // appears after that answer.
        row(dashboard, 7).performClick();
        AppTestSupport.waitFor(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();

        assertEquals(InterviewActivity.class.getName(), intent.getComponent().getClassName());
        // The position lets the returned result find the row to update.
        assertEquals(7, intent.getIntExtra("EXTRA_CANDIDATE_POSITION", -1));
        assertEquals(9008, ((Candidate) intent.getParcelableExtra("candidateExtra")).getCandidatePublicId());
        assertEquals(1001, ((Event) intent.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(1, ((Process) intent.getParcelableExtra("processExtra")).getProcessId());
        assertTrue(intent.getBooleanExtra("isSupervisorExtra", false));
        ArrayList<Round> rounds = intent.getParcelableArrayListExtra("roundInfoExtra");
        assertEquals(103, rounds.get(0).getProcessRoundId());
        assertNotNull(intent.getParcelableExtra("EXTRA_FEEDBACK_FORM_DATA"));

        InterviewActivity interview = Robolectric.buildActivity(InterviewActivity.class, intent).setup().get();
        // Back sets the interview screen's result, which goes back to the dashboard with the
        // intent it was started by.
        interview.onBackPressed();
        shadowOf(dashboard).receiveResult(intent, shadowOf(interview).getResultCode(), shadowOf(interview).getResultIntent());
        AppTestSupport.waitFor(() -> true);
        List<String> texts = AppTestSupport.texts(row(dashboard, 7));
        assertEquals("Arjun Mehta", texts.get(0));
        // The updated row shows 9.0/15, written with a decimal unlike the 13/15 form the list
        // loads with.
        assertTrue(texts.toString(), texts.contains("9.0/15"));
    }

    @Test
    public void failuresAndNoConnectionShowTheirMessages() {
        Event event = logIn("sara@campus.test", "sara@123", 1001);
        SupervisorDashboard dashboard = candidatesTab(event);
        // With the server stopped, the tap's request finds no response, so ApiCall reports its
        // default message.
        AppTestSupport.stopServer();
        row(dashboard, 0).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
        // A new dashboard fails its first load and shows the same message in its error view.
        SupervisorDashboard failed = candidatesTab(event);
        assertEquals("Something went wrong. Please try again", text(failed, R.id.error_Text_view));

        goOffline();
        // Offline, the toast appears at once, so no request is sent.
        row(dashboard, 0).performClick();
        assertEquals(dashboard.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        SupervisorDashboard offline = candidatesTab(event);
        assertEquals(dashboard.getString(R.string.no_internet), text(offline, R.id.error_Text_view));
        // The list container is hidden behind the error.
        assertFalse(offline.findViewById(R.id.frag_candidate_view_container).isShown());
    }

    @Test
    public void interviewerListShowsOnlyTheirCandidatesWithoutBulkControls() {
        // The interviewer reaches the list through the FAB on the process screen.
        Activity process = Flows.processScreen(logIn("ivan@campus.test", "ivan@123", 1001));
        process.findViewById(R.id.fab_candidate_list).performClick();
        AppTestSupport.waitFor(() -> rows(process) > 0);

        assertEquals("Interviewed Candidates", text(process, R.id.tv_title_candidate_count));
        // Only this interviewer's 6 of the 18 candidates are listed.
        assertEquals("6 of 18", text(process, R.id.filtered_candidates_count));
        assertEquals("Candidates", ((Toolbar) process.findViewById(R.id.toolbar)).getTitle().toString());
        // No status spinner, no select-all box, and the FAB goes away once the list is open.
        assertFalse(process.findViewById(R.id.final_status_spinner_container).isShown());
        assertFalse(process.findViewById(R.id.cb_select_all).isShown());
        assertFalse(process.findViewById(R.id.fab_candidate_list).isShown());
        List<String> names = new ArrayList<>();
        // All six rows are read in order.
        for (int i = 0; i < 6; i++) {
            names.add(AppTestSupport.texts(row(process, i)).get(0));
        }
        assertEquals(Arrays.asList("Asha Rao", "Rahul Verma", "Meera Iyer", "Vikram Singh", "Sneha Anil Kulkarni",
                "Arjun Mehta"), names);
    }
}
