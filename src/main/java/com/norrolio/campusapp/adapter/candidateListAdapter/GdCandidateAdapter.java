/*
 * Shows candidates in a list for one process round, with each row giving the candidate's name,
 * avatar, round status icon and text, and score. The round id is fixed at construction, and every
 * row reads its status and score from the candidate's RoundScore for that id. Each add, replace or
 * update sorts the list by Candidate's natural order and then calls notifyDataSetChanged so the
 * list view redraws. getView reuses row views through a ViewHolder stored in the row's tag.
 */
package com.norrolio.campusapp.adapter.candidateListAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.adapter.candidateListAdapter.generic.CandidateAdapter;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.utility.CandidateStatusUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdCandidateAdapter extends BaseAdapter implements CandidateAdapter {

    private List<Candidate> candidateList;

    /**
     * Round whose score and status every row shows; set once in the constructor and never changed.
     */
    private int processRoundId;

    private Context context;

    public GdCandidateAdapter(Context context, int processRoundId) {
        candidateList = new ArrayList<>();
        this.context = context;
        this.processRoundId = processRoundId;
    }

    @Override
    public int getCount() {
        return candidateList.size();
    }

    @Override
    public Candidate getItem(int position) {
        return candidateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a new row is inflated and has its children looked up; a recycled row already
        // carries its ViewHolder as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gd_candidate_list_item,
                    parent, false);
            viewHolder.avatarIv = (ImageView) convertView
                    .findViewById(R.id.gd_candidate_list_item_avatar_iv);
            viewHolder.candidateNameTv = (TextView) convertView
                    .findViewById(R.id.gd_candidate_list_item_name);
            viewHolder.scoreTv = (TextView) convertView
                    .findViewById(R.id.gd_candidate_list_item_score);
            viewHolder.statusTv = (TextView) convertView
                    .findViewById(R.id.gd_candidate_list_item_status_tv);
            viewHolder.statusIv = (ImageView) convertView
                    .findViewById(R.id.gd_candidate_list_item_status_indicator_iv);
            // The same small default avatar covers loading, an empty URI and a failed load, and
            // caching in memory and on disk lets a row that scrolls back in show its image without
            // fetching it again.
            viewHolder.displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_candidate_default_avatar_small)
                    .showImageForEmptyUri(R.drawable.ic_candidate_default_avatar_small)
                    .showImageOnFail(R.drawable.ic_candidate_default_avatar_small).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Candidate candidate = getItem(position);

        viewHolder.candidateNameTv.setText(String.format(context
                .getString(R.string.common_full_name), candidate.getFirstName(),
                candidate.getLastName()));
        // Called on every bind, recycled rows included, so the ImageView is pointed at the current
        // candidate's URL rather than keeping the previous one.
        ImageLoader.getInstance().displayImage(candidate.getProfileImageUrl(),
                viewHolder.avatarIv, viewHolder.displayImageOptions);

        // Status icon, status text and score all come from this one RoundScore.
        RoundScore roundScore = candidate.getRoundScoreWithProcessRoundId(processRoundId);

        //set status icon and text
        viewHolder.statusIv.setImageDrawable(CandidateStatusUtil.getRoundStatusIcon(context,
                roundScore.getResultStatus()));
        viewHolder.statusTv.setText(CandidateStatusUtil.getRoundStatusText(context, roundScore
                .getResultStatus()));

        viewHolder.scoreTv.setText(getScore(roundScore));

        return convertView;
    }

    @Override
    public void addCandidate(@NonNull Candidate candidate) {
        // Sorting after each add keeps the list in Candidate's compareTo order, which
        // Collections.sort requires Candidate to define; a null candidate changes nothing and
        // triggers no redraw.
        if (candidate != null) {
            candidateList.add(candidate);
            Collections.sort(candidateList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addCandidates(@NonNull List<Candidate> candidates) {
        // A null or empty list is ignored, so there is no sort and no redraw.
        if (candidates != null && !candidates.isEmpty()) {
            candidateList.addAll(candidates);
            Collections.sort(candidateList);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setCandidate(List<Candidate> candidates) {
        // A null argument keeps the current contents, while an empty list clears them.
        if (candidates != null) {
            candidateList.clear();
            candidateList.addAll(candidates);
            Collections.sort(candidateList);
            notifyDataSetChanged();
        }
    }

    @Override
    public List<Candidate> getCandidates() {
        // This is the backing list itself, so changes made through it skip both sorting and
        // notifyDataSetChanged.
        return candidateList;
    }

    @Override
    public boolean removeCandidate(Candidate candidate) {
        boolean isRemoved = false;
        if (candidate != null) {
            // Removal matches by Candidate.equals and drops the first equal element. Removing
            // keeps the list sorted, so no sort is needed, and the redraw runs even when nothing
            // matched.
            isRemoved = candidateList.remove(candidate);
            notifyDataSetChanged();
        }

        return isRemoved;
    }

    @Override
    public boolean updateCandidate(Candidate candidate) {
        boolean isUpdated = false;
        if (candidate != null) {
            // The update removes the equal element, adds the given instance and re-sorts, so a
            // changed sort key moves the row. If no equal element exists, nothing changes and
            // false is returned.
            if (candidateList.remove(candidate)) {
                isUpdated = candidateList.add(candidate);
                Collections.sort(candidateList);
                notifyDataSetChanged();
            }
        }

        return isUpdated;
    }

    private String getScore(RoundScore roundScore) {
        // Fills the score format resource with the total marks turned into a String and the max
        // marks passed unchanged.
        return String.format(context
                .getString(R.string.interview_round_item_score_txt), String
                .valueOf(roundScore.getTotalMarks()), roundScore.getMaxMarks());
    }

    static class ViewHolder {
        public ImageView avatarIv;
        public TextView candidateNameTv;
        public TextView scoreTv;

        public TextView statusTv;
        public ImageView statusIv;

        public DisplayImageOptions displayImageOptions;
    }
}
