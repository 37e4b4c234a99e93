/*
 * Backs a ListView of a candidate's interview steps, whose list mixes TestScore, RoundScore and
 * RegistrationDetails objects. getItemViewType sorts each item into one of four row kinds by its
 * class and, for a RoundScore, by its round type id. getView then inflates and binds a layout for
 * that kind and keeps a holder on the view under a key specific to that kind. Round rows show
 * score, status colour and interviewer unless the current viewer is not allowed to see them.
 * Feedback-form rows show complete or incomplete depending on whether the round has a details map.
 * updateRoundList swaps in a new list and redraws.
 */
package com.norrolio.campusapp.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.candidateModel.RegistrationDetails;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.candidateModel.TestScore;
import com.norrolio.campusapp.model.processModel.Round;
import com.norrolio.campusapp.utility.CandidateStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class InterviewRoundAdapter extends BaseAdapter {

    /**
     * Compared with each RoundScore's interviewer id, so rounds this interviewer took are always
     * shown in full.
     */
    private int interviewerId;
    /**
     * When true, every round row shows its full result, whatever the other checks say.
     */
    private boolean isFromSupervisorFlow;
    /**
     * Row kinds must stay within 0 to VIEW_TYPE_COUNT - 1, because ListView uses them as indexes
     * into its recycle pools; getViewTypeCount reports 4, which covers 0 to 3.
     */
    private static final int TEST_SCORE_VIEW_TYPE = 0;
    private static final int ROUND_SCORE_VIEW_TYPE = 1;
    private static final int PRE_REGISTRATION_FORM_TYPE = 2;
    private static final int FEEDBACK_FORM_TYPE = 3;
    private final int VIEW_TYPE_COUNT = 4;

    /**
     * Only the value 1 is tested: with 1, every round's result is shown.
     */
    private int interviewFeedbackVisibility;

    private Context context;

    /**
     * Holds objects of mixed types and is kept by reference. A caller's later changes appear at
     * the next getView, but only updateRoundList calls notifyDataSetChanged.
     */
    private List<Object> arrayList;

    public InterviewRoundAdapter(Context context, List<Object> arrayList, int interviewFeedbackVisibility, int interviewerId, boolean isFromSupervisorFlow) {
        this.context = context;
        this.arrayList = arrayList;
        this.interviewFeedbackVisibility = interviewFeedbackVisibility;
        this.interviewerId = interviewerId;
        this.isFromSupervisorFlow = isFromSupervisorFlow;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The checks run in order: TestScore, then RoundScore, then RegistrationDetails. Any other
     * object falls back to BaseAdapter's default of 0, so it is drawn as a test-score row.
     */
    @Override
    public int getItemViewType(int position) {
        // Rounds of type 5 are shown as feedback forms
        return arrayList.get(position) instanceof TestScore ? TEST_SCORE_VIEW_TYPE :
                arrayList.get(position) instanceof RoundScore ?
                        (((RoundScore)arrayList.get(position)).getRoundTypeId() == Round.ROUND_TYPE_FEEDBACK_FORM ? FEEDBACK_FORM_TYPE :
                        ROUND_SCORE_VIEW_TYPE) :
                arrayList.get(position) instanceof RegistrationDetails ? PRE_REGISTRATION_FORM_TYPE :
                super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * The id is just the position, so ids do not follow an item when updateRoundList changes the
     * order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView only passes back a convertView of the same row kind, so each branch finds its
        // holder under the tag key it used when inflating.
        switch (getItemViewType(position))
        {
            case TEST_SCORE_VIEW_TYPE:
            {
                ViewHolder scoreViewHolder = new ViewHolder();

                if(convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.test_score_item_layout, parent, false);
                    scoreViewHolder.testScoreContainer = (CardView) convertView.findViewById(R.id.cv_test_score_container);
                    scoreViewHolder.amcatHead = (TextView) convertView.findViewById(R.id.tv_test_score_name);
                    scoreViewHolder.amcatStatus = (TextView) convertView.findViewById(R.id.tv_test_score_status);
                    // The holder is stored under a key for this kind instead of the plain tag, and
                    // the else branch reads it back with that same key.
                    convertView.setTag(R.id.test_score_holder_id,scoreViewHolder);
                }else
                {
                    scoreViewHolder = (ViewHolder) convertView.getTag(R.id.test_score_holder_id);
                }
                // Both texts come from fixed resources; the TestScore item itself is never read.
                scoreViewHolder.amcatHead.setText(R.string.amcat_round_name);
                scoreViewHolder.amcatStatus.setText(String.format(context.getString(R.string.interview_round_item_status_txt), context.getString(R.string.interview_activity_amcat_score_status)));
            }
            break;

            case ROUND_SCORE_VIEW_TYPE:
            {
                ViewHolder roundScoreViewHolder = new ViewHolder();
                if(convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.interview_round_list_item, parent, false);
                    roundScoreViewHolder.roundScoreContainer = (CardView) convertView.findViewById(R.id.interview_round_list_item_container);
                    roundScoreViewHolder.roundNameTv = (TextView) convertView.findViewById(R.id.interview_round_list_item_round_name);
                    roundScoreViewHolder.roundStatusTv = (TextView) convertView.findViewById(R.id.interview_round_list_item_round_status);
                    roundScoreViewHolder.roundScoreTv = (TextView) convertView.findViewById(R.id.interview_round_list_item_round_score);
                    roundScoreViewHolder.interviewedByTv = (TextView) convertView.findViewById(R.id.interview_round_list_item_interviewed_by);
                    convertView.setTag(R.id.round_score_holder_id, roundScoreViewHolder);
                }else {
                    roundScoreViewHolder = (ViewHolder) convertView.getTag(R.id.round_score_holder_id);
                }
                // The cast holds because this branch is reached only when getItemViewType found a
                // RoundScore that is not a feedback form.
                RoundScore roundScore = (RoundScore) getItem(position);
                roundScoreViewHolder.roundNameTv.setText(roundScore.getRoundName());
                // Unless in supervisor flow, visibility is 1, the round is evaluable or it belongs
                // to this interviewer, the round shows only its name. It then uses the status 4
                // colour, and a recycled row's interviewer line is hidden too.
                if(!isFromSupervisorFlow && !roundScore.isEvaluable() && interviewerId != roundScore.getInterviewerId() && interviewFeedbackVisibility != 1){
                    roundScoreViewHolder.roundScoreContainer.setCardBackgroundColor(CandidateStatusUtil.getRoundStatusColor(context, 4));
                    // Score and status views are hidden here and made visible again in the else
                    // branch, because a recycled row may come from either state.
                    roundScoreViewHolder.roundScoreTv.setVisibility(View.GONE);
                    roundScoreViewHolder.roundStatusTv.setVisibility(View.GONE);
                    roundScoreViewHolder.interviewedByTv.setVisibility(View.GONE);
                }else{
                    // One status value drives both the card colour and the status text through
                    // CandidateStatusUtil.
                    int resultStatus = roundScore.getResultStatus();
                    roundScoreViewHolder.roundScoreTv.setVisibility(View.VISIBLE);
                    roundScoreViewHolder.roundStatusTv.setVisibility(View.VISIBLE);
                    roundScoreViewHolder.roundScoreContainer.setCardBackgroundColor(CandidateStatusUtil.getRoundStatusColor(context, resultStatus));
                    roundScoreViewHolder.roundStatusTv.setText(String.format(context.getString(R.string.interview_round_item_status_txt), CandidateStatusUtil.getRoundStatusText(context,resultStatus)));
                    // The format string takes two arguments: total marks converted with
                    // String.valueOf, and max marks passed as returned.
                    roundScoreViewHolder.roundScoreTv.setText(String.format(context.getString(R.string.interview_round_item_score_txt), String.valueOf(roundScore.getTotalMarks()), roundScore.getMaxMarks()));
                    // The line is hidden when the name is null or empty, or when the status is 4,
                    // the same status whose colour marks a hidden round.
                    if(TextUtils.isEmpty(roundScore.getInterviewerName()) || roundScore.getResultStatus() == 4)
                        roundScoreViewHolder.interviewedByTv.setVisibility(View.GONE);
                    else {
                        roundScoreViewHolder.interviewedByTv.setVisibility(View.VISIBLE);
                        roundScoreViewHolder.interviewedByTv.setText("Interviewed By: " + roundScore.getInterviewerName());
                    }
                }
            }
            break;

            case PRE_REGISTRATION_FORM_TYPE:
            {
                ViewHolder preRegistrationViewHolder = new ViewHolder();

                if(convertView == null) {
                    // Registration rows reuse the test-score layout but bind only the two texts
                    // and never set a card colour, so the card keeps the layout's own colour.
                    convertView = LayoutInflater.from(context).inflate(R.layout.test_score_item_layout, parent, false);
                    preRegistrationViewHolder.regFormHead = (TextView) convertView.findViewById(R.id.tv_test_score_name);
                    preRegistrationViewHolder.regFormStatus = (TextView) convertView.findViewById(R.id.tv_test_score_status);
                    convertView.setTag(R.id.pre_registration_holder_id,preRegistrationViewHolder);
                }else
                {
                    preRegistrationViewHolder = (ViewHolder) convertView.getTag(R.id.pre_registration_holder_id);
                }
                // Both texts are fixed resources; the RegistrationDetails item is not read.
                preRegistrationViewHolder.regFormHead.setText(R.string.pre_registration_form_round_name);
                preRegistrationViewHolder.regFormStatus.setText(R.string.interview_activity_form_status);
            }
            break;

            case FEEDBACK_FORM_TYPE:
            {
                ViewHolder feedbackFormViewHolder = new ViewHolder();

                if(convertView == null) {
                    // Feedback forms also reuse the test-score layout, but bind its texts through
                    // the holder's regForm fields, under their own tag key.
                    convertView = LayoutInflater.from(context).inflate(R.layout.test_score_item_layout, parent, false);
                    feedbackFormViewHolder.testScoreContainer = (CardView) convertView.findViewById(R.id.cv_test_score_container);
                    feedbackFormViewHolder.regFormHead = (TextView) convertView.findViewById(R.id.tv_test_score_name);
                    feedbackFormViewHolder.regFormStatus = (TextView) convertView.findViewById(R.id.tv_test_score_status);
                    convertView.setTag(R.id.registration_form_holder_id,feedbackFormViewHolder);
                }else
                {
                    feedbackFormViewHolder = (ViewHolder) convertView.getTag(R.id.registration_form_holder_id);
                }
                RoundScore roundScore = (RoundScore) getItem(position);
                feedbackFormViewHolder.regFormHead.setText(roundScore.getRoundName());
                // Any non-null map, even an empty one, counts as a completed form with the status
                // 2 colour. A null map shows the incomplete text with the status 4 colour.
                if(roundScore.getFeedbackFormDetailsMap() != null){
                    feedbackFormViewHolder.regFormStatus.setText(R.string.interview_activity_form_status);
                    feedbackFormViewHolder.testScoreContainer.setCardBackgroundColor(CandidateStatusUtil.getRoundStatusColor(context, 2));
                }else {
                    feedbackFormViewHolder.regFormStatus.setText(R.string.interview_activity_form_incomplete_status);
                    feedbackFormViewHolder.testScoreContainer.setCardBackgroundColor(CandidateStatusUtil.getRoundStatusColor(context, 4));
                }
            }
            break;
        }
        return convertView;
    }

    /**
     * Replaces the list reference and tells the ListView to redraw. Old positions and ids no
     * longer refer to the same items.
     */
    public void updateRoundList(ArrayList<Object> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * One holder class serves all four row kinds. Each kind fills only its own fields and leaves
     * the rest null.
     */
    private class ViewHolder
    {
        CardView roundScoreContainer;
        CardView testScoreContainer;
        TextView roundNameTv;
        TextView roundStatusTv;
        TextView roundScoreTv;
        TextView interviewedByTv;
        TextView amcatHead;
        TextView amcatStatus;
        TextView regFormHead;
        TextView regFormStatus;
    }
}
