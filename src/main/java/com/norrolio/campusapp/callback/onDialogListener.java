/*
 * Receives an email and OTP when submit is clicked, or a resend request.
 */
package com.norrolio.campusapp.callback;

public interface onDialogListener {
    void onSubmitClicked(String email, String otp);
    void onResendClicked();
}
