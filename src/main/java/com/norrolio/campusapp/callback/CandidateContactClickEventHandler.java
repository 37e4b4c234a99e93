/*
 * Callbacks for a candidate contact list: an item click with its position, and a change in the
 * selection count.
 */
package com.norrolio.campusapp.callback;

import android.view.View;

import com.norrolio.campusapp.model.candidateModel.CandidateContact;

public interface CandidateContactClickEventHandler {
    void onItemClick(View v, CandidateContact candidateContact, int pos);
    void onCandidateSelectionChange(int selectionSize);
}
