/*
 * Keeps candidates in insertion order with no sorting and shows each one as a row holding its full
 * name and a delete icon. A click on the icon passes that row's candidate and this adapter to the
 * listener set through setCandidateDeleteListener. Every mutator calls notifyDataSetChanged, even
 * when its argument is null. isPhoneNumberPresent and isEmailPresent scan the list in order for an
 * exact string match.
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

import java.util.ArrayList;
import java.util.List;

public class ScanScreenCandidateAdapter extends BaseAdapter implements CandidateAdapter {

    private List<Candidate> candidateList;

    private Context context;

    /**
     * Optional; while it is null, clicks on the delete icon do nothing.
     */
    private OnDeleteButtonClickListener candidateDeleteListener;

    public ScanScreenCandidateAdapter(Context context) {
        candidateList = new ArrayList<>();
        this.context = context;
    }

    public void setCandidateDeleteListener(OnDeleteButtonClickListener candidateDeleteListener) {
        this.candidateDeleteListener = candidateDeleteListener;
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

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .scan_screen_candidate_list_item, parent, false);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id
                    .scan_screen_candidate_list_item_name_tv);
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id
                    .scan_screen_candidate_list_item_delete_iv);
            // The click listener is created once for each inflated row. It reads the candidate
            // from the icon's tag at click time instead of capturing a position, so a recycled row
            // reports the candidate it was last bound to.
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag checks ignore a click that arrives before the icon is bound or when
                    // its tag is not a Candidate.
                    if (candidateDeleteListener != null && v.getTag() != null && v.getTag()
                            instanceof Candidate) {
                        candidateDeleteListener.onDeleteClick((Candidate) v.getTag(), ScanScreenCandidateAdapter.this);
                    }
                }
            });

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Candidate candidate = getItem(position);

        viewHolder.nameTextView.setText(String.format(context
                .getString(R.string.common_full_name), candidate.getFirstName(),
                candidate.getLastName()));
        // The tag is reset on every bind so that the click handler always sees the candidate this
        // row now shows.
        viewHolder.deleteIcon.setTag(candidate);

        return convertView;
    }

    @Override
    public void addCandidate(@NonNull Candidate candidate) {
        // The candidate is appended at the end, and the redraw runs even when the argument is
        // null.
        if (candidate != null) {
            candidateList.add(candidate);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addCandidates(@NonNull List<Candidate> candidates) {
        if (candidates != null && !candidates.isEmpty()) {
            candidateList.addAll(candidates);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setCandidate(List<Candidate> candidates) {
        if (candidates != null) {
            candidateList.clear();
            candidateList.addAll(candidates);
        }
        notifyDataSetChanged();
    }

    @Override
    public List<Candidate> getCandidates() {
        return candidateList;
    }

    @Override
    public boolean removeCandidate(Candidate candidate) {
        boolean isRemoved = false;
        if (candidate != null) {
            // Only the first element equal to the argument is removed.
            isRemoved = candidateList.remove(candidate);
        }
        notifyDataSetChanged();
        return isRemoved;
    }

    @Override
    public boolean updateCandidate(Candidate candidate) {
        return false;
    }

    public boolean isPhoneNumberPresent(String phoneNumber) {
        boolean isPresent = false;
        for (Candidate candidate : candidateList) {
            // phoneNumber is the receiver of equals, so it must not be null, and a candidate with
            // no contact number never matches. The match is exact, so "12 34" does not match
            // "1234".
            if (phoneNumber.equals(candidate.getContactNumber())) {
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }

    public boolean isEmailPresent(String email) {
        boolean isPresent = false;
        for (Candidate candidate : candidateList) {
            if (email.equals(candidate.getEmailId())) {
                isPresent = true;
                break;
            }
        }

        return isPresent;
    }

    static class ViewHolder {
        public TextView nameTextView;
        public ImageView deleteIcon;
    }

    /**
     * The adapter is handed to the listener so that the listener can call removeCandidate on the
     * same list that raised the click.
     */
    public interface OnDeleteButtonClickListener {
        public void onDeleteClick(Candidate candidate, ScanScreenCandidateAdapter adapter);
    }
}
