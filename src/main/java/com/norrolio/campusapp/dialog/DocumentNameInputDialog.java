/*
 * Asks the user for a document name in a dialog that cannot be cancelled by back press or an
 * outside touch. Typing the reserved name "signature" disables the upload button, and the name is
 * sanitised before it is passed to the OnDocumentNameSubmitListener. The listener is carried in
 * the fragment arguments, which is why it must be Serializable. The upload button's click handler
 * is installed in onShow, so the dialog stays open on empty input and closes only after the
 * listener receives the name. The text watcher and click handler share the positiveButton field,
 * which onShow assigns.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrolio.campusapp.R;
import com.norrolio.commonslib.utils.UserToast;

import java.io.Serializable;

public class DocumentNameInputDialog extends DialogFragment {

    private static final String ARG_DOCUMENT_NAME_SUBMIT_LISTENER = "documentNameSubmitListener";
    /**
     * Compared case-insensitively after trimming, so variants in letter case are also rejected.
     */
    private static final String DEFAULT_SIGNATURE_NAME = "signature";
    private OnDocumentNameSubmitListener documentNameSubmitListener;
    /**
     * Assigned in onShow from the created AlertDialog; both the text watcher and the submit path
     * enable or use it.
     */
    private Button positiveButton;

    /**
     * @param documentNameSubmitListener called when positive button is pressed and a validation with proper doc name is met
     * @return a input dialog fragment
     */
    public static DocumentNameInputDialog getInstance(OnDocumentNameSubmitListener documentNameSubmitListener) {
        DocumentNameInputDialog documentNameInputDialog = new DocumentNameInputDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_DOCUMENT_NAME_SUBMIT_LISTENER, documentNameSubmitListener);
        documentNameInputDialog.setArguments(bundle);
        return documentNameInputDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set; submitting then neither notifies anyone nor
            // dismisses the dialog.
            documentNameSubmitListener = (OnDocumentNameSubmitListener) getArguments().getSerializable(ARG_DOCUMENT_NAME_SUBMIT_LISTENER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null root is fine because the AlertDialog supplies the parent through setView.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_document_name_input, null);
        final EditText documentNameEt = (EditText) dialogView.findViewById(R.id.document_name_input_et);

        documentNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison ignores case and, as the submit trims, surrounding spaces, so
                // "Signature" or "SIGNATURE " also disables the upload button.
                if (DEFAULT_SIGNATURE_NAME.equalsIgnoreCase(s.toString().trim())) {
                    documentNameEt.setError("Document name can't be 'signature'.");
                    positiveButton.setEnabled(false);
                } else {
                    documentNameEt.setError(null);
                    positiveButton.setEnabled(true);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(dialogView);
        // Without cancellation, the dialog closes only through the cancel button or a successful
        // submit.
        builder.setCancelable(false);
        builder.setTitle(R.string.dialog_document_name_input_title);
        // No listener is set here; the real handler is attached in onShow, which bypasses
        // AlertDialog's automatic dismiss on click.
        builder.setPositiveButton(R.string.upload_document, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming means input of only spaces counts as empty and shows the toast
                        // instead.
                        String documentName = documentNameEt.getText().toString().trim();
                        if (!TextUtils.isEmpty(documentName)) {
                            // Every character other than ASCII letters, digits, dot or hyphen
                            // becomes an underscore, so "my cv 2.pdf" becomes "my_cv_2.pdf" and
                            // "Résumé v1" becomes "R_sum__v1".
                            documentName = documentName.replaceAll("[^a-zA-Z0-9.-]", "_");
                            if (documentNameSubmitListener != null) {
                                documentNameSubmitListener.onDocumentNameSubmit(documentName);
                                // Dismissing only after the callback keeps the dialog open when no
                                // listener exists.
                                dialog.dismiss();
                            }
                        } else {
                            UserToast.show(getActivity(), R.string.empty_document_name_message);
                        }
                    }
                });
            }
        });
        return alertDialog;
    }

    /**
     * An interface to receive callback when document name is submitted and validation is met.
     */
    public interface OnDocumentNameSubmitListener extends Serializable {
        /**
         * Receives the trimmed and sanitised name, never an empty one.
         */
        void onDocumentNameSubmit(String documentName);
    }
}
