package com.norrolio.campusapp.callback;

import android.view.View;

/**
 * To have per click handling method. This is generic without entity objects
 */
public interface SimpleRecyclerItemClickCallBack {
    /**
     * v is the clicked view and pos is the clicked item's position.
     */
    void onItemClick(View v, int pos);
}
