/*
 * Exercises InterviewActivity as Flows.interview opens it for one candidate of an event. It covers
 * the header and round cards, the FeedbackFormFactory form saved to the server, the evaluation
 * intent, and downloads into external storage from the documents dialog and the registration form.
 * It also covers the back and "another candidate" prompts and what another interviewer's scores
 * show to each role. Native graphics mode lets downloaded images decode into real bitmaps whose
 * size can be checked. Cards and rows are compared as the texts of each freshly built row view
 * joined by "|".
 */
package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static com.norrolio.campusapp.Flows.documents;
import static com.norrolio.campusapp.Flows.interview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.callback.FeedbackFormField;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.FeedbackFormFactory;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The interview screen, reached from the scan screen and from the candidate list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterviewScreenTest {

    /**
     * Robolectric application, used to register a PDF viewer in its package manager.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        Flows.logIn("ivan@campus.test", "ivan@123");
        // Clearing happens after login and before any screen can build a file URI.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own external storage folder. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so reflection reads it with a null instance. Clearing it
        // makes the next URI request rebuild roots from this test's storage folder instead of an
        // earlier test's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void showsCandidateAndRoundCardsInRoundOrder() {
        // Asha's cards run in round order: online test, two GD rounds and the technical interview,
        // then the registration and HR feedback cards.
        InterviewActivity screen = interview(1001, "asha.rao@mail.test");
        assertEquals("Asha Rao", text(screen, R.id.interview_candidate_name_tv));
        assertEquals("asha.rao@mail.test", text(screen, R.id.interview_candidate_email_tv));
        assertEquals("9876500001", text(screen, R.id.interview_candidate_mobile_tv));
        assertEquals(List.of(
                "Online test|Status: Completed",
                "GD Round 1|Status: Selected|Score: 13.0/15|Interviewed By: Ivan Iyer",
                "GD Round 2|Status: Selected|Score: 8.0/10|Interviewed By: Ivan Iyer",
                "Technical Interview|Status: Selected|Score: 13.0/15|Interviewed By: Omar Khan",
                "Registration form|Filled in",
                "HR Feedback|Filled in"), cards(screen));
        // the photo comes from the profile image URL (a 48 px square)
        ImageView photo = screen.findViewById(R.id.interview_candidate_photo_iv);
        // The photo loads in the background, so the test polls until a 48-pixel-wide bitmap is
        // set.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void feedbackFormIsSavedAndComesBackFilled() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        // Karan has fewer rounds than Asha, so his HR feedback card sits at index 3.
        assertEquals("HR Feedback|Not filled in yet", cards(screen).get(3));
        LinearLayout form = openFeedbackForm(screen, 3);
        // The five fields are notice period, languages, joining date, location and relocate. In
        // grouped fields child 0 is the label, so option views start at child 1.
        assertEquals(5, form.getChildCount());
        ((TextInputLayout) form.getChildAt(0)).getEditText().setText("45");
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(1)).setChecked(true);
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(3)).setChecked(true);
        // DatePicker months are zero-based: month 6 is July, so the saved value becomes "Jul 01
        // 2025".
        pickDate(screen, (TextInputLayout) form.getChildAt(2), 2025, 6, 1);
        ((Spinner) ((ViewGroup) form.getChildAt(3)).getChildAt(1)).setSelection(1);
        ((RadioButton) ((ViewGroup) form.getChildAt(4)).getChildAt(2)).performClick();
        // Lets the spinner post its selection callback before save reads the form.
        frame();
        screen.findViewById(R.id.btn_save_feedback_form).performClick();

        // A successful save hides the form container and brings back the round list.
        waitFor(() -> screen.findViewById(R.id.interview_feedback_form_container).getVisibility() == View.GONE);
        assertEquals("HR Feedback|Filled in", cards(screen).get(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interview_another_candidate_btn).getVisibility());
        // Checking the first and third language options stores them as "English,Tamil", in option
        // order.
        Map<String, String> saved = Map.of("notice", "45", "languages", "English,Tamil",
                "joiningdate", "Jul 01 2025", "location", "Pune", "relocate", "No");
        assertEquals(saved, Flows.lookUp(1001, "karan.shah@mail.test").getRoundScoreWithProcessRoundId(104)
                .getFeedbackFormDetailsMap());
        // opened again, the form shows the answers
        form = openFeedbackForm(screen, 3);
        assertEquals("45", ((TextInputLayout) form.getChildAt(0)).getEditText().getText().toString());
        assertTrue(((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(3)).isChecked());
        // Child 2, the option left unchecked, must stay unchecked when the form is rebuilt from
        // the saved map.
        assertFalse(((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(2)).isChecked());
        assertEquals("Jul 01 2025", ((TextInputLayout) form.getChildAt(2)).getEditText().getText().toString());
        assertEquals("Pune", ((Spinner) ((ViewGroup) form.getChildAt(3)).getChildAt(1)).getSelectedItem());
        assertTrue(((RadioButton) ((ViewGroup) form.getChildAt(4)).getChildAt(2)).isChecked());
    }

    @Test
    public void feedbackFormMandatoryAndDataTypeRules() throws Exception {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        LinearLayout form = openFeedbackForm(screen, 3);
        assertEquals("Notice period (days)*", ((TextInputLayout) form.getChildAt(0)).getHint().toString());
        assertEquals("Languages known", ((TextView) ((ViewGroup) form.getChildAt(1)).getChildAt(0)).getText().toString());
        // each empty mandatory field is named in turn, and nothing is sent
        View save = screen.findViewById(R.id.btn_save_feedback_form);
        // Each save names only the first empty mandatory field: first the notice period, then,
        // once it is filled, the joining date.
        save.performClick();
        assertEquals("Notice period (days) is Mandatory", ShadowToast.getTextOfLatestToast());
        ((TextInputLayout) form.getChildAt(0)).getEditText().setText("30");
        save.performClick();
        assertEquals("Earliest joining date is Mandatory", ShadowToast.getTextOfLatestToast());
        // Lets queued work run so a request sent by mistake would have had time to take effect.
        // The form stays open and card 3 still has no saved details.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interview_feedback_form_container).getVisibility());
        assertNull(((RoundScore) listOf(screen).getAdapter().getItem(3)).getFeedbackFormDetailsMap());

        // a text box's data type picks its keyboard
        JSONArray fields = new JSONArray();
        // One text box per data type. Numeric and Mobile both get the phone keyboard, Email the
        // email variation, Alphabets the text class and Title Case the cap-words flag.
        for (String type : new String[]{"Numeric", "Mobile", "Email", "Alphabets", "Title Case"}) {
            fields.put(new JSONObject().put("fieldName", type).put("fieldType", "Text Box").put("fieldDataType", type));
        }
        List<Integer> types = new ArrayList<>();
        // Passing null as the saved answers builds empty fields.
        for (FeedbackFormField field : FeedbackFormFactory.parse(screen, fields, null)) {
            types.add(((TextInputLayout) field.getFieldView()).getEditText().getInputType());
        }
        assertEquals(InputType.TYPE_CLASS_PHONE, (int) types.get(0));
        assertEquals(InputType.TYPE_CLASS_PHONE, (int) types.get(1));
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, types.get(2) & InputType.TYPE_MASK_VARIATION);
        assertEquals(InputType.TYPE_CLASS_TEXT, types.get(3) & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_FLAG_CAP_WORDS, types.get(4) & InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // a saved answer checks the whole labels it holds, not the labels inside them
        JSONArray skills = new JSONArray().put(new JSONObject().put("fieldName", "Skills")
                .put("fieldType", "Checkbox").put("fieldValues", "j|Java,js|JavaScript"));
        // Options are "key|label" pairs. The saved "JavaScript" must check only that box, not
        // Java, whose label is a prefix of it.
        ViewGroup boxes = (ViewGroup) FeedbackFormFactory.parse(screen, skills,
                new java.util.HashMap<>(Map.of("skills", "JavaScript"))).get(0).getFieldView();
        assertFalse(((CheckBox) boxes.getChildAt(1)).isChecked());
        assertTrue(((CheckBox) boxes.getChildAt(2)).isChecked());
        // the option lists' name and value are split on the separator asked for
        assertEquals(Map.of("Pune", "PN"), CampUtil.getKeyValMapFromSplit("Pune:PN", ",", ":"));
    }

    /** EvaluationTest saves through the screen this opens and sees the card take the returned round score. */
    @Test
    public void interviewRoundOpensEvaluationForThatRound() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        // Karan's technical round starts at 0.0 of 15 and has not been evaluated.
        assertEquals("Technical Interview|Status: Not evaluated|Score: 0.0/15", cards(screen).get(2));
        click(screen, 2);
        // The card starts EvaluationActivity for a result under the screen's request code, passing
        // the candidate, event and round score as parcelable extras.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EvaluationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(InterviewActivity.REQUEST_CODE_EVALUATION_ACTIVITY, started.requestCode);
        assertEquals(9004, ((Candidate) started.intent.getParcelableExtra("candidateExtra")).getCandidatePublicId());
        assertEquals(1001, ((Event) started.intent.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(103, ((RoundScore) started.intent.getParcelableExtra("roundScoreExtra")).getProcessRoundId());
    }

    @Test
    public void documentsDialogDownloadsAndOpensReportAndDocument() throws Exception {
        InterviewActivity screen = interview(1001, "asha.rao@mail.test");
        ListView list = documents(screen);
        // Row 1 is the ability report and row 4 the round's marksheet image.
        assertEquals(List.of("Candidate Ability Report", "Ability report", "Technical Interview", "resume.pdf", "marksheet.png"),
                rows(list));

        // a report downloads and is saved, then opens in a PDF viewer (or says none is found)
        File report = new File(Environment.getExternalStorageDirectory(), "CampusApp/CandidateReports/9001_3.pdf");
        tapRow(list, 1);
        waitFor(() -> downloaded(list, 1));
        // The saved bytes start with the PDF header, so the download wrote the server's file
        // rather than an error body.
        assertTrue(new String(Files.readAllBytes(report.toPath())).startsWith("%PDF"));
        // Once downloaded, a tap opens the file. With no app handling PDFs this shows a toast;
        // after installPdfViewer the same tap fires a chooser.
        tapRow(list, 1);
        assertEquals("No pdf reader found", ShadowToast.getTextOfLatestToast());
        installPdfViewer();
        tapRow(list, 1);
        assertPdfViewerOpened(shadowOf(screen).getNextStartedActivity(), "CandidateReports/9001_3.pdf");

        // a round document downloads, then an image opens in CandidateImageDocDialog
        File image = new File(Environment.getExternalStorageDirectory(),
                "CampusApp/CandidateReports/marksheet_Technical_Interview_9001.png");
        tapRow(list, 4);
        waitFor(() -> downloaded(list, 4));
        assertTrue(image.exists());
        tapRow(list, 4);
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("CandidateImageDocDialog") != null);
        DialogFragment imageDialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("CandidateImageDocDialog");
        ImageView imageView = imageDialog.getDialog().findViewById(R.id.candidate_image_doc_dialog_iv);
        assertNotNull(((BitmapDrawable) imageView.getDrawable()).getBitmap());

        // the next time the dialog opens, the report opens straight from the file
        imageDialog.dismiss();
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag("AvailableDocumentDialog")).dismiss();
        waitFor(() -> true);
        tapRow(documents(screen), 1);
        assertPdfViewerOpened(shadowOf(screen).getNextStartedActivity(), "CandidateReports/9001_3.pdf");

        // a document whose name sorts after "signature" is still kept as a round document
        assertEquals("whiteboard_Technical_Interview_9001.png", FileUtil.createNewReportFile(
                "http://localhost/files/1700/whiteboard.png", "whiteboard.png", "Technical Interview", 9001).getName());
    }

    @Test
    public void documentsWithoutConnectionSayNoInternet() {
        InterviewActivity screen = interview(1001, "asha.rao@mail.test");
        ListView list = documents(screen);
        Flows.goOffline();
        // Row 3 is resume.pdf; offline, the tap only toasts and writes no file.
        tapRow(list, 3);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(),
                "CampusApp/CandidateReports/resume_Technical_Interview_9001.pdf").exists());
        // The reset clears the earlier toast so the next assertion sees one raised by the menu
        // action.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_candidate_documents);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationFormListsFieldsAndOpensFiles() throws Exception {
        // Rahul's registration card is at index 4; tapping it shows the fields as an AlertDialog
        // list of label|value rows, with files shown as "View".
        InterviewActivity screen = interview(1001, "rahul.verma@mail.test");
        assertEquals("Registration form|Filled in", cards(screen).get(4));
        click(screen, 4);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ListView fields = (ListView) shadowOf(form).getView();
        assertEquals(List.of("Full name|Rahul Verma", "Marksheet|View", "Resume|View"), rows(fields));

        // an image is downloaded and shown by the screen
        fields.getAdapter().getView(1, null, fields).findViewById(R.id.btn_reg_form_file).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CampusApp/rahul_marksheet.png").exists());
        ImageView image = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // a PDF is downloaded and opens in a viewer
        installPdfViewer();
        // A PDF opens with a plain ACTION_VIEW intent whose data ends in the downloaded file name.
        fields.getAdapter().getView(2, null, fields).findViewById(R.id.btn_reg_form_file).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().toString().endsWith("/rahul_resume.pdf"));
        assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "CampusApp/rahul_resume.pdf").toPath())).startsWith("%PDF"));
        // tapped again, the downloaded PDF is handed over through the file provider
        fields.getAdapter().getView(2, null, fields).findViewById(R.id.btn_reg_form_file).performClick();
        // With the file present the URI comes from the FileProvider under its "campus" root.
        assertEquals("content://com.norrolio.campusapp.provider/campus/rahul_resume.pdf",
                shadowOf(screen).getNextStartedActivity().getData().toString());

        // with the server gone a download fails: its progress goes and the user is told
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CampusApp/rahul_marksheet.png").delete());
        AppTestSupport.stopServer();
        fields.getAdapter().getView(1, null, fields).findViewById(R.id.btn_reg_form_file).performClick();
        // Taken right after the click, the latest dialog is the download progress, which must
        // close on failure.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interviewAnotherCandidateAsksThenReopensScan() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        // The prompt keeps the screen open until answered; its negative button goes on to the scan
        // screen.
        screen.findViewById(R.id.interview_another_candidate_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to interview another candidate?", shadowOf(ask).getMessage().toString());
        assertFalse(screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);

        Intent scanIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanCandidateActivity.class.getName(), scanIntent.getComponent().getClassName());
        // The scan intent carries process type 3 and feedback form "F1" under the extra key as
        // spelled.
        assertEquals(3, scanIntent.getIntExtra("processTypeExtra", 0));
        assertEquals("F1", scanIntent.getStringExtra("EXRA_FEEDBACK_FORM_ID"));
        Activity scan = Robolectric.buildActivity(ScanCandidateActivity.class, scanIntent).setup().get();
        // Looking up Asha on the new scan screen yields the interview intent with candidate,
        // event, process, form data and rounds 103 and 104.
        Intent next = Flows.lookUpOnScan(scan, "asha.rao@mail.test");
        assertEquals(9001, ((Candidate) next.getParcelableExtra("candidateExtra")).getCandidatePublicId());
        assertEquals(1001, ((Event) next.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(1, ((Process) next.getParcelableExtra("processExtra")).getProcessId());
        assertEquals("F1", ((FeedbackFormData) next.getParcelableExtra("EXTRA_FEEDBACK_FORM_DATA")).getFeedbackFormId());
        assertEquals(List.of(103, 104), Flows.roundIds(next.getParcelableArrayListExtra("roundInfoExtra")));
    }

    @Test
    public void backClosesTheFormThenAsksBeforeLeaving() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        openFeedbackForm(screen, 3);
        // The first back only closes the open feedback form and shows the content again.
        screen.onBackPressed();
        waitFor(() -> screen.findViewById(R.id.interview_content).getVisibility() == View.VISIBLE);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave this interview? Evaluations not submitted will be lost.", shadowOf(ask).getMessage().toString());
        // The positive button keeps the interview; a third back with the negative button leaves.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);
    }

    /**
     * Another interviewer's scores: hidden from an interviewer where the event keeps feedback
     * hidden, shown to the supervisor, whose candidate list opens the screen without "interview
     * another candidate".
     */
    @Test
    public void otherInterviewersScoresByFlowAndEvent() {
        // Ivan sees Tanvi's first GD round by name only because event 1002 hides other
        // interviewers' feedback.
        InterviewActivity hidden = interview(1002, "tanvi.shah@mail.test");
        assertEquals(List.of(
                "Group Discussion A",
                "Group Discussion B|Status: Not evaluated|Score: 0.0/10",
                "Managerial Interview|Status: Not evaluated|Score: 0.0/10",
                "Feedback Form|Not filled in yet"), cards(hidden));

        // Sara signs in as supervisor for event 1002, and row 0 of her candidates tab opens
        // Tanvi's interview screen.
        SupervisorDashboard dashboard = CandidateListTest.candidatesTab(Flows.logIn("sara@campus.test", "sara@123", 1002));
        CandidateListTest.row(dashboard, 0).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        InterviewActivity screen = Robolectric.buildActivity(InterviewActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("tanvi.shah@mail.test", text(screen, R.id.interview_candidate_email_tv));
        assertEquals("Group Discussion A|Status: Selected|Score: 8.0/10|Interviewed By: Bina Bose", cards(screen).get(0));
        // Opened from the supervisor's list, the screen hides "interview another candidate".
        assertEquals(View.GONE, screen.findViewById(R.id.interview_another_candidate_btn).getVisibility());
        // a card that named its interviewer, recycled for a round shown by name only, names none
        View card = listOf(screen).getAdapter().getView(0, null, listOf(screen));
        // Reusing the supervisor's full card as convertView for Ivan's hidden round must leave
        // only the round name, so the adapter must clear the fields it fills.
        card = listOf(hidden).getAdapter().getView(0, card, listOf(hidden));
        assertEquals(List.of("Group Discussion A"), AppTestSupport.texts(card));
    }

    // ---- helpers

    private static LinearLayout openFeedbackForm(InterviewActivity screen, int position) {
        // The frame lets the form views lay out before the caller reads them.
        click(screen, position);
        frame();
        return screen.findViewById(R.id.ll_feedback_form);
    }

    /** Taps the calendar field and picks the date in its DatePickerFragment. */
    private static void pickDate(Activity screen, TextInputLayout field, int year, int month, int day) {
        // Tapping the field opens a DatePickerFragment tagged "Feedback Calendar". Its dialog is
        // then taken as the latest dialog, and the month is zero-based as DatePickerDialog
        // expects.
        field.getEditText().performClick();
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("Feedback Calendar") != null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.rl_item_document_list_view).performClick();
        // A trivial condition lets work queued by the tap run before the caller checks.
        waitFor(() -> true);
    }

    /** The row shows the view action (the file is there and no download runs). */
    private static boolean downloaded(ListView list, int position) {
        // Built fresh so it reflects the adapter's current state for that position.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.available_document_dialog_action_view_doc_iv).getVisibility() == View.VISIBLE;
    }

    private void installPdfViewer() throws Exception {
        // Registers an activity accepting VIEW of content URIs typed application/pdf, so the
        // screen finds a PDF handler and builds a chooser instead of toasting.
        ComponentName viewer = new ComponentName("test.pdf.viewer", "test.pdf.viewer.ViewerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static void assertPdfViewerOpened(Intent chooser, String path) {
        // The screen wraps its VIEW intent in a chooser, so the real target is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", target.getType());
        assertEquals("content://com.norrolio.campusapp.provider/campus/" + path, target.getData().toString());
    }

    private static ListView listOf(Activity screen) {
        return screen.findViewById(R.id.interview_round_lv);
    }

    private static void click(Activity screen, int position) {
        ListView list = listOf(screen);
        // Passes a freshly built row view, since the adapter's click handling may read views from
        // it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The texts of each card of the round list, joined by "|". */
    private static List<String> cards(Activity screen) {
        return rows(listOf(screen));
    }

    /**
     * Each row is built with a null convertView, so no state carries over between rows.
     */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join("|", AppTestSupport.texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** Lets a frame pass, so views lay out and post their selection callbacks. */
    private static void frame() {
        // Runs main-looper tasks due within the next 100 ms, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
