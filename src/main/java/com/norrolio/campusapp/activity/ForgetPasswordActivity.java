/*
 * Resets a forgotten password in two steps: it checks that the entered username is a valid phone
 * number or email, then asks the server to send an OTP to it. After a successful request, a
 * SendOTPDialog opens and reports back through onResendClicked or onSubmitClicked. A submit sends
 * the new password and the PIN; on success the app returns to LoginActivity. Requests carry this
 * activity, and onStop cancels every request in the shared queue tagged with it.
 */
package com.norrolio.campusapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.callback.onDialogListener;
import com.norrolio.campusapp.dialog.SendOTPDialog;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.view.SnackExhibitor;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.RequestManager;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.Utility;

public class ForgetPasswordActivity extends CampBaseActivity implements onDialogListener {
    private ProgressDialog progressDialog;

    private Button reset_password;
    private EditText usernameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initWidget();
        reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reset_password_username = usernameEt.getText().toString();
                boolean isUserNameValid = false;
                if (TextUtils.isEmpty(reset_password_username)){
                    SnackExhibitor.emptyResetPassword(usernameEt);
                }else{
                    // check whether a number or an email was entered.
                    try {
                        Double.parseDouble(reset_password_username);
                        if(!CampUtil.isPhoneNumberValid(reset_password_username)){
                            SnackExhibitor.showSnackBar(usernameEt,R.string.invalid_number);
                        }else{
                            isUserNameValid = true;
                        }
                    } catch (NumberFormatException e) {
                        if (!Utility.isEmailValid(reset_password_username)) {
                            SnackExhibitor.invalidEmail(usernameEt);
                        }else {
                           isUserNameValid = true;
                        }
                    }
                }
                if (isUserNameValid) {
                    sendOTP(reset_password_username, true, getString(R.string.sending_otp_string));
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Volley's cancelAll(tag) drops queued and running requests whose tag is this activity, so
        // their callbacks never reach a stopped screen.
        RequestManager.getInstance().getRequestQueue().cancelAll(this);
        super.onStop();
    }

    private void showEditDialog() {
        // The OTP dialog reports user actions back to this activity through the onDialogListener
        // methods below.
        SendOTPDialog sendOTPDialog = SendOTPDialog.getInstance();
        sendOTPDialog.show(getFragmentManager(), "SendOTPDialog");
    }
    private void initWidget() {
        usernameEt = (EditText) findViewById(R.id.username_et);
        reset_password = (Button) findViewById(R.id.reset_password_btn);
        findViewById(R.id.otp_received_tv).setOnClickListener(otpReceivedListener);
    }

    private View.OnClickListener otpReceivedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showEditDialog();
        }
    };


    private  void showProgressDialog(){
        // The first call only builds the dialog and does not show it; a later call shows it unless
        // it is already showing or the activity is finishing.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.request_otp));
        }else if(!isFinishing() && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void hideProgressDialog(){
        if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
            // hide() keeps the dialog instance so showProgressDialog can show it again.
            progressDialog.hide();
        }
    }

    private void sendOTP(final String reset_password_username, final boolean showResetDialog, String message) {
        // With no connection, nothing is sent and no progress is shown.
        if (!CampUtil.isInternetConnected(this)) {
            SnackExhibitor.noInternet(usernameEt);
        } else {
            if (showResetDialog) {
                showProgress(message);
            }
            ApiHandler.sendOTP(reset_password_username, this, new RequestComplete() {
                @Override
                public void requestSuccess(ResponseObject responseObject) {
                    SnackExhibitor.showSnackBar(usernameEt, responseObject.getMessage());
                    hideProgress();
                    // The dialog fragment is not shown once the activity is finishing.
                    if (!isFinishing() && showResetDialog) {
                        showEditDialog();
                    }
                }

                @Override
                public void requestFailed(ResponseObject responseObject) {
                    hideProgress();
                    SnackExhibitor.showSnackBar(usernameEt, responseObject.getMessage());
                }
            });
        }
    }

    @Override
    public void onResendClicked() {
        // Sends the field's current text again without repeating the phone or email check from the
        // button handler.
        sendOTP(usernameEt.getText().toString(), true, getString(R.string.resending_otp_string));
    }

    @Override
    public void onSubmitClicked(String password, String pin) {
        showProgress("Resetting Password");
        ApiHandler.resetPassword(password, pin, this, new RequestComplete() {
            @Override
            public void requestSuccess(ResponseObject responseObject) {
                hideProgress();
                SnackExhibitor.showSnackBar(usernameEt, responseObject.getMessage());
                // With CLEAR_TOP, an existing LoginActivity in the back stack is brought forward
                // and every activity above it, this one included, is finished.
                Intent intent = new Intent(ForgetPasswordActivity.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void requestFailed(ResponseObject responseObject) {
                hideProgress();
                SnackExhibitor.showSnackBar(usernameEt, responseObject.getMessage());
            }
        });
    }
}
