/*
 * Callback with a single init step for an interviewer fragment.
 */
package com.norrolio.campusapp.callback;

public interface InterviewerFragmentCallback {
    void init();
}
