/*
 * Builds an AlertDialog around a drawing pad and a name field. The Submit handler is attached once
 * the dialog is shown. It checks that something was drawn and that a name was entered. It then
 * compresses the drawing to JPEG, Base64-encodes it, and sends it with the name and the candidate
 * tag in an Intent whose action is ACTION_SIGNATURE_SUBMIT. The listener is taken from the host in
 * onAttach and used by both submit and onCancel, so the host must implement it before either can
 * run.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.listener.OnFragmentInteractionListener;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.view.SignatureView;
import com.norrolio.commonslib.utils.UserToast;

import java.io.ByteArrayOutputStream;

/**
 * Takes a drawn signature and the signer's name and hands them to the host, which must implement
 * OnFragmentInteractionListener. Submit leaves the dialog open: the host dismisses it once the
 * signature is used. Any cancel sends "ACTION_SIGNATURE_DIALOG_CANCEL".
 */
public class SignatureDialog extends DialogFragment {

    /**
     * One key serves both the argument Bundle and the submit Intent's extra, so the host reads the
     * tag under the same name it was passed in with.
     */
    private static final String EXTRA_CANDIDATE_TAG = "EXTRA_CANDIDATE_TAG";

    /**
     * Set by casting the host context in onAttach. A host that does not implement the interface
     * throws ClassCastException there.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * isSequentialFlow is taken as the callers pass it; nothing in this dialog depends on it.
     */
    public static SignatureDialog newInstance(boolean isSequentialFlow, String candidateTag) {
        SignatureDialog fragment = new SignatureDialog();
        Bundle bundle = new Bundle();
        // Only the candidate tag is stored in the arguments, so it survives the fragment being
        // recreated.
        bundle.putString(EXTRA_CANDIDATE_TAG, candidateTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.dialog_signature, null);
        final EditText nameEt = (EditText) root.findViewById(R.id.signature_dialog_name_et);
        // The pad is as wide as the screen and half as high.
        int width = CampUtil.getScreenWidth();
        final SignatureView signatureView = new SignatureView(getActivity(), width / 2, width);
        FrameLayout padContainer = (FrameLayout) root.findViewById(R.id.signature_dialog_pad_container);
        // The pad fills the container's width, and its height is half the screen width. For
        // example, a 1080-pixel-wide screen gives a pad 540 pixels high.
        padContainer.addView(signatureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 2));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setTitle(R.string.signature_dialog_title);
        // No listener here, because the default handler would dismiss the dialog. The real
        // handler is attached in onShow.
        builder.setPositiveButton(R.string.signature_dialog_submit, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss(), so that onCancel tells the host.
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed, so a name of only spaces counts as empty, and the name that is
                        // sent carries no outer spaces.
                        String name = nameEt.getText().toString().trim();
                        // The drawing is checked first. With nothing drawn and no name, only the
                        // toast shows, and the name error appears on a later tap once a stroke
                        // exists.
                        if (signatureView.getDrawingClassArrayList().isEmpty()) {
                            UserToast.show(getActivity(), R.string.signature_dialog_empty_signature);
                        } else if (TextUtils.isEmpty(name)) {
                            nameEt.setError(getString(R.string.signature_dialog_empty_name));
                        } else {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // Quality 100 is JPEG's highest setting. NO_WRAP then keeps the Base64
                            // text on a single line with no inserted line breaks.
                            signatureView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            Intent intent = new Intent("ACTION_SIGNATURE_SUBMIT");
                            intent.putExtra("EXTRA_SIGNATURE", Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
                            intent.putExtra("EXTRA_NAME", name);
                            // The tag is read back from the arguments, so it matches what
                            // newInstance stored, even after the fragment is recreated.
                            intent.putExtra(EXTRA_CANDIDATE_TAG, getArguments().getString(EXTRA_CANDIDATE_TAG));
                            // The dialog stays open after this call. Each further tap sends
                            // another Intent until the host dismisses it.
                            mListener.onFragmentInteraction(intent);
                        }
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs for both the Cancel button and a back press, since each of them cancels the dialog.
        mListener.onFragmentInteraction(new Intent("ACTION_SIGNATURE_DIALOG_CANCEL"));
    }
}
