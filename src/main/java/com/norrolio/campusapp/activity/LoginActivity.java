/*
 * Signs a user in with email and password, gated by a reCAPTCHA check through the SafetyNet
 * client. The login button and the keyboard's Done action both lead to login, which validates the
 * fields and connectivity, asks for a reCAPTCHA token and, once a non-empty token arrives, sends
 * the credentials through ApiHandler.Login. A successful response is parsed into a User, checked
 * for a valid user type and saved with UserCredentialPersister. Only then does it open the event
 * board and close this screen. The single progressDialog is shown before the request and dismissed
 * in both callbacks. onStop cancels queued network requests tagged with this activity.
 */
package com.norrolio.campusapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.dialog.DialogUtil;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText usernameEt;
    private EditText passwordEt;
    private ProgressDialog progressDialog;
    private boolean mReCaptchaVerified;
    /**
     * Site key passed to verifyWithRecaptcha; it has to match the key registered for the reCAPTCHA
     * service.
     */
    public final String SiteKey = "YOUR_RECAPTCHA_SITE_KEY";
    private ImageView viewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initWidget();
    }

    @Override
    protected void onStop() {
        // Queued requests tagged with this activity are removed before stopping, so their
        // responses are not delivered once the screen is no longer visible.
        RequestManager.getInstance().getRequestQueue().cancelAll(this);
        super.onStop();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only IME_ACTION_DONE starts a login. Returning false leaves the event unconsumed, so
            // the editor's default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
            }
            return false;
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            login();
        }
    };

    private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The forgot-password screen opens on top of this one; this activity is not finished,
            // so Back returns here.
            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Checks run in the order email, password, connectivity. The first failing check shows its
     * snackbar and stops, so an empty email hides any password error. The values are read once
     * here and captured as finals by the callbacks below.
     */
    private void login() {
        final String email = usernameEt.getText().toString();
        final String pw = passwordEt.getText().toString();

        if (TextUtils.isEmpty(email)) {
            SnackExhibitor.emptyEmail(usernameEt);
        } else if (TextUtils.isEmpty(pw)) {
            SnackExhibitor.emptyPassword(passwordEt);
        } else if (!CampUtil.isInternetConnected(this)) {
            SnackExhibitor.noInternet(usernameEt);
        } else {
            // The reCAPTCHA step always runs before any credential request. Both listeners are
            // registered with this activity, so the Tasks API detaches them when it stops.
            SafetyNet.getClient(this).verifyWithRecaptcha(SiteKey)
                    .addOnSuccessListener(this,
                            new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                @Override
                                public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                    // Indicates communication with reCAPTCHA service was
                                    // successful.
                                    Log.d("TAG", "onSuccess");
                                    String userResponseToken = response.getTokenResult();
                                    // The login request is sent only for a non-empty token. The
                                    // token itself is not passed to ApiHandler.Login; only email
                                    // and password are.
                                    if (!userResponseToken.isEmpty()) {
                                        // The dialog cannot be cancelled (see initWidget), so the
                                        // user cannot dismiss it while the request is pending.
                                        progressDialog.show();
                                        ApiHandler.Login(email, pw, this, new RequestComplete() {
                                            @Override
                                            public void requestSuccess(ResponseObject responseObject) {
                                                progressDialog.dismiss();
                                                // The data is cast to JSONObject. User.parse may
                                                // return null, and the next check handles that case.
                                                User user = User.parse((JSONObject) responseObject.getData());

                                                // A user counts as valid only when its type id
                                                // differs from User.INVALID_USER_TYPE; a null or
                                                // invalid user gets the login-failed snackbar.
                                                if (user != null && isUserValid(user)) {
                                                    boolean isSavedSuccessfully = UserCredentialPersister.setUser(getApplicationContext(), user);
                                                    // Navigation happens only after the user has been
                                                    // persisted. finish then removes the login screen,
                                                    // so Back from the event board does not return here.
                                                    if (isSavedSuccessfully) {
                                                        Intent intent = new Intent(LoginActivity.this, EventBoardActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        SnackExhibitor.loginFailed(usernameEt);
                                                    }
                                                } else if (usernameEt != null) {
                                                    SnackExhibitor.loginFailed(usernameEt);
                                                }
                                            }

                                            @Override
                                            public void requestFailed(ResponseObject responseObject) {
                                                // A failed request shows the same snackbar as a
                                                // rejected user, then closes the progress dialog and
                                                // logs the response.
                                                if (usernameEt != null)
                                                    SnackExhibitor.loginFailed(usernameEt);
                                                progressDialog.dismiss();
                                                AMLog.d(" requestFailed() called with: object = [" + responseObject + "]");
                                            }
                                        });
                                    }
                                }
                            })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Any reCAPTCHA failure shows a single-button dialog whose button only
                            // dismisses it, and no login request is made.
                            DialogUtil.getSingleButtonDialog(LoginActivity.this, "Verification Failure", "We encountered failure against your verification.\nPlease try again.", "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                            // An ApiException carries a status code, which is logged in readable
                            // form through CommonStatusCodes; other exceptions log only their
                            // message.
                            if (e instanceof ApiException) {
                                ApiException apiException = (ApiException) e;
                                Log.d("TAG", "Error message: " +
                                        CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                            } else {
                                Log.d("TAG", "Unknown type of error: " + e.getMessage());
                            }
                        }
                    });

        }
    }

    private boolean isUserValid(User user) {
        return user.getUserTypeId() != User.INVALID_USER_TYPE;
    }

    private void initWidget() {
        usernameEt = (EditText) findViewById(R.id.login_username_et);
        passwordEt = (EditText) findViewById(R.id.login_password_et);
        passwordEt.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.login_btn).setOnClickListener(loginClickListener);
        findViewById(R.id.login_forget_password_tv).setOnClickListener(forgotPasswordClickListener);
        // One dialog is created here and reused across attempts. It cannot be closed with Back or
        // by touching outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.login_progress_message));
        viewPassword = (ImageView) findViewById(R.id.login_password_visibility_toggle_btn);
        viewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing while the password field is empty.
                if (passwordEt.length() > 0) {
                    // The visible state is recognised only by an input type exactly equal to
                    // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, and any other type counts as masked.
                    // Example: from masked, a tap sets the visible variation and the enabled icon;
                    // a second tap sets class text plus the password variation and the plain icon.
                    if (passwordEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                        viewPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_pass_view));
                        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        viewPassword.setImageDrawable(getResources().getDrawable(R.drawable.ic_pass_view_enabled));
                        passwordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    passwordEt.setSelection(passwordEt.length());
                }
            }
        });
    }
}
