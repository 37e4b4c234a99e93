/*
 * Stand-in for com.google.android.gms.tasks.OnFailureListener of Google Play services.
 */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {

    void onFailure(@NonNull Exception e);
}
