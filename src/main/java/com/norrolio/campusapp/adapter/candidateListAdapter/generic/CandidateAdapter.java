/*
 * Common operations that screens use to fill, read and change a candidate adapter's list; each
 * implementation decides ordering, redraw timing and whether update is supported.
 */
package com.norrolio.campusapp.adapter.candidateListAdapter.generic;

import android.support.annotation.NonNull;

import com.norrolio.campusapp.model.candidateModel.Candidate;

import java.util.List;

public interface CandidateAdapter {

    void addCandidate(@NonNull Candidate candidate);
    void addCandidates(@NonNull List<Candidate> candidates);
    void setCandidate(List<Candidate> candidates);
    List<Candidate> getCandidates();
    boolean removeCandidate(Candidate candidate);
    boolean updateCandidate(Candidate candidate);
}
