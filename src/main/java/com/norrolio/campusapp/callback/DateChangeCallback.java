/*
 * Callback receiving a changed date, passed as a string.
 */
package com.norrolio.campusapp.callback;

public interface DateChangeCallback {
    void onDateChange(String date);
}
