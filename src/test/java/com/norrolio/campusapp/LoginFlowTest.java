/*
 * Drives the login screen, its password visibility toggle, the OTP password-reset screen and
 * dialog, and the display-message broadcast through Robolectric-built activities, against a stub
 * server started before each test and stopped after it. Helpers type into fields, click the real
 * buttons and then wait with AppTestSupport.waitFor for a started activity or a new snackbar, so
 * each assertion reads what the user would see. Screens are chained by building the next activity
 * from the intent the previous one started, as the app itself would.
 */
package com.norrolio.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolio.campusapp.activity.EventBoardActivity;
import com.norrolio.campusapp.activity.ForgetPasswordActivity;
import com.norrolio.campusapp.activity.LoginActivity;
import com.norrolio.campusapp.dialog.SendOTPDialog;
import com.norrolio.campusapp.persister.UserCredentialPersister;

import campusstub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Log in, the eye button, the OTP password reset and the broadcast message, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * The snack the reset screen shows after a successful OTP request or resend.
     */
    private static final String OTP_SENT = "OTP sent to your registered mobile number";

    private Context app;
    /**
     * Kept so tests can ask which OTP the server sent for a given username.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void logInStoresTheUserAndOpensTheEventBoard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // logIn fails unless the next started activity is the event board, and returns that
        // intent.
        Intent board = logIn(login, "ivan@campus.test", "ivan@123");
        // The login result is persisted; this account is expected to come back with user id 11.
        assertEquals(11, UserCredentialPersister.getUser(app).getUserId());
        assertTrue(login.isFinishing());
        // Building the board from the real intent checks that it opens and does not finish at
        // once.
        assertFalse(Robolectric.buildActivity(EventBoardActivity.class, board).setup().get().isFinishing());
    }

    @Test
    public void logInRefusalsShowTheirMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One login screen is reused for every refusal; each call retypes both fields, so no
        // earlier value carries over.
        assertEquals(app.getString(R.string.invalid_email), snackAfterLogIn(login, "", "ivan@123"));
        assertEquals(app.getString(R.string.empty_password), snackAfterLogIn(login, "ivan@campus.test", ""));
        assertEquals(app.getString(R.string.login_failed), snackAfterLogIn(login, "ivan@campus.test", "wrong"));
        // the guest (user type 1) is known to the server, but the app refuses it
        assertEquals(app.getString(R.string.login_failed), snackAfterLogIn(login, "guest@campus.test", "guest@123"));
        // None of the refusals stored a user.
        assertNull(UserCredentialPersister.getUser(app));
        // Going offline comes last, because every attempt after it would get the no-internet
        // message.
        Flows.goOffline();
        assertEquals(app.getString(R.string.no_internet), snackAfterLogIn(login, "ivan@campus.test", "ivan@123"));
        // Had any attempt succeeded, the board intent would be queued here.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eyeButtonShowsAndHidesThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.login_password_et);
        View eye = login.findViewById(R.id.login_password_visibility_toggle_btn);
        // Input type before any toggle, used to show that a click on an empty field changes
        // nothing.
        int hidden = password.getInputType();
        eye.performClick();
        assertEquals(hidden, password.getInputType());
        password.setText("ivan@123");
        // With text present the eye switches between plain text and the password transformation.
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // After two toggles the caret sits at 8, the length of the typed password, so toggling
        // keeps it at the end.
        assertEquals(8, password.getSelectionStart());
    }

    @Test
    public void forgotPasswordAsksTheServerForAnOtp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password_tv).performClick();
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // A ten-digit mobile number is accepted as the username.
        assertEquals(OTP_SENT, snackAfterRequestingOtp(reset, "9811100011"));
        // The server keys each sent OTP by the username it was requested for.
        assertNotNull(server.sentOtp("9811100011"));
        // The OTP dialog shows after the snack, so it is awaited separately.
        AppTestSupport.waitFor(() -> otpDialog(reset) != null);
    }

    @Test
    public void otpReceivedOpensTheDialogWithoutARequest() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The "OTP received" link opens the dialog straight away.
        reset.findViewById(R.id.otp_received_tv).performClick();
        AppTestSupport.waitFor(() -> otpDialog(reset) != null);
        // No OTP was requested for the account, since the link skips the request.
        assertNull(server.sentOtp("ivan@campus.test"));
    }

    @Test
    public void resendThenSubmitChangesThePassword() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        snackAfterRequestingOtp(reset, "ivan@campus.test");
        AppTestSupport.waitFor(() -> otpDialog(reset) != null);
        AlertDialog first = otpDialog(reset);
        // The neutral button resends the OTP and shows the same snack.
        assertEquals(OTP_SENT, snackAfter(reset, () -> first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()));
        // Waiting for a different dialog instance shows that a resend replaces the open dialog
        // with a new one.
        AppTestSupport.waitFor(() -> otpDialog(reset) != null && otpDialog(reset) != first);

        // sentOtp now answers the OTP from the resend, the latest one sent.
        String message = submitOtp(reset, server.sentOtp("ivan@campus.test"), "ivan@456");
        assertEquals("Your password has been changed, please log in", message);
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP means returning to login also removes the reset screen from the back stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Logging in with the new password reaching the board proves the change took effect on the
        // server.
        logIn(Robolectric.buildActivity(LoginActivity.class, back).setup().get(), "ivan@campus.test", "ivan@456");
    }

    @Test
    public void resetRefusalsShowTheirMessage() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The first three inputs fail checks in the app; only the unknown email reaches the
        // server.
        assertEquals(app.getString(R.string.empty_email_password), snackAfterRequestingOtp(reset, ""));
        assertEquals(app.getString(R.string.invalid_number), snackAfterRequestingOtp(reset, "12345"));
        assertEquals(app.getString(R.string.invalid_email), snackAfterRequestingOtp(reset, "ivan@campus"));
        assertEquals("No account is registered with this email or mobile number",
                snackAfterRequestingOtp(reset, "nobody@campus.test"));
        // No refused request opened the OTP dialog.
        assertNull(otpDialog(reset));

        snackAfterRequestingOtp(reset, "ivan@campus.test");
        AppTestSupport.waitFor(() -> otpDialog(reset) != null);
        AlertDialog dialog = otpDialog(reset);
        // Submitting an empty OTP sets an error on the field and keeps the dialog open instead of
        // sending.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.send_otp_dialog_empty_otp),
                ((EditText) dialog.findViewById(R.id.send_otp_dialog_otp_et)).getError().toString());
        assertTrue(dialog.isShowing());
        // an OTP is six digits, so five can never match the one sent
        assertEquals("The OTP is wrong or has already been used", submitOtp(reset, "12345", "ivan@456"));
        // A rejected OTP leaves the user on the reset screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void displayMessageBroadcastShowsAToast() {
        // The explicit package keeps the broadcast within the app's own receivers.
        Intent broadcast = new Intent("campus.app.action.DISPLAY_MESSAGE").setPackage(app.getPackageName());
        // A copy is sent so the base intent stays free of extras for the later sends.
        app.sendBroadcast(new Intent(broadcast).putExtra("extraMessage", "Round 2 starts at 3 pm"));
        AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Round 2 starts at 3 pm", ShadowToast.getTextOfLatestToast());
        // Neither an empty message nor a missing extra may add a toast, so the count must stay at
        // one.
        app.sendBroadcast(new Intent(broadcast).putExtra("extraMessage", ""));
        app.sendBroadcast(broadcast);
        AppTestSupport.waitFor(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Logs in on the login screen and answers the intent that opens the event board. */
    static Intent logIn(LoginActivity login, String email, String password) {
        // Used from other test classes as well; it fails unless the board is opened.
        type(login, email, password);
        login.findViewById(R.id.login_btn).performClick();
        // peek waits without consuming the intent, which get then takes off the queue.
        AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(EventBoardActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Types both fields, taps login and answers the snack that follows.
     */
    private static String snackAfterLogIn(LoginActivity login, String email, String password) {
        type(login, email, password);
        return snackAfter(login, () -> login.findViewById(R.id.login_btn).performClick());
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_username_et)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
    }

    /**
     * Types the username, taps the reset button and answers the snack it brings up.
     */
    private static String snackAfterRequestingOtp(ForgetPasswordActivity reset, String username) {
        ((EditText) reset.findViewById(R.id.username_et)).setText(username);
        return snackAfter(reset, () -> reset.findViewById(R.id.reset_password_btn).performClick());
    }

    /** Types the OTP and new password into the open OTP dialog, submits, and answers the snack that follows. */
    private static String submitOtp(ForgetPasswordActivity reset, String otp, String password) {
        // Needs the dialog already showing; otherwise otpDialog answers null and the field lookups
        // fail.
        AlertDialog dialog = otpDialog(reset);
        ((EditText) dialog.findViewById(R.id.send_otp_dialog_otp_et)).setText(otp);
        ((EditText) dialog.findViewById(R.id.send_otp_dialog_password_et)).setText(password);
        return snackAfter(reset, () -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /** The OTP dialog once it is showing (its submit handler is attached on show), else null. */
    private static AlertDialog otpDialog(ForgetPasswordActivity reset) {
        // The dialog fragment is found by the tag it was shown under.
        SendOTPDialog fragment = (SendOTPDialog) reset.getFragmentManager().findFragmentByTag("SendOTPDialog");
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
                ? (AlertDialog) fragment.getDialog() : null;
    }

    /** Runs the action and answers the text of the first snackbar it brings up. */
    private static String snackAfter(Activity activity, Runnable action) {
        // Snackbars already on screen are remembered so an earlier message is not mistaken for the
        // new one.
        List<TextView> before = Flows.snacks(activity);
        action.run();
        List<TextView> added = new ArrayList<>();
        // Each poll rebuilds the list from scratch; removeAll drops the views that were there
        // before the action.
        AppTestSupport.waitFor(() -> {
            added.clear();
            added.addAll(Flows.snacks(activity));
            added.removeAll(before);
            return !added.isEmpty();
        });
        // With several new snackbars, the first one found is returned.
        return added.get(0).getText().toString();
    }
}
