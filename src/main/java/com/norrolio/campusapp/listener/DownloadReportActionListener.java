package com.norrolio.campusapp.listener;

import android.view.View;

import com.norrolio.campusapp.model.NameUrlPair;

/**
 * Listener to handle in-candidate-list download button click events
 *
 */
public abstract class DownloadReportActionListener implements View.OnClickListener {

    /**
     * These three values are fixed when the listener is created. Every click reports them as they
     * were then, so each row needs its own listener.
     */
    private NameUrlPair nameUrlPair;
    private long candidateId;
    private int position;

    public DownloadReportActionListener(NameUrlPair nameUrlPair, long candidateId, int position) {
        this.nameUrlPair = nameUrlPair;
        this.candidateId = candidateId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed through unchanged, alongside the captured values.
        onDownloadReportAction(view, nameUrlPair, candidateId, position);
    }

    /**
     * Handles in-candidate-list report download
     *
     * @param view
     * @param nameUrlPair the name url pair instance
     * @param candidateId the candidate id
     * @param position    clicked item position
     */
    public abstract void onDownloadReportAction(View view, NameUrlPair nameUrlPair, long candidateId, int position);
}
