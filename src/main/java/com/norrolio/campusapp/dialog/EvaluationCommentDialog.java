package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.processModel.Evaluation;

/**
 * Shows an evaluation's feedback comment, and lets it be edited unless isIndicator is set. Save
 * writes the text into the Evaluation the caller passed, so the caller sees it without a callback.
 */
public class EvaluationCommentDialog extends DialogFragment {

    /**
     * The caller's own instance, kept as a field because a copy from the arguments Bundle would
     * not reach the caller.
     */
    private Evaluation evaluation;
    private boolean isIndicator;

    public static EvaluationCommentDialog newInstance(Evaluation evaluation, boolean isIndicator) {
        EvaluationCommentDialog evaluationCommentDialog = new EvaluationCommentDialog();
        evaluationCommentDialog.evaluation = evaluation;
        evaluationCommentDialog.isIndicator = isIndicator;
        return evaluationCommentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.dialog_evaluation_comment, null);
        final EditText commentEt = (EditText) root.findViewById(R.id.evaluation_comment_dialog_et);
        commentEt.setText(evaluation.getEvaluationFeedback());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setTitle(evaluation.getEvaluationName());
        if (isIndicator) {
            commentEt.setEnabled(false);
            builder.setPositiveButton(R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.evaluation_comment_dialog_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    evaluation.setEvaluationFeedback(commentEt.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
        }
        return builder.create();
    }
}
