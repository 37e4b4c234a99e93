package com.norrolio.campusapp.listener;

import android.view.View;

import com.norrolio.campusapp.model.NameUrlPair;

/**
 * Listener to handle in-candidate-list report view events
 *
 */
public abstract class ViewReportActionListener implements View.OnClickListener {

    /**
     * These are fixed at construction. Every click forwards these same three values, with the
     * clicked view, to onViewReportAction.
     */
    private NameUrlPair nameUrlPair;
    private long candidateId;
    private int position;

    public ViewReportActionListener(NameUrlPair nameUrlPair, long candidateId, int position) {
        this.nameUrlPair = nameUrlPair;
        this.candidateId = candidateId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        onViewReportAction(view, nameUrlPair, candidateId, position);
    }

    /**
     * Handles in-candidate-list report view
     *
     * @param view
     * @param nameUrlPair the name url pair instance
     * @param candidateId the candidate id
     * @param position
     */
    public abstract void onViewReportAction(View view, NameUrlPair nameUrlPair, long candidateId, int position);
}
