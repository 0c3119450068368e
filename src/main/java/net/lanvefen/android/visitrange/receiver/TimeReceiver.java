/*
 * Matches date, time and time-zone change broadcasts but takes no action for them.
 */
package net.lanvefen.android.visitrange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class TimeReceiver extends BroadcastReceiver {

    public TimeReceiver() {
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        // A broadcast with no action is ignored, and so is any action outside the three listed;
        // neither case changes any state.
        if (null != action) {
            if (("android.intent.action.DATE_CHANGED").equals(action) ||
                    ("android.intent.action.TIME_SET").equals(action) ||
                    ("android.intent.action.TIMEZONE_CHANGED").equals(action)
            ) {
                // Date, time and time zone changes are not handled.
            }
        }
    }
}
