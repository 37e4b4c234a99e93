package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.callback.onDialogListener;

/**
 * Collects the OTP and the new password for a password reset. The host activity must implement
 * onDialogListener: submit hands it the new password first and the OTP second, resend asks it to
 * send the OTP again.
 */
public class SendOTPDialog extends DialogFragment {

    public static SendOTPDialog getInstance() {
        return new SendOTPDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.dialog_send_otp, null);
        final EditText otpEt = (EditText) root.findViewById(R.id.send_otp_dialog_otp_et);
        final EditText passwordEt = (EditText) root.findViewById(R.id.send_otp_dialog_password_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setTitle(R.string.send_otp_dialog_title);
        // No listener here, because the default handler would dismiss even with an empty field.
        // The real handler is attached in onShow.
        builder.setPositiveButton(R.string.send_otp_dialog_submit, null);
        // The host shows a fresh dialog once the new OTP is sent.
        builder.setNeutralButton(R.string.send_otp_dialog_resend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((onDialogListener) getActivity()).onResendClicked();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String otp = otpEt.getText().toString();
                        String password = passwordEt.getText().toString();
                        if (TextUtils.isEmpty(otp)) {
                            otpEt.setError(getString(R.string.send_otp_dialog_empty_otp));
                        } else if (TextUtils.isEmpty(password)) {
                            passwordEt.setError(getString(R.string.send_otp_dialog_empty_password));
                        } else {
                            ((onDialogListener) getActivity()).onSubmitClicked(password, otp);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        return alertDialog;
    }
}
