/*
 * Exercises the supervisor dashboard's bulk final-status flow under Robolectric. Candidates are
 * picked on the candidates tab and a status is chosen in the filter spinner. A tag may then be
 * picked from a searchable dialog, and a signature dialog confirms the change before the rows show
 * it. Helpers reach each dialog by its fragment tag and poll with AppTestSupport.waitFor, because
 * dialogs, toasts and server answers arrive after the triggering call returns. Results are also
 * read back from the server through Flows.fetch. The tests cover the branches that skip tags,
 * refuse an empty signature and recover after the server is stopped.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.CandidateListTest.candidatesTab;
import static com.norrolio.campusapp.CandidateListTest.row;
import static com.norrolio.campusapp.CandidateListTest.rows;
import static com.norrolio.campusapp.CandidateListTest.text;
import static com.norrolio.campusapp.Flows.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.network.ApiHandler;

import campusstub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Setting the final status of candidates in bulk, with a tag and a signature. */
@RunWith(RobolectricTestRunner.class)
public class FinalStatusTest {

    /**
     * Spinner positions. HINT is where the spinner rests, and every flow below ends with it back
     * there.
     */
    private static final int REJECTED = 0;
    private static final int SELECTED = 1;
    private static final int ON_HOLD = 2;
    private static final int HINT = 3;

    @Before
    public void setUp() {
        // the spinner reports a selection on its next layout, as on a device, not from setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // Cleared after each test so classes that run later get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void chooseStatus(FragmentActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spinner_filter_final_status)).setSelection(position);
        // The condition already holds, so this is a single pass of waitFor. It gives the spinner's
        // deferred selection a chance to be delivered before the test goes on.
        AppTestSupport.waitFor(() -> true);
    }

    private static int status(FragmentActivity activity) {
        return ((Spinner) activity.findViewById(R.id.spinner_filter_final_status)).getSelectedItemPosition();
    }

    /** The shown dialog of the dialog fragment with this tag. */
    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        // The dialog fragment is added only after the status choice has been handled, so this
        // polls until the manager holds it before reading its dialog.
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks the only tag left after searching for the text, and confirms it. */
    private static void pickTag(FragmentActivity activity, String search) {
        AlertDialog tags = dialog(activity, "TAG_LIST_FRAGMENT_TAG");
        ((EditText) tags.findViewById(R.id.etSearchTag)).setText(search);
        RecyclerView rows = tags.findViewById(R.id.rvTagsListing);
        // The search filters asynchronously. Waiting for both the adapter count and the bound
        // children to reach 1 makes sure the row tapped is the single match.
        AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // the tapped row keeps its tick when it is bound again
        RecyclerView.ViewHolder row = rows.getChildViewHolder(rows.getChildAt(0));
        // Rebinding the same holder by hand shows that the tick comes from the adapter's state,
        // not only from the view that was tapped.
        rows.getAdapter().onBindViewHolder(row, 0);
        assertTrue(row.itemView.findViewById(R.id.iv_select_tick).isShown());
        // Confirming the tag leads on to the signature dialog.
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Draws a stroke on the signature pad and types the signer's name. */
    private static AlertDialog sign(FragmentActivity activity, String name) {
        AlertDialog signature = dialog(activity, "SIGNATURE_FRAGMENT_TAG");
        // The pad is the container's first child, added at runtime instead of being found by id.
        View pad = ((ViewGroup) signature.findViewById(R.id.signature_dialog_pad_container)).getChildAt(0);
        // One stroke from (10,10) to (80,40) puts ink on the pad. Without it, confirming is
        // refused with the empty-signature toast.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 40, 0));
        ((EditText) signature.findViewById(R.id.signature_dialog_name_et)).setText(name);
        return signature;
    }

    private static void waitForToast(String text) {
        // Polls the latest toast's text until it matches.
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectedCandidatesGetTheStatusAndTagAfterSigning() throws Exception {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        // A long click starts selection, and a plain click then adds a second row, so two
        // candidates get the status.
        row(dashboard, 0).performLongClick();
        row(dashboard, 1).performClick();

        chooseStatus(dashboard, ON_HOLD);
        // Only the on-hold branch with a tagged event opens the tag dialog here, and this search
        // narrows it to one tag.
        pickTag(dashboard, "h c");
        sign(dashboard, "Sara Supervisor").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(dashboard.getString(R.string.msg_final_status_changed));
        // The list reloads after the change, so this waits until it holds its rows again before
        // reading them.
        AppTestSupport.waitFor(() -> rows(dashboard) == 15);
        assertEquals("18 of 18", text(dashboard, R.id.filtered_candidates_count));

        // The first three texts of a row are name, tag and status. The third row was not selected
        // and keeps its earlier status.
        assertEquals(Arrays.asList("Asha Rao", "Batch C", "On Hold"),
                AppTestSupport.texts(row(dashboard, 0)).subList(0, 3));
        assertEquals(Arrays.asList("Rahul Verma", "Batch C", "On Hold"),
                AppTestSupport.texts(row(dashboard, 1)).subList(0, 3));
        assertEquals("Not evaluated", AppTestSupport.texts(row(dashboard, 2)).get(2));
        // After success the selection is cleared, the spinner returns to the hint and the
        // signature fragment is gone.
        assertEquals("0 selected", text(dashboard, R.id.tv_selected_candidates));
        assertEquals(HINT, status(dashboard));
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("SIGNATURE_FRAGMENT_TAG"));
        // The signature reaches the server as the last round document, named "Signature" and
        // holding signature.jpeg.
        JSONObject documents = Flows.fetch(c -> ApiHandler.getCandidateDocuments(
                RuntimeEnvironment.getApplication(), 1001, 9002, null, c));
        JSONArray rounds = documents.getJSONArray("roundDocuments");
        JSONObject signature = rounds.getJSONObject(rounds.length() - 1);
        assertEquals("Signature", signature.getString("roundName"));
        assertTrue(signature.getJSONObject("documents").has("signature.jpeg"));
    }

    @Test
    public void statusBranchesSelectAllAndFailures() throws Exception {
        SupervisorDashboard dashboard = candidatesTab(logIn("sara@campus.test", "sara@123", 1001));
        chooseStatus(dashboard, SELECTED);
        // Choosing a status with nothing selected shows this alert and puts the spinner back on
        // the hint.
        assertEquals("Please select atleast 1 candidate & try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(HINT, status(dashboard));

        // Reject skips the tags; an empty signature is refused; cancelling resets the status
        row(dashboard, 1).performLongClick();
        chooseStatus(dashboard, REJECTED);
        AlertDialog signature = dialog(dashboard, "SIGNATURE_FRAGMENT_TAG");
        // Reject goes straight to the signature dialog, with no tag fragment.
        assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("TAG_LIST_FRAGMENT_TAG"));
        signature.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(dashboard.getString(R.string.signature_dialog_empty_signature), ShadowToast.getTextOfLatestToast());
        signature.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the cancel's reset of the spinner run before it is read.
        AppTestSupport.waitFor(() -> true);
        assertEquals(HINT, status(dashboard));

        // an event without tags skips them for Select as well
        SupervisorDashboard screening = candidatesTab(logIn("bina@campus.test", "bina@123", 1003));
        row(screening, 0).performLongClick();
        chooseStatus(screening, SELECTED);
        dialog(screening, "SIGNATURE_FRAGMENT_TAG");
        assertNull(screening.getSupportFragmentManager().findFragmentByTag("TAG_LIST_FRAGMENT_TAG"));

        // select-all sets every filtered candidate of a non-sequential process
        SupervisorDashboard walkIn = candidatesTab(logIn("sara@campus.test", "sara@123", 1002));
        // The select-all checkbox selects every filtered candidate, so all four rows get the
        // status and tag below.
        walkIn.findViewById(R.id.cb_select_all).performClick();
        chooseStatus(walkIn, SELECTED);
        pickTag(walkIn, "morn");
        sign(walkIn, "Sara Supervisor").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(walkIn.getString(R.string.msg_final_status_changed));
        AppTestSupport.waitFor(() -> rows(walkIn) == 4);
        for (int i = 0; i < 4; i++) {
            // In each row the texts at positions 1 and 2 are the tag and the status.
            assertEquals(Arrays.asList("Morning", "Selected"),
                    AppTestSupport.texts(row(walkIn, i)).subList(1, 3));
        }

        // a failed upload keeps the dialog for a retry; a failed save resets the status and selection
        row(walkIn, 0).performLongClick();
        chooseStatus(walkIn, REJECTED);
        signature = sign(walkIn, "Sara Supervisor");
        // With the server stopped the signature upload fails and the dialog stays open, so the
        // same reference is tapped again for the retry.
        AppTestSupport.stopServer();
        signature.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Upload Failed! Retry");
        StubServer server = AppTestSupport.startServer();
        // The new server needs a new login before the retry can be accepted.
        logIn("sara@campus.test", "sara@123", 1002);
        synchronized (server) { // the server answers only once the screen has settled
            signature.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling inside the lock runs the tap's main-thread work before the server may answer.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // wait until the upload's answer waits on the main thread: the save after it finds no server
        for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // Stopping the server now makes the save that follows the upload fail with the "Failure"
        // toast.
        AppTestSupport.stopServer();
        waitForToast("Failure");
        assertEquals(HINT, status(walkIn));
        assertEquals("0 selected", text(walkIn, R.id.tv_selected_candidates));
        // After the failed save, select-all still selects all four rows, so the list was kept.
        walkIn.findViewById(R.id.cb_select_all).performClick();
        assertEquals("4 selected", text(walkIn, R.id.tv_selected_candidates));
    }
}
