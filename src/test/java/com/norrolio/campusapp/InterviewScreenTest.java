package com.norrolio.campusapp;

import static com.norrolio.campusapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.activity.InterviewActivity;
import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.activity.ScanCandidateActivity;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.adapter.candidateListAdapter.CandidateContactAdapter;
import com.norrolio.campusapp.callback.FeedbackFormField;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.CandidateContact;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.candidateModel.RoundWiseStatus;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.model.processModel.FeedbackFormData;
import com.norrolio.campusapp.model.processModel.FeedbackFormFactory;
import com.norrolio.campusapp.model.processModel.Process;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;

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

/** Issue 6: the interview screen, reached from the scan screen and from the candidate list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterviewScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopServer();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own external storage folder. */
    private static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void showsCandidateAndRoundCardsInRoundOrder() {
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
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);
    }

    /** J39 */
    @Test
    public void feedbackFormIsSavedAndComesBackFilled() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        assertEquals("HR Feedback|Not filled in yet", cards(screen).get(3));
        LinearLayout form = openFeedbackForm(screen, 3);
        assertEquals(5, form.getChildCount());
        ((TextInputLayout) form.getChildAt(0)).getEditText().setText("45");
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(1)).setChecked(true);
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(3)).setChecked(true);
        pickDate(screen, (TextInputLayout) form.getChildAt(2), 2025, 6, 1);
        ((Spinner) ((ViewGroup) form.getChildAt(3)).getChildAt(1)).setSelection(1);
        ((RadioButton) ((ViewGroup) form.getChildAt(4)).getChildAt(2)).performClick();
        frame();
        screen.findViewById(R.id.btn_save_feedback_form).performClick();

        waitFor(() -> screen.findViewById(R.id.interview_feedback_form_container).getVisibility() == View.GONE);
        assertEquals("HR Feedback|Filled in", cards(screen).get(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interview_another_candidate_btn).getVisibility());
        Map<String, String> saved = Map.of("notice", "45", "languages", "English,Tamil",
                "joiningdate", "Jul 01 2025", "location", "Pune", "relocate", "No");
        assertEquals(saved, lookUp(1001, "karan.shah@mail.test").getRoundScoreWithProcessRoundId(104)
                .getFeedbackFormDetailsMap());
        // opened again, the form shows the answers
        form = openFeedbackForm(screen, 3);
        assertEquals("45", ((TextInputLayout) form.getChildAt(0)).getEditText().getText().toString());
        assertTrue(((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(3)).isChecked());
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
        save.performClick();
        assertEquals("Notice period (days) is Mandatory", ShadowToast.getTextOfLatestToast());
        ((TextInputLayout) form.getChildAt(0)).getEditText().setText("30");
        save.performClick();
        assertEquals("Earliest joining date is Mandatory", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interview_feedback_form_container).getVisibility());
        assertNull(((RoundScore) listOf(screen).getAdapter().getItem(3)).getFeedbackFormDetailsMap());

        // a text box's data type picks its keyboard
        JSONArray fields = new JSONArray();
        for (String type : new String[]{"Numeric", "Mobile", "Email", "Alphabets", "Title Case"}) {
            fields.put(new JSONObject().put("fieldName", type).put("fieldType", "Text Box").put("fieldDataType", type));
        }
        List<Integer> types = new ArrayList<>();
        for (FeedbackFormField field : FeedbackFormFactory.parse(screen, fields, null)) {
            types.add(((TextInputLayout) field.getFieldView()).getEditText().getInputType());
        }
        assertEquals(InputType.TYPE_CLASS_PHONE, (int) types.get(0));
        assertEquals(InputType.TYPE_CLASS_PHONE, (int) types.get(1));
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, types.get(2) & InputType.TYPE_MASK_VARIATION);
        assertEquals(InputType.TYPE_CLASS_TEXT, types.get(3) & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, types.get(4) & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @Test
    public void interviewRoundOpensEvaluationAndReturnedCandidateUpdatesCard() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        assertEquals("Technical Interview|Status: Not evaluated|Score: 0.0/15", cards(screen).get(2));
        click(screen, 2);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EvaluationActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(InterviewActivity.REQUEST_CODE_EVALUATION_ACTIVITY, started.requestCode);
        Candidate candidate = started.intent.getParcelableExtra("candidateExtra");
        assertEquals(9004, candidate.getCandidatePublicId());
        assertEquals(1001, ((Event) started.intent.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(103, ((RoundScore) started.intent.getParcelableExtra("roundScoreExtra")).getProcessRoundId());
        assertEquals(103, ((Round) started.intent.getParcelableExtra("roundInfoExtra")).getProcessRoundId());
        assertEquals(1, ((Process) started.intent.getParcelableExtra("processExtra")).getProcessId());

        // EvaluationActivity hands back the candidate with the saved round score in place
        RoundScore saved = candidate.getRoundScoreWithProcessRoundId(103);
        saved.setResultStatus(1);
        for (Evaluation evaluation : saved.getEvaluations()) {
            evaluation.setMarks(2);
        }
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("candidateExtra", candidate));
        assertEquals("Technical Interview|Status: Rejected|Score: 6.0/15", cards(screen).get(2));
    }

    /** J41 */
    @Test
    public void documentsDialogDownloadsAndOpensReportAndDocument() throws Exception {
        InterviewActivity screen = interview(1001, "asha.rao@mail.test");
        ListView list = documents(screen);
        assertEquals(List.of("Candidate Ability Report", "Ability report", "Technical Interview", "resume.pdf", "marksheet.png"),
                rows(list));

        // a report downloads and is saved, then opens in a PDF viewer (or says none is found)
        File report = new File(Environment.getExternalStorageDirectory(), "CampusApp/CandidateReports/9001_3.pdf");
        tapRow(list, 1);
        waitFor(() -> downloaded(list, 1));
        assertTrue(new String(Files.readAllBytes(report.toPath())).startsWith("%PDF"));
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
    }

    @Test
    public void documentsWithoutConnectionSayNoInternet() {
        InterviewActivity screen = interview(1001, "asha.rao@mail.test");
        ListView list = documents(screen);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        tapRow(list, 3);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(),
                "CampusApp/CandidateReports/resume_Technical_Interview_9001.pdf").exists());
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_candidate_documents);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationFormListsFieldsAndOpensFiles() throws Exception {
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
        fields.getAdapter().getView(2, null, fields).findViewById(R.id.btn_reg_form_file).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().toString().endsWith("/rahul_resume.pdf"));
        assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "CampusApp/rahul_resume.pdf").toPath())).startsWith("%PDF"));
    }

    @Test
    public void interviewAnotherCandidateAsksThenReopensScan() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        screen.findViewById(R.id.interview_another_candidate_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to interview another candidate?", shadowOf(ask).getMessage().toString());
        assertFalse(screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);

        Intent scanIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanCandidateActivity.class.getName(), scanIntent.getComponent().getClassName());
        assertEquals(3, scanIntent.getIntExtra("processTypeExtra", 0));
        assertEquals("F1", scanIntent.getStringExtra("EXRA_FEEDBACK_FORM_ID"));
        Activity scan = Robolectric.buildActivity(ScanCandidateActivity.class, scanIntent).setup().get();
        Intent next = lookUpOnScan(scan, "asha.rao@mail.test");
        assertEquals(9001, ((Candidate) next.getParcelableExtra("candidateExtra")).getCandidatePublicId());
        assertEquals(1001, ((Event) next.getParcelableExtra("eventExtra")).getEventId());
        assertEquals(1, ((Process) next.getParcelableExtra("processExtra")).getProcessId());
        assertEquals("F1", ((FeedbackFormData) next.getParcelableExtra("EXTRA_FEEDBACK_FORM_DATA")).getFeedbackFormId());
        List<Integer> rounds = new ArrayList<>();
        for (Round round : next.<Round>getParcelableArrayListExtra("roundInfoExtra")) {
            rounds.add(round.getProcessRoundId());
        }
        assertEquals(List.of(103, 104), rounds);
    }

    @Test
    public void backClosesTheFormThenAsksBeforeLeaving() {
        InterviewActivity screen = interview(1001, "karan.shah@mail.test");
        openFeedbackForm(screen, 3);
        screen.onBackPressed();
        waitFor(() -> screen.findViewById(R.id.interview_content).getVisibility() == View.VISIBLE);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave this interview? Evaluations not submitted will be lost.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);
    }

    /** The supervisor's candidate list opens the screen for request 102 and updates the row from its result. */
    @Test
    public void candidateListGetsPositionAndRoundScoresBack() {
        Event event = event("sara@campus.test", "sara@123", 1001);
        SupervisorDashboard dashboard = Robolectric.buildActivity(SupervisorDashboard.class,
                new Intent(app, SupervisorDashboard.class).putExtra("eventExtra", event)).setup().get();
        ((ViewPager) dashboard.findViewById(R.id.activity_supervisor_dboard_pager)).setCurrentItem(2);
        RecyclerView list = dashboard.findViewById(R.id.frag_candidate_listview);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        CandidateContact row = ((CandidateContactAdapter) list.getAdapter()).getItemList().get(1);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_candidate_contact_container).performClick();
        waitFor(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(dashboard).getNextStartedActivityForResult();
        InterviewActivity screen = Robolectric.buildActivity(InterviewActivity.class, opened.intent).setup().get();
        assertEquals(row.getCandidateEmailId(), text(screen, R.id.interview_candidate_email_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.interview_another_candidate_btn).getVisibility());

        // a round evaluated here comes back with the candidate
        click(screen, position(screen, 103));
        Intent evaluation = shadowOf(screen).getNextStartedActivityForResult().intent;
        Candidate candidate = evaluation.getParcelableExtra("candidateExtra");
        candidate.getRoundScoreWithProcessRoundId(103).setResultStatus(3);
        shadowOf(screen).receiveResult(evaluation, Activity.RESULT_OK, new Intent().putExtra("candidateExtra", candidate));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("EXTRA_CANDIDATE_POSITION", -1));
        shadowOf(dashboard).receiveResult(opened.intent, Activity.RESULT_OK, result);
        RoundWiseStatus card = null;
        for (RoundWiseStatus status : row.getRoundWiseStatusArrayList()) {
            if (status.getProcessRoundId().equals("103")) {
                card = status;
            }
        }
        assertEquals("3", card.getResultStatus());
    }

    /** What another interviewer's scores show, and a feedback card tapped before the form definition arrived. */
    @Test
    public void candidateListCardRules() {
        Event event = event("ivan@campus.test", "ivan@123", 1002);
        InterviewActivity screen = openFromList(event, "tanvi.shah@mail.test", false);
        assertEquals(List.of(
                "Group Discussion A",
                "Group Discussion B|Status: Not evaluated|Score: 0.0/10",
                "Managerial Interview|Status: Not evaluated|Score: 0.0/10",
                "Feedback Form|Not filled in yet"), cards(screen));
        click(screen, 3);
        waitFor(() -> true);
        assertEquals(View.GONE, screen.findViewById(R.id.interview_feedback_form_container).getVisibility());

        event = event("sara@campus.test", "sara@123", 1002);
        screen = openFromList(event, "tanvi.shah@mail.test", true);
        assertEquals("Group Discussion A|Status: Selected|Score: 8.0/10|Interviewed By: Bina Bose", cards(screen).get(0));
    }

    // ---- helpers

    /** As Ivan: opens the event's process screen, the interview scan screen and looks the candidate up. */
    private InterviewActivity interview(int eventId, String email) {
        Intent intent = new Intent(app, ProcessSelectionActivity.class)
                .putExtra("eventExtra", event("ivan@campus.test", "ivan@123", eventId));
        Activity process = Robolectric.buildActivity(ProcessSelectionActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        process.findViewById(R.id.process_selection_widget_interview).performClick();
        Activity scan = Robolectric.buildActivity(ScanCandidateActivity.class,
                shadowOf(process).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(InterviewActivity.class, lookUpOnScan(scan, email)).setup().get();
    }

    private static Intent lookUpOnScan(Activity scan, String email) {
        ((EditText) scan.findViewById(R.id.scan_screen_search_candidate_et)).setText(email);
        scan.findViewById(R.id.scan_screen_proceed_btn).performClick();
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        return shadowOf(scan).getNextStartedActivity();
    }

    /** The intent CandidateFragment builds for a row (request 102), before the feedback form has arrived. */
    private InterviewActivity openFromList(Event event, String email, boolean isSupervisor) {
        Reply details = new Reply();
        ApiHandler.getProcessDetails(app, event.getProcessId(), this, details);
        waitFor(() -> details.response != null);
        Process process = Process.parseResponse((JSONObject) details.response.getData());
        Candidate candidate = lookUp(event.getEventId(), email);
        candidate.initialiseRoundScore(process.getGroupDiscussionRoundList());
        candidate.initialiseRoundScore(process.getInterviewRoundList());
        Intent intent = new Intent(app, InterviewActivity.class)
                .putExtra("EXTRA_CANDIDATE_POSITION", 0)
                .putExtra("candidateExtra", candidate)
                .putExtra("eventExtra", event)
                .putExtra("processExtra", process)
                .putExtra("isSupervisorExtra", isSupervisor)
                .putExtra("roundInfoExtra", new ArrayList<>(process.getInterviewRoundList()))
                .putExtra("EXTRA_FEEDBACK_FORM_DATA", (FeedbackFormData) null);
        if (!isSupervisor) {
            intent.putExtra("EXTRA_IS_INTERVIEWER_CANDIDATE_LIST", true);
        }
        return Robolectric.buildActivity(InterviewActivity.class, intent).setup().get();
    }

    private Candidate lookUp(int eventId, String email) {
        Reply reply = new Reply();
        ApiHandler.getCandidateDetail(app, email, eventId, 1, this, reply);
        waitFor(() -> reply.response != null);
        return Candidate.parseResponse((JSONObject) reply.response.getData());
    }

    /** Logs in the way LoginActivity does and reads the user's event. */
    private Event event(String user, String password, int eventId) {
        Reply login = new Reply();
        ApiHandler.Login(user, password, this, login);
        waitFor(() -> login.response != null);
        UserCredentialPersister.setUser(app, User.parse((JSONObject) login.response.getData()));
        Reply events = new Reply();
        ApiHandler.getEventDetails(app, this, events);
        waitFor(() -> events.response != null);
        for (Event event : Event.parseResponse((JSONObject) events.response.getData(), null)) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }
        throw new AssertionError("no event " + eventId);
    }

    private static LinearLayout openFeedbackForm(InterviewActivity screen, int position) {
        click(screen, position);
        frame();
        return screen.findViewById(R.id.ll_feedback_form);
    }

    /** Taps the calendar field and picks the date in its DatePickerFragment. */
    private static void pickDate(Activity screen, TextInputLayout field, int year, int month, int day) {
        field.getEditText().performClick();
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("Feedback Calendar") != null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the documents action and answers the list of AvailableDocumentDialog. */
    private static ListView documents(InterviewActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_candidate_documents);
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("AvailableDocumentDialog") != null
                && ((DialogFragment) screen.getFragmentManager().findFragmentByTag("AvailableDocumentDialog")).getDialog() != null);
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("AvailableDocumentDialog");
        return dialog.getDialog().findViewById(R.id.dialog_available_document_lv);
    }

    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.rl_item_document_list_view).performClick();
        waitFor(() -> true);
    }

    /** The row shows the view action (the file is there and no download runs). */
    private static boolean downloaded(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.available_document_dialog_action_view_doc_iv).getVisibility() == View.VISIBLE;
    }

    private void installPdfViewer() {
        ComponentName viewer = new ComponentName("test.pdf.viewer", "test.pdf.viewer.ViewerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static void assertPdfViewerOpened(Intent chooser, String path) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", target.getType());
        assertEquals("content://com.norrolio.campusapp.provider/campus/" + path, target.getData().toString());
    }

    private static ListView listOf(Activity screen) {
        return screen.findViewById(R.id.interview_round_lv);
    }

    /** The position of the round's card. */
    private static int position(Activity screen, int processRoundId) {
        ListAdapter adapter = listOf(screen).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RoundScore && ((RoundScore) adapter.getItem(i)).getProcessRoundId() == processRoundId) {
                return i;
            }
        }
        throw new AssertionError("no card of round " + processRoundId);
    }

    private static void click(Activity screen, int position) {
        ListView list = listOf(screen);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The texts of each card of the round list, joined by "|". */
    private static List<String> cards(Activity screen) {
        return rows(listOf(screen));
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static class Reply implements RequestComplete {
        ResponseObject response;

        @Override
        public void requestSuccess(ResponseObject responseObject) {
            response = responseObject;
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            response = responseObject;
        }
    }
}
