/*
 * Shows the message extra of each broadcast it receives as a toast, without checking the intent's
 * action.
 */
package com.norrolio.campusapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norrolio.commonslib.utils.UserToast;

public class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_DISPLAY_MESSAGE = "campus.app.action.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "extraMessage";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        // isEmpty catches both a missing extra and an empty string, so neither shows a toast.
        if (!TextUtils.isEmpty(message)) {
            UserToast.show(context, message);
        }
    }

}
