/*
 * Drives the evaluation screen under Robolectric against a local test server that is started
 * before each test and stopped after it. Each test opens an interview screen for an event and a
 * candidate, taps a round card and builds the evaluation activity from the intent that tap
 * started, then acts through its views, dialogs and menu items. Saved results are checked on
 * screen, through toasts and through the interview card once the result is fed back, and on the
 * server through lookUp. The shadow application only records started services, so runStartedUpload
 * hands the latest upload intent to the service registered in setUp.
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.texts;
import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static com.norrolio.campusapp.Flows.card;
import static com.norrolio.campusapp.Flows.dialog;
import static com.norrolio.campusapp.Flows.interview;
import static com.norrolio.campusapp.Flows.lookUp;
import static com.norrolio.campusapp.Flows.rate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.model.NameUrlPair;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.service.UploadDocumentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The evaluation screen opened from the interview screen's round card. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /**
     * The service registered for each test; uploads the screen starts run on it only when
     * runStartedUpload calls it, so each test decides when an upload is answered.
     */
    private UploadDocumentService uploadService;

    @Before
    public void setUp() {
        // tearDown stops the server again after every test, and
        // uploadsAGalleryPickAndReportsFailures also stops it partway through to make an upload
        // fail.
        AppTestSupport.startServer();
        Flows.logIn("ivan@campus.test", "ivan@123");
        uploadService = Flows.registerUploadService();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void ratesCommentsAndSavesToTheInterviewCard() {
        InterviewActivity interview = interview(1001, "karan.shah@mail.test");
        EvaluationActivity evaluation = openRound(interview, 103);
        // The marks 5, 4 and 3 sum to 12, and the asserted "/15" matches three bars of five stars
        // each.
        rate(evaluation, 5, 4, 3);
        assertTrue(texts(evaluation.findViewById(R.id.evaluation_total_marks_tv)).contains("Score: 12.0/15"));
        // Opens the comment dialog of the first evaluator row; the text typed there is later read
        // back from the server as the first evaluation's feedback.
        evaluatorView(evaluation, 0).findViewById(R.id.iv_eval_add_comment).performClick();
        AlertDialog comment = dialog(evaluation, "comment dialog");
        ((EditText) comment.findViewById(R.id.evaluation_comment_dialog_et)).setText("Knows the basics");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so the comment is applied before the result is chosen and
        // saved.
        waitFor(() -> !comment.isShowing());
        evaluation.findViewById(R.id.evaluation_result_select_rb).performClick();
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();

        waitFor(evaluation::isFinishing);
        assertEquals("Candidate details saved", ShadowToast.getTextOfLatestToast());
        // The result is not delivered back automatically, so the evaluation's result intent is
        // passed to the interview screen by hand to refresh its round card.
        shadowOf(interview).receiveResult(evaluation.getIntent(), Activity.RESULT_OK, shadowOf(evaluation).getResultIntent());
        assertTrue(cardTexts(interview, 103).containsAll(Arrays.asList("Status: Selected", "Score: 12.0/15")));
        RoundScore saved = lookUp(1001, "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103);
        // Selected is stored as result status 2; saveRules shows that a reject is stored as 1.
        assertEquals(2, saved.getResultStatus());
        assertEquals(12f, saved.getTotalMarks(), 0);
        assertEquals("Knows the basics", saved.getEvaluations().get(0).getEvaluationFeedback());
    }

    /** Marks mandatory refuses a missing mark, a reject at the cut-off asks, nothing rated asks. */
    @Test
    public void saveRules() {
        EvaluationActivity evaluation = openRound(interview(1001, "karan.shah@mail.test"), 103);
        // A zero on the third bar counts as a missing mark, and round 103 makes marks mandatory,
        // so the save is refused with an alert.
        rate(evaluation, 3, 3, 0);
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();
        assertEquals("Evaluation is mandatory in this round. Please rate Karan before you submit.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the refusal keeps the screen open so the ratings can be corrected in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The marks 3, 3 and 2 give a total of 8; a reject at this total raises the cut-off
        // confirmation, and confirming it still saves the reject as status 1.
        rate(evaluation, 3, 3, 2);
        evaluation.findViewById(R.id.evaluation_result_reject_rb).performClick();
        evaluation.findViewById(R.id.evaluation_save_btn).performClick();
        AlertDialog cutOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(evaluation.getString(R.string.candidate_reject_cutoff_clear_message), shadowOf(cutOff).getMessage().toString());
        cutOff.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals(1, lookUp(1001, "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103).getResultStatus());

        // A candidate in another event with no marks at all: the save asks for confirmation
        // instead of refusing outright.
        EvaluationActivity unrated = openRound(interview(1002, "isha.malhotra@mail.test"), 203);
        unrated.findViewById(R.id.evaluation_save_btn).performClick();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Isha has not been evaluated yet. Submit anyway?", shadowOf(none).getMessage().toString());
        // Declining keeps the screen open and stores nothing, so the round score for 203 stays
        // null on the server.
        none.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(unrated.isFinishing());
        assertNull(lookUp(1002, "isha.malhotra@mail.test").getRoundScoreWithProcessRoundId(203));
    }

    /** Event 1002 forbids editing feedback: once saved, the round opens read-only; 1001 allows it. */
    @Test
    public void evaluatedRoundOpensReadOnlyWhereTheEventForbidsEditing() {
        EvaluationActivity first = openRound(interview(1002, "isha.malhotra@mail.test"), 203);
        // Only two marks are given, so round 203 has two rating bars; the first one is later
        // expected to read back as 4.
        rate(first, 4, 3);
        first.findViewById(R.id.evaluation_result_hold_rb).performClick();
        first.findViewById(R.id.evaluation_save_btn).performClick();
        waitFor(first::isFinishing);

        // After the save, reopening the same round in this event shows everything locked: the bar
        // becomes an indicator, the comment icon and save button are hidden, and the result
        // buttons are disabled.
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

    /** A camera photo: the name dialog, the service, then the interview screen's documents. */
    @Test
    public void uploadsACameraCaptureUnderTheGivenName() throws Exception {
        InterviewActivity interview = interview(1001, "karan.shah@mail.test");
        EvaluationActivity evaluation = openRound(interview, 103);
        // The camera item starts a capture intent that carries an output Uri; the test writes into
        // that Uri the bytes a camera would produce.
        shadowOf(evaluation).clickMenuItem(R.id.action_upload_camera_image);
        Intent camera = shadowOf(evaluation).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = evaluation.getContentResolver().openOutputStream(output)) {
            out.write("captured image".getBytes());
        }
        // A null result intent is enough, because the screen reads the image from the output Uri
        // it supplied.
        shadowOf(evaluation).receiveResult(camera, Activity.RESULT_OK, null);

        AlertDialog name = dialog(evaluation, "document name dialog");
        EditText nameEt = name.findViewById(R.id.document_name_input_et);
        // An empty name is refused with a toast and the dialog stays open.
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a document name.", ShadowToast.getTextOfLatestToast());
        nameEt.setText("Signature");
        // The name "Signature" leaves the confirm button disabled, so that name cannot be
        // submitted.
        assertFalse(name.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The space and both brackets each become an underscore, so "My CV (1)" turns into
        // "My_CV__1_", and the stored file gets ".jpg" from the camera capture.
        nameEt.setText("My CV (1)");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View progress = evaluation.findViewById(R.id.evaluation_upload_progress_container);
        // The progress panel stays visible until the service answers the upload.
        assertEquals(View.VISIBLE, progress.getVisibility());
        runStartedUpload();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Document My_CV__1_ for Karan Shah uploaded successfully", ShadowToast.getTextOfLatestToast());

        ListView documents = Flows.documents(interview);
        String url = null;
        // Finds the captured document among the interview screen's documents by its stored name,
        // then opens its URL to confirm the server holds the captured bytes.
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

    /** A gallery pick, and the two ways an upload fails: no connection, no server. */
    @Test
    public void uploadsAGalleryPickAndReportsFailures() throws Exception {
        EvaluationActivity evaluation = openRound(interview(1001, "karan.shah@mail.test"), 103);
        // A real file in external storage, first picked through a plain file Uri.
        File picked = new File(Environment.getExternalStorageDirectory(), "IMG_0001.png");
        Files.write(picked.toPath(), "picked image".getBytes());
        pickFromGallery(evaluation, Uri.fromFile(picked), "whiteboard");
        runStartedUpload();
        waitFor(() -> "Document whiteboard for Karan Shah uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lookUp(1001, "karan.shah@mail.test").getRoundScoreWithProcessRoundId(103)
                .getDocuments().containsKey("whiteboard.png"));
        // the user's own file stays, and the service stops once its upload is answered
        assertEquals("picked image", new String(Files.readAllBytes(picked.toPath())));
        assertTrue(shadowOf(uploadService).isStoppedBySelf());

        // a pick from Downloads whose id is its path
        pickFromGallery(evaluation, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents",
                "raw:" + picked), "notes");
        // Each pick starts a new upload, and runStartedUpload always runs the latest one.
        runStartedUpload();
        waitFor(() -> "Document notes for Karan Shah uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        // a media document that is neither image, video nor audio, from the store's files table
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "scan.png");
        Uri stored = Flows.app().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        try (OutputStream out = Flows.app().getContentResolver().openOutputStream(stored)) {
            out.write("scanned".getBytes());
        }
        // A media-documents Uri is built from the id of the row just inserted, so the screen
        // resolves the file through the store's files table.
        pickFromGallery(evaluation, DocumentsContract.buildDocumentUri("com.android.providers.media.documents",
                "document:" + ContentUris.parseId(stored)), "scan");
        runStartedUpload();
        waitFor(() -> "Document scan for Karan Shah uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        // With the server down, the next upload fails: the failure toast appears and the progress
        // panel is hidden again.
        AppTestSupport.stopServer();
        Files.write(picked.toPath(), "picked image".getBytes());
        pickFromGallery(evaluation, Uri.fromFile(picked), "later");
        runStartedUpload();
        waitFor(() -> "Document later for Karan Shah could not be uploaded please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, evaluation.findViewById(R.id.evaluation_upload_progress_container).getVisibility());

        // When offline, the pick is refused before any upload starts, so the service record stays
        // empty after the clear done by the previous runStartedUpload.
        Flows.goOffline();
        pickFromGallery(evaluation, Uri.fromFile(picked), "offline");
        assertEquals("No internet connection. The document was not uploaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(Flows.app()).getAllStartedServices().isEmpty());
    }

    /**
     * Picks through the gallery item, returns the given Uri as the picker's result, then types the
     * document name and confirms it. The upload itself is not run here; callers follow with
     * runStartedUpload.
     */
    private static void pickFromGallery(EvaluationActivity evaluation, Uri picked, String documentName) {
        shadowOf(evaluation).clickMenuItem(R.id.action_upload_gallery_image);
        shadowOf(evaluation).receiveResult(shadowOf(evaluation).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        AlertDialog name = dialog(evaluation, "document name dialog");
        ((EditText) name.findViewById(R.id.document_name_input_et)).setText(documentName);
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the upload the screen started to the bound service, as the system would. */
    private void runStartedUpload() {
        List<Intent> started = shadowOf(Flows.app()).getAllStartedServices();
        // Runs the newest started intent with start id 1, then clears the record so that the next
        // call, and the offline check, see only what was started afterwards.
        uploadService.onStartCommand(started.get(started.size() - 1), 0, 1);
        shadowOf(Flows.app()).clearStartedServices();
    }

    private static View evaluatorView(EvaluationActivity evaluation, int index) {
        // Evaluator rows are the container's children in order, so index 0 is the first evaluator.
        return ((LinearLayout) evaluation.findViewById(R.id.evaluation_evaluator_container)).getChildAt(index);
    }

    private static List<String> cardTexts(InterviewActivity interview, int processRoundId) {
        ListView cards = interview.findViewById(R.id.interview_round_lv);
        // Builds the card's view fresh from the adapter at the card's position, so the texts
        // reflect the adapter's current data.
        return texts(cards.getAdapter().getView(card(interview, processRoundId), null, cards));
    }

    /** Taps the interview round's card and opens the evaluation screen it starts. */
    private static EvaluationActivity openRound(InterviewActivity interview, int processRoundId) {
        int position = card(interview, processRoundId);
        ((ListView) interview.findViewById(R.id.interview_round_lv)).performItemClick(null, position, position);
        // setup() takes the built activity through create, start and resume before it is returned,
        // so its views are ready to use.
        return Robolectric.buildActivity(EvaluationActivity.class, shadowOf(interview).getNextStartedActivity()).setup().get();
    }
}
