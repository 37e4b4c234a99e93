/*
 * Lets a caller show, hide or query a floating action button and set its click listener.
 */
package com.norrolio.campusapp.callback;

import android.view.View;

public interface FabCommunicator {

    void showFab(Boolean alterDrawable, Boolean toAnimate);

    void hideFab();

    boolean isFabShown();

    void setupFabClickListener(View.OnClickListener onFabClick);
}
