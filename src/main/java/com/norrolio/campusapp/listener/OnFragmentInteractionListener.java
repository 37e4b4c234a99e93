/*
 * Callback through which a fragment passes an Intent to whatever implements it.
 */
package com.norrolio.campusapp.listener;

import android.content.Intent;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Intent intent);
}
