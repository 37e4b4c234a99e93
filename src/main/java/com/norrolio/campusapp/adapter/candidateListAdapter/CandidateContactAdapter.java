/*
 * Renders a list of candidates in which each null entry becomes a loading footer, and builds each
 * candidate's row of interview-round columns while the row binds. When nothing is selected, a tap
 * hands the candidate to the listener; once any candidate is selected, taps toggle selection just
 * as long presses do. In sequential flow a toggle is allowed only for candidates rejected in some
 * round or evaluated in all rounds, and the others get an alert dialog. The list of selected
 * public ids and each contact's isSelected flag are changed together by the toggle methods, and
 * the listener is told the new selection count after every change.
 */
package com.norrolio.campusapp.adapter.candidateListAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.SupervisorDashboard;
import com.norrolio.campusapp.callback.CandidateContactClickEventHandler;
import com.norrolio.campusapp.dialog.DialogUtil;
import com.norrolio.campusapp.fragment.CandidateFragment;
import com.norrolio.campusapp.model.candidateModel.CandidateContact;
import com.norrolio.campusapp.model.candidateModel.RoundWiseStatus;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.CandidateStatusUtil;
import com.norrolio.campusapp.view.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CandidateContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null entry in the contact list is drawn with the loading-footer layout; all other entries
     * use the candidate layout.
     */
    private static final int TYPE_CANDIDATE_CONTACT = 0;
    private static final int TYPE_LOADING = 1;

    private Activity activity;
    private CandidateFragment candidateFragment;
    private ArrayList<CandidateContact> candidateContacts;
    private DisplayImageOptions displayImageOptions;
    private CandidateContactClickEventHandler listener;
    private ImageLoader imageLoader;
    /**
     * Public ids of the selected candidates; when it is empty a tap opens the candidate, and
     * otherwise a tap toggles selection.
     */
    private ArrayList<String> multiSelectCandidateList;
    /**
     * A value of 1 makes every round's score visible, whoever is viewing.
     */
    private int interviewFeedbackVisibility;
    private boolean isSequentialFlow;

    /**
     * Does not notify the RecyclerView, so callers must trigger a redraw after swapping the list.
     */
    public void setCandidateContacts(ArrayList<CandidateContact> candidateContacts) {
        this.candidateContacts = candidateContacts;
    }

    public ArrayList<String> getMultiSelectCandidateList() {
        return multiSelectCandidateList;
    }

    /**
     * Replacing this list leaves each contact's isSelected flag untouched, so the flags have to be
     * kept consistent with it separately.
     */
    public void setMultiSelectCandidateList(ArrayList<String> multiSelectCandidateList) {
        this.multiSelectCandidateList = multiSelectCandidateList;
    }

    public CandidateContactAdapter(Activity activity, ArrayList<CandidateContact> candidateContacts,
                                   CandidateFragment candidateFragment,
                                   CandidateContactClickEventHandler listener, int interviewFeedbackVisibility, boolean isSequentialFlow) {
        this.activity = activity;
        this.candidateFragment = candidateFragment;
        this.candidateContacts = candidateContacts;
        this.listener = listener;
        this.isSequentialFlow = isSequentialFlow;
        // The small default avatar is shown while loading, for an empty URL and on failure;
        // decoded images are cached in memory.
        this.displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_candidate_default_avatar_small).showImageForEmptyUri(R.drawable.ic_candidate_default_avatar_small)
                .showImageOnFail(R.drawable.ic_candidate_default_avatar_small)
                .cacheInMemory(true).build();
        this.imageLoader = ImageLoader.getInstance();
        multiSelectCandidateList = new ArrayList<>();
        this.interviewFeedbackVisibility = interviewFeedbackVisibility;
    }

    public void setViewClickListener(CandidateContactClickEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_CANDIDATE_CONTACT) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_candidate_contact, parent, false);
            viewHolder = new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_view_loading_footer, parent, false);
            viewHolder = new BlankViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_CANDIDATE_CONTACT) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;

            // Integer.parseInt throws NumberFormatException on a null or non-numeric final status;
            // a code that is missing from the map falls back to the "not evaluated" text.
            int finalStatus = Integer.parseInt(candidateContacts.get(position).getFinalStatus());
            String status = CandidateStatusUtil.finalStatusMap().get(finalStatus);
            if (status == null) {
                status = activity.getString(R.string.candidate_status_not_evaluated);
            }
            dataViewHolder.candidateFinalStatus.setText(status);
            // The literal text "null", in any case, counts as no tag, and clears a recycled row's tag.
            if (candidateContacts.get(position).getTag() != null
                    && !candidateContacts.get(position).getTag().equalsIgnoreCase("null"))
                dataViewHolder.tagAssigned.setText(candidateContacts.get(position).getTag());
            else
                dataViewHolder.tagAssigned.setText("");


            dataViewHolder.candidateFinalStatus.setTextColor(CandidateStatusUtil.getRoundStatusColor(activity, finalStatus));
            final CandidateContact candidateContact = candidateContacts.get(position);

            // Holders are recycled, so round columns from the previous binding must be cleared
            // first. Otherwise they would pile up. The divider a hidden score hid is shown again.
            if (dataViewHolder.roundInfoLinearLayout.getChildCount() > 0) {
                dataViewHolder.roundInfoLinearLayout.removeAllViewsInLayout();
            }
            // Reset on every bind, because any hidden round score below hides the divider for the
            // whole row.
            dataViewHolder.candidatesDivider.setVisibility(View.VISIBLE);

            ArrayList<RoundWiseStatus> roundWiseStatusArrayList = candidateContact.getRoundWiseStatusArrayList();
            // size() is called here without a null check, so a contact that reaches this point
            // must have a non-null round list; with zero rounds the loop doesn't run, so nothing
            // is divided by zero.
            int roundCount = roundWiseStatusArrayList.size();

            for (int i = 0; i < roundCount; i++) {
                final RoundWiseStatus roundWiseStatus = roundWiseStatusArrayList.get(i);
                RelativeLayout relativeLayout = new RelativeLayout(activity);

                RelativeLayout.LayoutParams layoutParams;
                // The column width comes from the screen width: up to three rounds share it
                // evenly, and from four rounds on each column takes a quarter. At 1080 px, 3
                // rounds give 360 px each, while 6 rounds give 270 px each and span 1620 px in
                // total.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                if (roundCount < 4) {
                    layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / roundCount, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                }

                // Padding is set in raw pixels, not dp.
                relativeLayout.setPadding(16, 16, 16, 0);
                relativeLayout.setLayoutParams(layoutParams);

                TextView roundName = new TextView(activity);
                roundName.setId(R.id.candidate_list_round_name_id);
                RelativeLayout.LayoutParams childViewRoundNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                childViewRoundNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                roundName.setText(roundWiseStatus.getProcessRoundName());
                childViewRoundNameParams.addRule(RelativeLayout.RIGHT_OF);
                relativeLayout.addView(roundName, childViewRoundNameParams);

                // The score and colored bar appear if the round's status is 4, if the host is the
                // supervisor dashboard, if the current user interviewed this round, or if feedback
                // visibility is 1. Otherwise the column shows only the round name.
                if ((Integer.parseInt(roundWiseStatus.getResultStatus()) == 4 || (activity instanceof SupervisorDashboard)
                        || roundWiseStatus.getInterviewerId() == UserCredentialPersister.getUserId(activity)
                        || interviewFeedbackVisibility == 1)) {

                    TextView roundScore = new TextView(activity);
                    roundScore.setTextColor(activity.getResources().getColor(R.color.appTextColorPrimary));
                    RelativeLayout.LayoutParams childViewRoundScoreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    childViewRoundScoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    childViewRoundScoreParams.addRule(RelativeLayout.BELOW, roundName.getId());
                    childViewRoundScoreParams.setMargins(0, 0, 0, 32);
                    roundScore.setLayoutParams(childViewRoundScoreParams);
                    roundScore.setText(String.format(activity.getString(R.string.candidate_round_score), roundWiseStatus.getObtainedMarks(), roundWiseStatus.getMaxMarks()));


                    // A thin bar pinned to the bottom of the column, colored by this round's
                    // result status.
                    View view = new View(activity);
                    RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelOffset(R.dimen.corner_3_dp));
                    viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    view.setLayoutParams(viewParams);
                    view.setBackgroundColor(CandidateStatusUtil.getRoundStatusColor(activity, Integer.parseInt(roundWiseStatus.getResultStatus())));
                    relativeLayout.addView(roundScore);
                    relativeLayout.addView(view, viewParams);
                } else {
                    // Hiding just one round's score is enough to hide the row divider.
                    dataViewHolder.candidatesDivider.setVisibility(View.GONE);
                }

                dataViewHolder.roundInfoLinearLayout.addView(relativeLayout);
                // Adds a hairline separator between columns but not after the last one, so n
                // rounds produce n-1 separators.
                if (i < (roundCount - 1)) {
                    View view = new View(activity);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            activity.getResources().getDimensionPixelOffset(R.dimen.space_0_5_dp), ViewGroup.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(params);
                    view.setBackgroundColor(activity.getResources().getColor(R.color.divider_clr_child));
                    dataViewHolder.roundInfoLinearLayout.addView(view);
                }
            }

            // The position is captured when the row binds, and the contact is looked up again when
            // the tap happens.
            dataViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (multiSelectCandidateList.size() == 0) {
                            listener.onItemClick(v, candidateContacts.get(position), position);
                        } else {
                            CandidateContact candidateContact = candidateContacts.get(position);

                            // In sequential flow a candidate with rounds still pending can't be
                            // toggled; the user sees an explanation instead.
                            if (isSequentialFlow) {
                                if (isRejectedInAnyRound(candidateContact) || areAllRoundsEvaluated(candidateContact)) {
                                    proceedToClick(candidateContact, dataViewHolder);
                                } else {
                                    showAlertMessage(candidateContact);
                                }
                            } else {
                                proceedToClick(candidateContact, dataViewHolder);
                            }

                        }

                    }
                }
            });

            // Unlike a tap, a long press toggles selection even when nothing is selected yet, so
            // it is how selection mode begins. Returning true consumes the event.
            dataViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CandidateContact candidateContact = candidateContacts.get(position);

                    if (isSequentialFlow) {
                        if (isRejectedInAnyRound(candidateContact) || areAllRoundsEvaluated(candidateContact)) {
                            proceedToLongClick(candidateContact, dataViewHolder);
                        } else {
                            showAlertMessage(candidateContact);
                        }
                    } else {
                        proceedToLongClick(candidateContact, dataViewHolder);
                    }
                    return true;
                }
            });

            imageLoader.displayImage(candidateContacts.get(position).getProfileImageUrl(), dataViewHolder.avatarImage, displayImageOptions);
            dataViewHolder.candidateNameTxt.setText(candidateContacts.get(position).getCandidateName());
            candidateContacts.get(position).getCandidateContactNo();
            // The highlight and tick are redrawn from the contact's own flag, because a recycled
            // holder may still show another candidate's state.
            if (candidateContact.getIsSelected()) {
                dataViewHolder.selectCandidateImage.setVisibility(View.VISIBLE);
                dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.login_forget_password_txt_clr));
            } else {
                dataViewHolder.selectCandidateImage.setVisibility(View.GONE);
                dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
            candidateContacts.get(position).getCandidateEmailId();
        }
    }

    /**
     * Builds a dialog with no title and one cancelable OK button that only dismisses it.
     */
    private void showAlertMessage(CandidateContact candidateContact) {
        String action = candidateContact.getCandidateName() + " should either be evaluated in all rounds OR rejected in atleast 1 round.";
        DialogUtil.getSingleButtonCancelableDialog(activity,
                "", action, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Toggles one candidate: it adds or removes the public id, updates the highlight and tick in
     * place without rebinding, flips isSelected, and reports the new count. For example, selecting
     * A and then B reports 1 and then 2; tapping A again removes its id and reports 1.
     */
    private void proceedToClick(CandidateContact candidateContact, DataViewHolder dataViewHolder) {
        if (!candidateContact.getIsSelected()) {
            multiSelectCandidateList.add(candidateContact.getCandidatePublicId());
            dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.login_forget_password_txt_clr));
            dataViewHolder.selectCandidateImage.setVisibility(View.VISIBLE);
            candidateContact.setIsSelected(true);
            listener.onCandidateSelectionChange(multiSelectCandidateList.size());
        } else {
            multiSelectCandidateList.remove(candidateContact.getCandidatePublicId());
            dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            dataViewHolder.selectCandidateImage.setVisibility(View.GONE);
            candidateContact.setIsSelected(false);
            listener.onCandidateSelectionChange(multiSelectCandidateList.size());
        }
    }


    /**
     * Does the same toggle as proceedToClick, for long presses.
     */
    private void proceedToLongClick(CandidateContact candidateContact, DataViewHolder dataViewHolder) {
        if (!candidateContact.getIsSelected()) {
            multiSelectCandidateList.add(candidateContact.getCandidatePublicId());
            dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.login_forget_password_txt_clr));
            dataViewHolder.selectCandidateImage.setVisibility(View.VISIBLE);
            candidateContact.setIsSelected(true);
            listener.onCandidateSelectionChange(multiSelectCandidateList.size());
        } else {
            multiSelectCandidateList.remove(candidateContact.getCandidatePublicId());
            dataViewHolder.container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            dataViewHolder.selectCandidateImage.setVisibility(View.GONE);
            candidateContact.setIsSelected(false);
            listener.onCandidateSelectionChange(multiSelectCandidateList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (candidateContacts.get(position) != null) ? TYPE_CANDIDATE_CONTACT : TYPE_LOADING;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever entries are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return candidateContacts.size();
    }

    /**
     * Notifies a full data change rather than a single insertion, so every visible row rebinds.
     */
    public void add(CandidateContact candidateContact) {
        candidateContacts.add(candidateContact);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        candidateContacts.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Clears the list object that was passed in, because the adapter keeps that reference rather
     * than a copy. It does not notify the RecyclerView.
     */
    public void removeAll() {
        candidateContacts.clear();
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter directly.
     */
    public ArrayList<CandidateContact> getItemList() {
        return candidateContacts;
    }

    private static class DataViewHolder extends RecyclerView.ViewHolder {

        LinearLayout roundInfoLinearLayout;
        View container;
        CircularImageView avatarImage;
        TextView candidateNameTxt, tagAssigned;
        ImageView selectCandidateImage;

        TextView candidateFinalStatus;
        View candidatesDivider;

        private DataViewHolder(View itemView) {
            super(itemView);
            this.roundInfoLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_round_info);
            this.container = itemView.findViewById(R.id.adapter_candidate_contact_container);
            this.avatarImage = (CircularImageView) itemView.findViewById(R.id.adapter_candidate_contact_avatar_iv);
            this.candidateNameTxt = (TextView) itemView.findViewById(R.id.adapter_candidate_contact_name_txt);
            this.tagAssigned = (TextView) itemView.findViewById(R.id.tv_adapter_candidate_contact_tag);
            this.selectCandidateImage = (ImageView) itemView.findViewById(R.id.iv_select_tick);
            this.candidateFinalStatus = (TextView) itemView.findViewById(R.id.tv_adapter_candidate_contact_final_status);
            this.candidatesDivider = itemView.findViewById(R.id.divider_name_container);
        }
    }

    private static class BlankViewHolder extends RecyclerView.ViewHolder {
        private BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns true at the first round whose status is 1. A null or empty round list also returns
     * true, so candidates without rounds pass the sequential check; for statuses "2","3" the
     * result is false.
     */
    public boolean isRejectedInAnyRound(CandidateContact candidateContact) {
        boolean result = false;
        if (candidateContact.getRoundWiseStatusArrayList() != null && candidateContact.getRoundWiseStatusArrayList().size() > 0) {
            for (RoundWiseStatus round : candidateContact.getRoundWiseStatusArrayList()) {
                result = isRoundRejected(round);
                if (result)
                    return true;
            }
        } else {
            return true;
        }

        return result;
    }

    /**
     * Returns false at the first round whose status is blank, 0 or 4; a null or empty round list
     * counts as fully evaluated. Statuses "2","1" give true, and "2","4" give false.
     */
    private boolean areAllRoundsEvaluated(CandidateContact candidateContact) {
        boolean result = false;
        if (candidateContact.getRoundWiseStatusArrayList() != null && candidateContact.getRoundWiseStatusArrayList().size() > 0) {
            for (RoundWiseStatus round : candidateContact.getRoundWiseStatusArrayList()) {
                result = isRoundEvaluated(round);
                if (!result)
                    return false;
            }
        } else {
            return true;
        }

        return result;
    }

    /**
     * A null or empty status is never parsed and counts as not rejected; only a status of exactly
     * 1 counts as rejected.
     */
    private boolean isRoundRejected(RoundWiseStatus round) {
        return (round != null && round.getResultStatus() != null && !round.getResultStatus().equalsIgnoreCase(""))
                && ((Integer.parseInt(round.getResultStatus()) == 1));
    }

    /**
     * A round counts as evaluated only if its status is non-blank and is neither 0 nor 4.
     */
    private boolean isRoundEvaluated(RoundWiseStatus round) {
        return (round != null && round.getResultStatus() != null && !round.getResultStatus().equalsIgnoreCase(""))
                && ((Integer.parseInt(round.getResultStatus()) != 0)) && (Integer.parseInt(round.getResultStatus()) != 4);
    }
}
