/*
 * Follows an interviewer's event from the process selection screen through the GD round list, the
 * scan screen and on to the interview or group discussion screen. Each test starts from a login
 * made in setUp and opens screens through Flows helpers, then follows the intents each screen
 * starts, asserting the extras handed over. The scan screen is fed real QR codes as synthetic
 * camera frames, or typed entries, and its snackbars and alert dialogs show the rules for adding
 * candidates, group size, removal, camera permission and leaving. Some steps idle the main looper
 * so delayed work such as dialog commits and snackbar animations runs before the checks.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static com.norrolio.campusapp.Flows.add;
import static com.norrolio.campusapp.Flows.awaitProgress;
import static com.norrolio.campusapp.Flows.event;
import static com.norrolio.campusapp.Flows.gdScan;
import static com.norrolio.campusapp.Flows.interviewScan;
import static com.norrolio.campusapp.Flows.processScreen;
import static com.norrolio.campusapp.Flows.roundIds;
import static com.norrolio.campusapp.Flows.snack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrolio.campusapp.activity.GdSelectionActivity;
import com.norrolio.campusapp.activity.GroupDiscussionActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;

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

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** An interviewer's event, from process selection through the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAndScanTest {

    /**
     * Used for the package name and for granting the camera permission.
     */
    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Every test starts with this account logged in.
        Flows.logIn("ivan@campus.test", "ivan@123");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void processShowsItsWidgets() {
        // An event whose process has GD and interview rounds shows both widgets.
        Activity engineering = processScreen(event(1001));
        assertEquals(View.VISIBLE, engineering.findViewById(R.id.process_selection_widget_gd).getVisibility());
        assertEquals(View.VISIBLE, engineering.findViewById(R.id.process_selection_widget_interview).getVisibility());
        // A process with only GD rounds hides the interview widget but does not count as empty.
        Activity screening = processScreen(event(1003));
        assertEquals(View.VISIBLE, screening.findViewById(R.id.process_selection_widget_gd).getVisibility());
        assertEquals(View.GONE, screening.findViewById(R.id.process_selection_widget_interview).getVisibility());
        assertEquals(View.GONE, screening.findViewById(R.id.process_selection_emptyView).getVisibility());
    }

    @Test
    public void unknownProcessEmptyProcessAndNoConnection() {
        Event event = event(1003);
        // Pointing the event at an unknown process id makes the server reply that no process
        // exists.
        event.setProcessId(99);
        Activity unknown = processScreen(event);
        assertEquals("No process found with this id", snack(unknown));
        assertEquals(View.GONE, unknown.findViewById(R.id.process_selection_widget_gd).getVisibility());
        // An unknown process shows the snack only, not the empty view.
        assertEquals(View.GONE, unknown.findViewById(R.id.process_selection_emptyView).getVisibility());

        // process 9 has only an online test round: neither a GD nor an interview round
        event.setProcessId(9);
        // A process with neither GD nor interview rounds shows the empty view and hides both
        // widgets.
        Activity empty = processScreen(event);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.process_selection_emptyView).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.process_selection_widget_gd).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.process_selection_widget_interview).getVisibility());

        // Offline, the process cannot be loaded and no widget is shown.
        Flows.goOffline();
        Activity offline = processScreen(event(1001));
        assertEquals("No internet connection.", snack(offline));
        assertEquals(View.GONE, offline.findViewById(R.id.process_selection_widget_gd).getVisibility());
    }

    @Test
    public void callTheContactPerson() {
        Activity process = processScreen(event(1001));
        Toolbar toolbar = process.findViewById(R.id.toolbar);
        // The toolbar menu item opens the call dialog; performIdentifierAction answers true when
        // the item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_call_contact_person, 0));
        // The dialog fragment is committed through the main looper, so it is idled first.
        idle();
        DialogFragment call = (DialogFragment) process.getFragmentManager().findFragmentByTag("CallDialog");
        Dialog dialog = call.getDialog();
        assertEquals("Ravi Kumar", ((TextView) dialog.findViewById(R.id.contact_person_name_tv)).getText().toString());
        assertEquals("9845012345", ((TextView) dialog.findViewById(R.id.contact_person_number_tv)).getText().toString());
        // The call button starts a dial intent with the contact's number as a tel: URI.
        dialog.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(process).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845012345", dial.getDataString());
    }

    @Test
    public void gdWidgetOpensRoundListOrScanScreen() {
        Activity engineering = processScreen(event(1001));
        // With several GD rounds the widget opens the round list instead of the scan screen.
        engineering.findViewById(R.id.process_selection_widget_gd).performClick();
        Intent list = shadowOf(engineering).getNextStartedActivity();
        assertEquals(GdSelectionActivity.class.getName(), list.getComponent().getClassName());
        Activity rounds = Robolectric.buildActivity(GdSelectionActivity.class, list).setup().get();
        ListView listView = rounds.findViewById(R.id.activity_gd_selection_lv);
        // populateItems makes the list view create its rows so their texts can be read.
        shadowOf(listView).populateItems();
        // Each round shows its name and its planned group size, giving two texts per round.
        assertEquals(Arrays.asList("GD Round 1", "Candidates per group:8", "GD Round 2", "Candidates per group:6"),
                AppTestSupport.texts(listView));
        // Item 1 is the second round, hence round id 102 in the scan intent.
        shadowOf(listView).performItemClick(1);
        Intent scan = shadowOf(rounds).getNextStartedActivity();
        assertEquals(ScanCandidateActivity.class.getName(), scan.getComponent().getClassName());
        // Process type 4 is what the scan screen receives for a GD round.
        assertEquals(4, scan.getIntExtra("processTypeExtra", 0));
        assertEquals(102, ((Round) scan.getParcelableExtra("roundInfoExtra")).getProcessRoundId());
        assertEquals(1001, ((Event) scan.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(1, ((Process) scan.getParcelableExtra("processExtra")).getProcessId());

        Activity screening = processScreen(event(1003));
        // With a single GD round the widget skips the list and opens the scan screen for that
        // round.
        screening.findViewById(R.id.process_selection_widget_gd).performClick();
        Intent direct = shadowOf(screening).getNextStartedActivity();
        assertEquals(ScanCandidateActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(4, direct.getIntExtra("processTypeExtra", 0));
        assertEquals(301, ((Round) direct.getParcelableExtra("roundInfoExtra")).getProcessRoundId());
    }

    @Test
    public void cameraPermissionAndQrRead() throws Exception {
        Activity process = processScreen(event(1001));
        process.findViewById(R.id.process_selection_widget_interview).performClick();
        ActivityController<ScanCandidateActivity> controller =
                Robolectric.buildActivity(ScanCandidateActivity.class, shadowOf(process).getNextStartedActivity()).setup();
        ScanCandidateActivity scan = controller.get();
        // The permission request code, passed back unchanged in the result below.
        assertEquals(273, shadowOf(scan).getLastRequestedPermission().requestCode);
        scan.onRequestPermissionsResult(273, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied camera shows the denied view in place of the reader.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.camera_access_denied_view_container).getVisibility());
        // without the camera a typed entry is still looked up
        search(scan).setText("nobody@mail.test");
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        awaitProgress();
        assertEquals("No candidate found with this email or mobile", snack(scan));
        // The settings button opens this app's details page in the system settings.
        scan.findViewById(R.id.camera_access_denied_open_setting_btn).performClick();
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // the user allows the camera in the settings and comes back
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Cycling the activity through pause, stop, restart and resume reruns the lifecycle
        // callbacks after the grant in settings.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.GONE, scan.findViewById(R.id.camera_access_denied_view_container).getVisibility());
        // Frames are handed straight to the reader's preview callback, with no camera involved.
        QRCodeReaderView reader = reader(scan);
        // A JSON payload whose userName is an email fills the search field and shows a toast.
        reader.onPreviewFrame(qrFrame("{\"userName\": \"kavya.reddy@mail.test\"}"), null);
        assertEquals("kavya.reddy@mail.test", search(scan).getText().toString());
        assertEquals("QR code scanned.", ShadowToast.getTextOfLatestToast());
        // The field is cleared so the next two frames can be seen to leave it empty.
        search(scan).setText("");
        // Plain text and a userName that is not an email are both ignored.
        reader.onPreviewFrame(qrFrame("Visitor pass 42"), null);
        reader.onPreviewFrame(qrFrame("{\"userName\": \"not an email\"}"), null);
        assertEquals("", search(scan).getText().toString());
    }

    @Test
    public void interviewWidgetThenProceedOpensTheInterview() {
        Activity process = processScreen(event(1001));
        process.findViewById(R.id.process_selection_widget_interview).performClick();
        Intent intent = shadowOf(process).getNextStartedActivity();
        // Process type 3 marks the interview, and the feedback form id travels along with it.
        assertEquals(3, intent.getIntExtra("processTypeExtra", 0));
        assertEquals("F1", intent.getStringExtra("EXRA_FEEDBACK_FORM_ID"));
        ScanCandidateActivity scan = Flows.scan(intent);
        assertEquals("Scan a candidate for interview", ((Toolbar) scan.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Start interview", ((Button) scan.findViewById(R.id.scan_screen_proceed_btn)).getText().toString());
        // Interview mode looks up one candidate, so the add icon stays hidden.
        assertEquals(View.GONE, scan.findViewById(R.id.scan_screen_add_candidate_actv_iv).getVisibility());

        search(scan).setText("karan.shah@mail.test");
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        // The candidate lookup finishes asynchronously, so the test waits for the interview to
        // start.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent interview = shadowOf(scan).getNextStartedActivity();
        assertEquals(InterviewActivity.class.getName(), interview.getComponent().getClassName());
        Candidate candidate = interview.getParcelableExtra("candidateExtra");
        // Four round scores cover the GD and interview rounds, while only the interview rounds
        // (103, 104) are handed over as rounds.
        assertEquals(9004, candidate.getCandidatePublicId());
        // the GD rounds and the interview rounds, all as not yet evaluated
        assertEquals(4, candidate.getRoundScores().size());
        assertEquals(Arrays.asList(103, 104), roundIds(interview.<Round>getParcelableArrayListExtra("roundInfoExtra")));
        assertEquals(1001, ((Event) interview.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(1, ((Process) interview.getParcelableExtra("processExtra")).getProcessId());
        assertEquals("Ravi Kumar", ((ContactPerson) interview.getParcelableExtra("contactPersonExtra")).getName());
        assertEquals("F1", ((FeedbackFormData) interview.getParcelableExtra("EXTRA_FEEDBACK_FORM_DATA")).getFeedbackFormId());
        // The scan screen finishes once the interview has started.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void invalidEntryUnknownCandidateThenMobile() throws Exception {
        ScanCandidateActivity scan = interviewScan(event(1001));
        // Five digits fail the format check in the app, so no lookup runs and no progress is
        // awaited.
        search(scan).setText("12345");
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        assertEquals("Please enter a valid email or mobile number.", snack(scan));

        search(scan).setText("nobody@mail.test");
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        // Waits for the server lookup to end before reading its snack.
        awaitProgress();
        assertEquals("No candidate found with this email or mobile", snack(scan));
        // A failed lookup clears the entry.
        assertEquals("", search(scan).getText().toString());
        // scanning resumes
        reader(scan).onPreviewFrame(qrFrame("{\"userName\": \"asha.rao@mail.test\"}"), null);
        assertEquals("asha.rao@mail.test", search(scan).getText().toString());

        // A mobile number is looked up like an email.
        search(scan).setText("8876500004");
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Candidate candidate = shadowOf(scan).getNextStartedActivity().getParcelableExtra("candidateExtra");
        assertEquals("Karan", candidate.getFirstName());
    }

    @Test
    public void gdAddRules() {
        // Index 0 is the first GD round of the event, planned for 8 candidates.
        ScanCandidateActivity first = gdScan(event(1001), 0);
        add(first, "karan.shah@mail.test");
        assertEquals(1, count(first));
        // Adding the same candidate twice is refused with a snack and the count stays 1.
        add(first, "karan.shah@mail.test");
        assertEquals("This candidate is already in the list.", snack(first));
        // A mobile number adds a second, different candidate.
        add(first, "9876500011");
        assertEquals(2, count(first));
        // A candidate already scored in this round is refused.
        add(first, "asha.rao@mail.test");
        assertEquals("This candidate has already been evaluated in this round.", snack(first));
        // Six more additions bring the list to the planned 8.
        for (String email : new String[]{"meera.iyer", "vikram.singh", "aditya.joshi", "neha.gupta", "siddharth.rao", "pooja.pillai"}) {
            add(first, email + "@mail.test");
        }
        assertEquals(8, count(first));
        // A ninth entry asks for confirmation before going past the planned size; accepting adds
        // the candidate.
        search(first).setText("manish.yadav@mail.test");
        tapAdd(first);
        AlertDialog exceed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This group discussion is planned for 8 candidates.", shadowOf(exceed).getMessage().toString());
        click(exceed, DialogInterface.BUTTON_POSITIVE);
        awaitProgress();
        assertEquals(9, count(first));
        // Proceeding asks to confirm the start with the current count.
        first.findViewById(R.id.scan_screen_proceed_btn).performClick();
        assertEquals("Start the group discussion with 9 candidates?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the second round of a sequential process needs the first
        ScanCandidateActivity second = gdScan(event(1001), 1);
        // Each refusal in a sequential process is shown as a dialog naming the candidate and the
        // earlier round.
        add(second, "rahul.verma@mail.test");
        assertEquals("Rahul Verma has already been rejected for (GD Round 1).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        add(second, "karan.shah@mail.test");
        assertEquals("Please evaluate Karan Shah for the previous round (GD Round 1) first.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A candidate who passed the earlier round is added.
        add(second, "divya.menon@mail.test");
        assertEquals(1, count(second));

        // not so when the process is not sequential: Nitin was rejected in 201
        ScanCandidateActivity unordered = gdScan(event(1002), 1);
        add(unordered, "nitin.jain@mail.test");
        assertEquals(1, count(unordered));
    }

    @Test
    public void removeACandidate() {
        ScanCandidateActivity scan = gdScan(event(1001), 0);
        add(scan, "karan.shah@mail.test");
        add(scan, "kavya.reddy@mail.test");
        ListView list = scan.findViewById(R.id.scan_screen_candidate_lv);
        shadowOf(list).populateItems();
        // Tapping the delete icon on the first row asks before removing that candidate.
        list.getChildAt(0).findViewById(R.id.scan_screen_candidate_list_item_delete_iv).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Karan Shah from the list?", shadowOf(remove).getMessage().toString());
        click(remove, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(scan));
        // After removal the remaining candidate moves up to position 0.
        assertEquals("Kavya", ((Candidate) list.getAdapter().getItem(0)).getFirstName());
    }

    @Test
    public void startTheGdWithTwoScannedCandidates() throws Exception {
        ScanCandidateActivity scan = gdScan(event(1001), 0);
        // An empty list cannot start the GD.
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        assertEquals("Add at least one candidate first.", snack(scan));
        for (String email : new String[]{"karan.shah@mail.test", "kavya.reddy@mail.test"}) {
            // Each scan fills the entry; the add icon then adds it and the lookup is awaited.
            reader(scan).onPreviewFrame(qrFrame("{\"userName\": \"" + email + "\"}"), null);
            tapAdd(scan);
            awaitProgress();
        }
        // Two of the planned 8 asks for confirmation; accepting starts the group discussion.
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        AlertDialog fewer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This group discussion is planned for 8 candidates.", shadowOf(fewer).getMessage().toString());
        click(fewer, DialogInterface.BUTTON_POSITIVE);
        Intent gd = shadowOf(scan).getNextStartedActivity();
        assertEquals(GroupDiscussionActivity.class.getName(), gd.getComponent().getClassName());
        List<Candidate> candidates = gd.getParcelableArrayListExtra("candidateListExtra");
        assertEquals(Arrays.asList("Karan", "Kavya"), Arrays.asList(candidates.get(0).getFirstName(), candidates.get(1).getFirstName()));
        // Round 101 is the first GD round selected by index 0.
        assertEquals(101, ((Round) gd.getParcelableExtra("roundInfoExtra")).getProcessRoundId());
        assertEquals(1001, ((Event) gd.getParcelableExtra("eventExtra")).getEventId());
        // Here the process travels under EXTRA_PROCESS, not processExtra as in the scan intents.
        assertEquals(1, ((Process) gd.getParcelableExtra("EXTRA_PROCESS")).getProcessId());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void leavingTheGdListAsksFirst() {
        ScanCandidateActivity scan = gdScan(event(1001), 0);
        add(scan, "karan.shah@mail.test");
        // With candidates in the list, back asks before discarding them.
        scan.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The candidates you added will be removed from this group discussion.",
                shadowOf(discard).getMessage().toString());
        // The negative button keeps the screen and its list.
        click(discard, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(scan.isFinishing());
        scan.onBackPressed();
        // Confirming on a second back press finishes the screen.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
    }

    // ---- helpers

    private static EditText search(Activity scan) {
        // The entry field shared by typing and by QR scans.
        return scan.findViewById(R.id.scan_screen_search_candidate_et);
    }

    /** Taps the add icon, which shows while the entry looks like an email or a mobile number. */
    private static void tapAdd(Activity scan) {
        // Fails the test if the icon is hidden, that is, if the entry does not look like an email
        // or mobile number.
        View add = scan.findViewById(R.id.scan_screen_add_candidate_actv_iv);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
    }

    private static int count(Activity scan) {
        // Counts through the adapter, so rows need not be laid out.
        return ((ListView) scan.findViewById(R.id.scan_screen_candidate_lv)).getAdapter().getCount();
    }

    private static QRCodeReaderView reader(Activity scan) {
        // The reader view is added as the first child of the camera container.
        return (QRCodeReaderView) ((ViewGroup) scan.findViewById(R.id.scan_screen_camera_container)).getChildAt(0);
    }

    /** An NV21 frame of the shadow camera's preview size (640x480) showing a QR code of the text. */
    private static byte[] qrFrame(String text) throws Exception {
        // The code is encoded at the full frame size, so each matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 stores 640*480 luma bytes followed by half as many interleaved chroma bytes, 460800
        // in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, leaving the frame grey-scale; the luma bytes are overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Dark modules become luma 0 and light ones 255; pixel (10, 2) lands at index
                // 2*640+10 = 1290.
                frame[y * 640 + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static void click(AlertDialog dialog, int button) {
        // Idles after the click so what the button starts, such as dismissal or a new dialog, has
        // run.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Lets delayed work run (the overlay's measuring, snackbar animations). */
    private static void idle() {
        // 500 ms of looper time is enough for the delayed work these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
