/*
 * Drives a group discussion for round 101 of event 1001 through Robolectric activities.
 * ScanCandidateActivity collects the candidates, GroupDiscussionActivity lists them and
 * EvaluationActivity scores each one. Ending or discarding the discussion posts results that the
 * tests read back from the server through Flows.lookUp. The framework does not launch activities
 * here, so each started intent is taken from the shadow and built by hand, and each result is
 * handed back with receiveResult. Every test signs in as Ivan and registers the upload service in
 * setUp, then starts from startGd.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.texts;
import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static com.norrolio.campusapp.Flows.add;
import static com.norrolio.campusapp.Flows.app;
import static com.norrolio.campusapp.Flows.lookUp;
import static com.norrolio.campusapp.Flows.rate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.GroupDiscussionActivity;
import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.service.DiscardGdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** A group discussion of round 101 (event 1001) started from the GD scan screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupDiscussionTest {

    /**
     * The two candidates startGd adds, in this order; rows 0 and 1 of the discussion list follow
     * that order.
     */
    private static final String KARAN = "karan.shah@mail.test";
    private static final String KAVYA = "kavya.reddy@mail.test";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        Flows.logIn("ivan@campus.test", "ivan@123");
        Flows.registerUploadService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void evaluatesEachCandidateAndEndsTheDiscussion() throws Exception {
        GroupDiscussionActivity gd = startGd();
        // At the start no one has been evaluated, so row 0 reads Karan Shah / Not evaluated.
        assertTrue(row(gd, 0).containsAll(Arrays.asList("Karan Shah", "Not evaluated")));
        ListView list = gd.findViewById(R.id.group_discussion_candidate_lv);
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.gd_candidate_list_item_status_indicator_iv)).getDrawable());
        // Each pass taps a row, builds the EvaluationActivity the tap started, and rates 4, 3 and
        // 2. It then selects, saves, waits for the screen to finish and passes its result back to
        // the discussion screen.
        for (int position = 0; position < 2; position++) {
            ListView rows = gd.findViewById(R.id.group_discussion_candidate_lv);
            rows.performItemClick(null, position, position);
            EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class,
                    shadowOf(gd).getNextStartedActivity()).setup().get();
            rate(evaluation, 4, 3, 2);
            evaluation.findViewById(R.id.evaluation_result_select_rb).performClick();
            evaluation.findViewById(R.id.evaluation_save_btn).performClick();
            waitFor(evaluation::isFinishing);
            // Without receiveResult the discussion screen never learns of the save and the row
            // would stay "Not evaluated".
            shadowOf(gd).receiveResult(evaluation.getIntent(), Activity.RESULT_OK, shadowOf(evaluation).getResultIntent());
        }
        // The ratings 4 + 3 + 2 give the 9.0 shown against a maximum of 15.
        assertTrue(row(gd, 1).containsAll(Arrays.asList("Kavya Reddy", "Selected", "Score: 9.0/15")));

        Thread.sleep(1000);
        gd.findViewById(R.id.group_discussion_end_gd_btn).performClick();
        // With every candidate evaluated, ending asks with the plain end message rather than the
        // incomplete one.
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gd.getString(R.string.end_gd_dialog_message), shadowOf(end).getMessage().toString());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(gd::isFinishing);
        assertEquals(ProcessSelectionActivity.class.getName(), shadowOf(gd).getNextStartedActivity().getComponent().getClassName());
        // After the end each candidate's round 101 score on the server is result 2 (shown as
        // Selected), round status 2 and 9 marks.
        for (String email : Arrays.asList(KARAN, KAVYA)) {
            RoundScore score = lookUp(1001, email).getRoundScoreWithProcessRoundId(101);
            assertEquals(2, score.getResultStatus());
            assertEquals(2, score.getRoundStatus());
            assertEquals(9f, score.getTotalMarks(), 0);
        }
    }

    /** A candidate not evaluated makes ending ask first; a failed end shows why and stays. */
    @Test
    public void endingAsksWhenIncompleteAndShowsAFailure() throws Exception {
        GroupDiscussionActivity gd = startGd();
        Thread.sleep(1000);
        gd.findViewById(R.id.group_discussion_end_gd_btn).performClick();
        AlertDialog incomplete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gd.getString(R.string.evaluation_incomplete_dialog_message), shadowOf(incomplete).getMessage().toString());
        // The server stops after the prompt is shown, so only the end request itself fails.
        AppTestSupport.stopServer();
        incomplete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure appears as a support-library Snackbar, found by its text view id.
        waitFor(() -> gd.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Something went wrong. Please try again",
                ((TextView) gd.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(gd.isFinishing());
    }

    /** The scan screen in mode 5 sends only the latecomers and hands back the whole list. */
    @Test
    public void addsLatecomersThroughTheScanScreen() {
        // The add-candidates menu item starts the scan screen, which already lists Karan and
        // Kavya.
        GroupDiscussionActivity gd = startGd();
        shadowOf(gd).clickMenuItem(R.id.action_add_candidates);
        Intent addIntent = shadowOf(gd).getNextStartedActivity();
        ScanCandidateActivity scan = Robolectric.buildActivity(ScanCandidateActivity.class, addIntent).setup().get();
        add(scan, "neha.gupta@mail.test");
        // one added by mistake and removed again is not sent
        add(scan, "aditya.joshi@mail.test");
        ListView added = scan.findViewById(R.id.scan_screen_candidate_lv);
        // populateItems lays out the rows as children so getChildAt(3) exists.
        shadowOf(added).populateItems();
        added.getChildAt(3).findViewById(R.id.scan_screen_candidate_list_item_delete_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> added.getAdapter().getCount() == 3);
        scan.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.scan_screen_discard_changes_dialog_message), shadowOf(discard).getMessage().toString());
        // The negative button dismisses the discard prompt and leaves the scan screen open, so
        // proceed can still be tapped.
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();

        assertTrue(scan.isFinishing());
        // The scan screen's result code and intent go back to the discussion screen, which then
        // lists three candidates.
        shadowOf(gd).receiveResult(addIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(3, ((ListView) gd.findViewById(R.id.group_discussion_candidate_lv)).getAdapter().getCount());
        // The latecomer is sent in the background, so the test polls the server until Neha's round
        // 101 score appears with round status 0.
        waitFor(() -> lookUp(1001, "neha.gupta@mail.test").getRoundScoreWithProcessRoundId(101) != null);
        assertEquals(0, lookUp(1001, "neha.gupta@mail.test").getRoundScoreWithProcessRoundId(101).getRoundStatus());
        // Karan was already listed and is not sent again, so he has no round 101 score; removed
        // Aditya has none either.
        assertNull(lookUp(1001, KARAN).getRoundScoreWithProcessRoundId(101));
        assertNull(lookUp(1001, "aditya.joshi@mail.test").getRoundScoreWithProcessRoundId(101));
    }

    /** Back asks; yes leaves and DiscardGdService marks each candidate's round discarded. */
    @Test
    public void discardsTheDiscussionOnBack() {
        GroupDiscussionActivity gd = startGd();
        gd.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gd.getString(R.string.discard_gd_message), shadowOf(discard).getMessage().toString());
        // Here the negative button is the one that leaves the discussion.
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(gd::isFinishing);

        // Robolectric does not run started services, so DiscardGdService is built from the intent
        // the screen started and its command is run by hand.
        Robolectric.buildService(DiscardGdService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        for (String email : Arrays.asList(KARAN, KAVYA)) {
            waitFor(() -> lookUp(1001, email).getRoundScoreWithProcessRoundId(101) != null);
            RoundScore score = lookUp(1001, email).getRoundScoreWithProcessRoundId(101);
            // A discarded round carries result status 4, and isRoundEvaluated with process type 3
            // does not count it as evaluated.
            assertEquals(4, score.getResultStatus());
            assertFalse(RoundScore.isRoundEvaluated(Arrays.asList(score), 3, 101));
        }
    }

    /** Karan and Kavya added on the scan screen of round 101, started anyway with fewer than the slot count. */
    private GroupDiscussionActivity startGd() {
        // Only two candidates are added, so proceeding asks first; the positive button starts the
        // discussion anyway.
        ScanCandidateActivity scan = Flows.gdScan(Flows.event(1001), 0);
        add(scan, KARAN);
        add(scan, KAVYA);
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The discussion screen may start after the confirmation returns, so the test polls for
        // the started intent before building it.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(GroupDiscussionActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
    }

    /**
     * Texts of one row, built fresh with a null convertView.
     */
    private static List<String> row(GroupDiscussionActivity gd, int position) {
        ListView rows = gd.findViewById(R.id.group_discussion_candidate_lv);
        return texts(rows.getAdapter().getView(position, null, rows));
    }
}
