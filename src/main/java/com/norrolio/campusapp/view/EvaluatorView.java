/*
 * Shows one evaluation as a titled rating bar with a status label and a comment icon, and writes
 * rating changes back into that evaluation. The constructor stores the evaluation, listener and
 * read-only flag before init inflates the layout, so init can use them. Each rating change updates
 * the Evaluation's marks, refreshes the label and passes the same changed object to the listener.
 * The comment icon opens a dialog on the hosting EvaluationActivity.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.EvaluationActivity;
import com.norrolio.campusapp.dialog.EvaluationCommentDialog;
import com.norrolio.campusapp.model.processModel.Evaluation;

public class EvaluatorView extends RelativeLayout implements RatingBar.OnRatingBarChangeListener {

    private Context context;
    private Evaluation evaluation;
    private TextView evaluationStatusTv;
    private OnEvaluationChangeListener evaluationChangeListener;
    /**
     * True for read-only mode: the rating bar cannot be changed, and the comment icon appears only
     * when feedback exists.
     */
    private boolean isIndicator;
    private ImageView addComment;

    public EvaluatorView(Context context, @NonNull Evaluation evaluation, @NonNull OnEvaluationChangeListener evaluationChangeListener, boolean isIndicator) {
        super(context);
        this.context = context;
        this.evaluation = evaluation;
        this.evaluationChangeListener = evaluationChangeListener;
        this.isIndicator = isIndicator;
        init();
    }

    private void init() {

        View view = View.inflate(getContext(), R.layout.evaluator_view_layout, null);
        TextView evaluationTitle = (TextView) view.findViewById(R.id.evaluator_view_title);
        addComment = (ImageView) view.findViewById(R.id.iv_eval_add_comment);
        // In editable mode the icon keeps the layout's default image and stays visible.
        if (isIndicator) {
            if (evaluation.getEvaluationFeedback() != null && !evaluation.getEvaluationFeedback().isEmpty()) {
                addComment.setImageResource(R.drawable.ic_view_comment);
            } else {
                addComment.setVisibility(GONE);
            }
        }
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationCommentDialog commentDialog = EvaluationCommentDialog.newInstance(evaluation, isIndicator);
                // The context must be an EvaluationActivity; any other context throws
                // ClassCastException on click.
                commentDialog.show(((EvaluationActivity) context).getFragmentManager(), "comment dialog");
            }
        });
        evaluationTitle.setText(evaluation.getEvaluationName());
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.evaluator_view_evaluation_rating_bar);
        // The rating is set before the listener is attached, so the initial value does not trigger
        // onRatingChanged.
        ratingBar.setRating(evaluation.getMarks());
        ratingBar.setOnRatingBarChangeListener(this);
        ratingBar.setIsIndicator(isIndicator);
        evaluationStatusTv = (TextView) view.findViewById(R.id.evaluator_view_evaluation_rating_status);
        setEvaluationStatus(evaluation.getMarks());
        addView(view);
    }

    private void setEvaluationStatus(Float marks) {

        // Rounds half up, e.g. 2.5 gives 3 and 3.4 gives 3.
        int roundedMarks = Math.round(marks);

        String statusString = getEvaluationStatusString(roundedMarks);

        evaluationStatusTv.setText(statusString);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // fromUser is ignored, so rating changes made in code also update the model and notify the
        // listener.
        updateEvaluation(rating);
        setEvaluationStatus(rating);
        if (evaluationChangeListener != null) {
            evaluationChangeListener.onEvaluationChange(evaluation);
        }
    }

    private void updateEvaluation(float marks) {
        evaluation.setMarks(marks);
    }


    private String getEvaluationStatusString(int roundedMarks) {
        String statusString = "";

        // Only 0 to 5 have a status text; any other rounded value leaves the label empty.
        switch (roundedMarks) {
            case 0:
                statusString = getContext().getString(R.string.evaluation_status_zero_star);
                break;
            case 1:
                statusString = getContext().getString(R.string.evaluation_status_one_star);
                break;
            case 2:
                statusString = getContext().getString(R.string.evaluation_status_two_star);
                break;
            case 3:
                statusString = getContext().getString(R.string.evaluation_status_three_star);
                break;
            case 4:
                statusString = getContext().getString(R.string.evaluation_status_four_star);
                break;
            case 5:
                statusString = getContext().getString(R.string.evaluation_status_five_star);
                break;
        }

        return statusString;
    }

    /**
     * Receives the evaluation whose marks were just changed.
     */
    public interface OnEvaluationChangeListener {
        void onEvaluationChange(Evaluation evaluation);
    }

}
