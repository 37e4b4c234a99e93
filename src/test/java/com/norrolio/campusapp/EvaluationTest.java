package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.texts;
import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.dialog.AvailableDocumentDialog;
import com.norrolio.campusapp.model.NameUrlPair;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.service.UploadDocumentService;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Issue 7: the evaluation screen opened from the interview screen's round card. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    private UploadDocumentService uploadService;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        logIn();
        uploadService = registerUploadService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void ratesCommentsAndSavesToTheInterviewCard() {
        InterviewActivity interview = interview(1001, "karan.shah@mail.test");
        EvaluationActivity evaluation = openRound(interview, 103);
        rate(evaluation, 5, 4, 3);
        assertTrue(texts(evaluation.findViewById(R.id.evaluation_total_marks_tv)).contains("Score: 12.0/15"));
        evaluatorView(evaluation, 0).findViewById(R.id.iv_eval_add_comment).performClick();
        AlertDialog comment = dialog(evaluation, "comment dialog");
        ((EditText) comment.findViewById(R.id.evaluation_comment_dialog_et)).setText("Knows the basics");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !comment.isShowing());
        evaluation.findViewById(R.id.evaluation_result_select_rb).performClick();
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();

        waitFor(evaluation::isFinishing);
        assertEquals("Candidate details saved", ShadowToast.getTextOfLatestToast());
        shadowOf(interview).receiveResult(evaluation.getIntent(), Activity.RESULT_OK, shadowOf(evaluation).getResultIntent());
        assertTrue(cardTexts(interview, 103).containsAll(Arrays.asList("Status: Selected", "Score: 12.0/15")));
        RoundScore saved = lookUp(event(1001), "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103);
        assertEquals(2, saved.getResultStatus());
        assertEquals(12f, saved.getTotalMarks(), 0);
        assertEquals("Knows the basics", saved.getEvaluations().get(0).getEvaluationFeedback());
    }

    /** Marks mandatory refuses a missing mark, a reject at the cut-off asks, nothing rated asks. */
    @Test
    public void saveRules() {
        EvaluationActivity evaluation = openRound(interview(1001, "karan.shah@mail.test"), 103);
        rate(evaluation, 3, 3, 0);
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();
        assertEquals("Evaluation is mandatory in this round. Please rate Karan before you submit.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        rate(evaluation, 3, 3, 2);
        evaluation.findViewById(R.id.evaluation_result_reject_rb).performClick();
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();
        AlertDialog cutOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(evaluation.getString(R.string.candidate_reject_cutoff_clear_message), shadowOf(cutOff).getMessage().toString());
        cutOff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals(1, lookUp(event(1001), "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103).getResultStatus());

        EvaluationActivity unrated = openRound(interview(1002, "isha.malhotra@mail.test"), 203);
        unrated.findViewById(R.id.evaluation_save_btn).performClick();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Isha has not been evaluated yet. Submit anyway?", shadowOf(none).getMessage().toString());
        none.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(unrated.isFinishing());
        assertNull(lookUp(event(1002), "isha.malhotra@mail.test").getRoundScoreWithProcessRoundId(203));
    }

    /** Event 1002 forbids editing feedback: once saved, the round opens read-only; 1001 allows it. */
    @Test
    public void evaluatedRoundOpensReadOnlyWhereTheEventForbidsEditing() {
        EvaluationActivity first = openRound(interview(1002, "isha.malhotra@mail.test"), 203);
        rate(first, 4, 3);
        first.findViewById(R.id.evaluation_result_hold_rb).performClick();
        first.findViewById(R.id.evaluation_save_btn).performClick();
        waitFor(first::isFinishing);

        EvaluationActivity evaluation = openRound(interview(1002, "isha.malhotra@mail.test"), 203);
        RatingBar ratingBar = evaluatorView(evaluation, 0).findViewById(R.id.evaluator_view_evaluation_rating_bar);
        assertTrue(ratingBar.isIndicator());
        assertEquals(4f, ratingBar.getRating(), 0);
        assertEquals(View.GONE, evaluatorView(evaluation, 0).findViewById(R.id.iv_eval_add_comment).getVisibility());
        assertFalse(evaluation.findViewById(R.id.evaluation_result_hold_rb).isEnabled());
        assertEquals(View.GONE, evaluation.findViewById(R.id.evaluation_save_btn).getVisibility());

        EvaluationActivity editable = openRound(interview(1001, "asha.rao@mail.test"), 103);
        assertEquals(View.VISIBLE, editable.findViewById(R.id.evaluation_save_btn).getVisibility());
    }

    /** J42 and J45 from the camera: the name dialog, the service, then the interview screen's documents. */
    @Test
    public void uploadsACameraCaptureUnderTheGivenName() throws Exception {
        InterviewActivity interview = interview(1001, "karan.shah@mail.test");
        EvaluationActivity evaluation = openRound(interview, 103);
        shadowOf(evaluation).clickMenuItem(R.id.action_upload_camera_image);
        Intent camera = shadowOf(evaluation).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = evaluation.getContentResolver().openOutputStream(output)) {
            out.write("captured image".getBytes());
        }
        shadowOf(evaluation).receiveResult(camera, Activity.RESULT_OK, null);

        AlertDialog name = dialog(evaluation, "document name dialog");
        EditText nameEt = name.findViewById(R.id.document_name_input_et);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a document name.", ShadowToast.getTextOfLatestToast());
        nameEt.setText("Signature");
        assertFalse(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        nameEt.setText("My CV (1)");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View progress = evaluation.findViewById(R.id.evaluation_upload_progress_container);
        assertEquals(View.VISIBLE, progress.getVisibility());
        runStartedUpload();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Document My_CV__1_ for Karan Shah uploaded successfully", ShadowToast.getTextOfLatestToast());

        shadowOf(interview).clickMenuItem(R.id.action_candidate_documents);
        ListView documents = dialog(interview, AvailableDocumentDialog.class.getSimpleName()).findViewById(R.id.dialog_available_document_lv);
        String url = null;
        for (int i = 0; i < documents.getAdapter().getCount(); i++) {
            Object item = documents.getAdapter().getItem(i);
            if (item instanceof NameUrlPair && ((NameUrlPair) item).getName().equals("My_CV__1_.jpg")) {
                url = ((NameUrlPair) item).getUrl();
            }
        }
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("captured image", new String(in.readAllBytes()));
        }
    }

    /** J45 from the gallery, and the two ways an upload fails: no connection, no server. */
    @Test
    public void uploadsAGalleryPickAndReportsFailures() throws Exception {
        EvaluationActivity evaluation = openRound(interview(1001, "karan.shah@mail.test"), 103);
        File picked = new File(Environment.getExternalStorageDirectory(), "IMG_0001.png");
        Files.write(picked.toPath(), "picked image".getBytes());
        pickFromGallery(evaluation, picked, "whiteboard");
        runStartedUpload();
        waitFor(() -> "Document whiteboard for Karan Shah uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lookUp(event(1001), "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103)
                .getDocuments().containsKey("whiteboard.png"));

        AppTestSupport.stopServer();
        Files.write(picked.toPath(), "picked image".getBytes());
        pickFromGallery(evaluation, picked, "later");
        runStartedUpload();
        waitFor(() -> "Document later for Karan Shah could not be uploaded please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, evaluation.findViewById(R.id.evaluation_upload_progress_container).getVisibility());

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        pickFromGallery(evaluation, picked, "offline");
        assertEquals("No internet connection. The document was not uploaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app()).getAllStartedServices().isEmpty());
    }

    private static void pickFromGallery(EvaluationActivity evaluation, File picked, String documentName) {
        shadowOf(evaluation).clickMenuItem(R.id.action_upload_gallery_image);
        shadowOf(evaluation).receiveResult(shadowOf(evaluation).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        AlertDialog name = dialog(evaluation, "document name dialog");
        ((EditText) name.findViewById(R.id.document_name_input_et)).setText(documentName);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the upload the screen started to the bound service, as the system would. */
    private void runStartedUpload() {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        uploadService.onStartCommand(started.get(started.size() - 1), 0, 1);
        shadowOf(app()).clearStartedServices();
    }

    static void rate(EvaluationActivity evaluation, int... marks) {
        for (int i = 0; i < marks.length; i++) {
            ((RatingBar) evaluatorView(evaluation, i).findViewById(R.id.evaluator_view_evaluation_rating_bar)).setRating(marks[i]);
        }
    }

    private static View evaluatorView(EvaluationActivity evaluation, int index) {
        return ((LinearLayout) evaluation.findViewById(R.id.evaluation_evaluator_container)).getChildAt(index);
    }

    /** The dialog of a framework DialogFragment, once shown (some attach handlers on show). */
    static AlertDialog dialog(Activity activity, String tag) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        waitFor(dialog::isShowing);
        return dialog;
    }

    private static List<String> cardTexts(InterviewActivity interview, int processRoundId) {
        ListView cards = interview.findViewById(R.id.interview_round_lv);
        return texts(cards.getAdapter().getView(cardPosition(cards, processRoundId), null, cards));
    }

    private static int cardPosition(ListView cards, int processRoundId) {
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            Object item = cards.getAdapter().getItem(i);
            if (item instanceof RoundScore && ((RoundScore) item).getProcessRoundId() == processRoundId) {
                return i;
            }
        }
        throw new AssertionError("no card for round " + processRoundId);
    }

    /** Taps the interview round's card and opens the evaluation screen it starts. */
    private static EvaluationActivity openRound(InterviewActivity interview, int processRoundId) {
        ListView cards = interview.findViewById(R.id.interview_round_lv);
        int position = cardPosition(cards, processRoundId);
        cards.performItemClick(null, position, position);
        return Robolectric.buildActivity(EvaluationActivity.class, shadowOf(interview).getNextStartedActivity()).setup().get();
    }

    /** Looks a candidate up on the interview scan screen, as the process screen opens it. */
    private static InterviewActivity interview(int eventId, String email) {
        Event event = event(eventId);
        Process process = process(event);
        Intent intent = new Intent(app(), ScanCandidateActivity.class)
                .putExtra(ScanCandidateActivity.EXTRA_PROCESS_TYPE, ScanCandidateActivity.PROCESS_TYPE_INTERVIEW)
                .putExtra(ScanCandidateActivity.EXTRA_EVENT, event)
                .putParcelableArrayListExtra(ScanCandidateActivity.EXTRA_ROUND_INFO_LIST, new ArrayList<Round>(process.getInterviewRoundList()))
                .putExtra(ScanCandidateActivity.EXTRA_CONTACT_PERSON, event.getContactPerson())
                .putExtra(ScanCandidateActivity.EXTRA_PROCESS, process);
        ScanCandidateActivity scan = scan(intent);
        ((EditText) scan.findViewById(R.id.scan_screen_search_candidate_et)).setText(email);
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(InterviewActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
    }

    static ScanCandidateActivity scan(Intent intent) {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ScanCandidateActivity.class, intent).setup().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores ivan as LoginActivity does after a real login. */
    static void logIn() {
        UserCredentialPersister.setUser(app(), User.parse(fetch(done -> ApiHandler.Login("ivan@campus.test", "ivan@123", "test", done))));
    }

    /** Registers the upload service for binding, or the evaluation screen's binder comes back null. */
    static UploadDocumentService registerUploadService() {
        UploadDocumentService service = Robolectric.setupService(UploadDocumentService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UploadDocumentService.class), service.onBind(null));
        return service;
    }

    static Event event(int eventId) {
        for (Event event : Event.parseResponse(fetch(done -> ApiHandler.getEventDetails(app(), "test", done)), null)) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        throw new AssertionError("no event " + eventId);
    }

    static Process process(Event event) {
        return Process.parseResponse(fetch(done -> ApiHandler.getProcessDetails(app(), event.getProcessId(), "test", done)));
    }

    static Candidate lookUp(Event event, String email) {
        return Candidate.parseResponse(fetch(done -> ApiHandler.getCandidateDetail(app(), email, event.getEventId(), 1, "test", done)));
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
}
