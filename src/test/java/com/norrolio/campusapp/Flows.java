package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.GdSelectionActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.LoginActivity;
import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.service.UploadDocumentService;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What several test classes do alike: reading through ApiHandler as the screens do, and the interviewer's way to a candidate. */
final class Flows {

    private Flows() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs one ApiHandler call and returns the data of its successful answer. */
    static JSONObject fetch(Consumer<RequestComplete> call) {
        ResponseObject[] answer = new ResponseObject[1];
        boolean[] succeeded = new boolean[1];
        call.accept(new RequestComplete() {
            @Override
            public void requestSuccess(ResponseObject responseObject) {
                succeeded[0] = true;
                answer[0] = responseObject;
            }

            @Override
            public void requestFailed(ResponseObject responseObject) {
                answer[0] = responseObject;
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].getMessage(), succeeded[0]);
        return (JSONObject) answer[0].getData();
    }

    /** Logs in through ApiHandler and stores the user as LoginActivity does. */
    static User logIn(String email, String password) {
        User user = User.parse(fetch(done -> ApiHandler.Login(email, password, null, done)));
        assertTrue(UserCredentialPersister.setUser(app(), user));
        return user;
    }

    /** Logs in and returns one of the user's events. */
    static Event logIn(String email, String password, int eventId) {
        logIn(email, password);
        return event(eventId);
    }

    /** One of the stored user's events, as the event board parses them. */
    static Event event(int eventId) {
        for (Event event : Event.parseResponse(fetch(done -> ApiHandler.getEventDetails(app(), null, done)), null)) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        throw new AssertionError("no event " + eventId);
    }

    static Candidate lookUp(int eventId, String email) {
        return Candidate.parseResponse(fetch(done -> ApiHandler.getCandidateDetail(app(), email, eventId, 1, null, done)));
    }

    static void goOffline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    /** The screen left for the login screen on a cleared task, as logging out does. */
    static void assertLoginStarted(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /** Waits for the progress dialog shown last to close. */
    static void awaitProgress() {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> progress == null || !progress.isShowing());
    }

    /** The event's process screen, as a tap on the event opens it, once its process has loaded. */
    static Activity processScreen(Event event) {
        Intent intent = new Intent(app(), ProcessSelectionActivity.class).putExtra("eventExtra", event);
        Activity screen = Robolectric.buildActivity(ProcessSelectionActivity.class, intent).setup().get();
        awaitProgress();
        return screen;
    }

    /** The scan screen the intent starts, with the camera allowed and the overlay measured. */
    static ScanCandidateActivity scan(Intent intent) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ScanCandidateActivity scan = Robolectric.buildActivity(ScanCandidateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return scan;
    }

    /** The scan screen the event's interview widget opens. */
    static ScanCandidateActivity interviewScan(Event event) {
        Activity process = processScreen(event);
        process.findViewById(R.id.process_selection_widget_interview).performClick();
        return scan(shadowOf(process).getNextStartedActivity());
    }

    /** The GD scan screen of the event's GD round at the index, opened through the round list. */
    static ScanCandidateActivity gdScan(Event event, int roundIndex) {
        Activity process = processScreen(event);
        process.findViewById(R.id.process_selection_widget_gd).performClick();
        Activity rounds = Robolectric.buildActivity(GdSelectionActivity.class, shadowOf(process).getNextStartedActivity())
                .setup().get();
        ListView listView = rounds.findViewById(R.id.activity_gd_selection_lv);
        shadowOf(listView).populateItems();
        shadowOf(listView).performItemClick(roundIndex);
        return scan(shadowOf(rounds).getNextStartedActivity());
    }

    /** Types the entry, taps the add icon (shown while it looks like an email or mobile) and waits for the lookup. */
    static void add(Activity scan, String value) {
        ((EditText) scan.findViewById(R.id.scan_screen_search_candidate_et)).setText(value);
        View add = scan.findViewById(R.id.scan_screen_add_candidate_actv_iv);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        awaitProgress();
    }

    /** Looks the candidate up with the proceed button and answers the intent it starts. */
    static Intent lookUpOnScan(Activity scan, String email) {
        ((EditText) scan.findViewById(R.id.scan_screen_search_candidate_et)).setText(email);
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        return shadowOf(scan).getNextStartedActivity();
    }

    /** As the stored interviewer: the event's interview scan screen, then the candidate's interview screen. */
    static InterviewActivity interview(int eventId, String email) {
        return Robolectric.buildActivity(InterviewActivity.class, lookUpOnScan(interviewScan(event(eventId)), email)).setup().get();
    }

    /** The position of the round's card on the interview screen. */
    static int card(Activity interview, int processRoundId) {
        ListView cards = interview.findViewById(R.id.interview_round_lv);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            Object item = cards.getAdapter().getItem(i);
            if (item instanceof RoundScore && ((RoundScore) item).getProcessRoundId() == processRoundId) {
                return i;
            }
        }
        throw new AssertionError("no card of round " + processRoundId);
    }

    /** Registers the upload service for binding, or the evaluation screen's binder comes back null. */
    static UploadDocumentService registerUploadService() {
        UploadDocumentService service = Robolectric.setupService(UploadDocumentService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UploadDocumentService.class), service.onBind(null));
        return service;
    }

    static void rate(EvaluationActivity evaluation, int... marks) {
        for (int i = 0; i < marks.length; i++) {
            ((RatingBar) ((LinearLayout) evaluation.findViewById(R.id.evaluation_evaluator_container)).getChildAt(i)
                    .findViewById(R.id.evaluator_view_evaluation_rating_bar)).setRating(marks[i]);
        }
    }

    /** The dialog of a framework DialogFragment, once shown (some attach handlers on show). */
    static AlertDialog dialog(Activity activity, String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        waitFor(dialog::isShowing);
        return dialog;
    }

    /** Opens the interview screen's documents action and answers the list of AvailableDocumentDialog. */
    static ListView documents(Activity interview) {
        shadowOf(interview).clickMenuItem(R.id.action_candidate_documents);
        return dialog(interview, "AvailableDocumentDialog").findViewById(R.id.dialog_available_document_lv);
    }

    static List<Integer> roundIds(List<Round> rounds) {
        List<Integer> ids = new ArrayList<>();
        for (Round round : rounds) {
            ids.add(round.getProcessRoundId());
        }
        return ids;
    }

    /** The text views of the snackbars in the activity's window. */
    static List<TextView> snacks(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collectSnacks(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectSnacks(View view, List<TextView> found) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnacks(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The text of the snackbar shown last, once delayed work has run, or null. */
    static String snack(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<TextView> found = snacks(activity);
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }
}
