/*
 * On boot completion, including the locked boot stage before the user unlocks, starts or stops
 * activity recognition according to the "setting_tracking_use" preference.
 */
package net.lanvefen.android.visitrange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.utils.ActivityTypes;

/**
 * 启动接收者
 */
public final class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        if (null != action &&
                (("android.intent.action.BOOT_COMPLETED").equals(action) ||
                        ("android.intent.action.LOCKED_BOOT_COMPLETED").equals(action))
        ) {
            // A missing preference counts as enabled, so tracking starts at boot unless it was
            // turned off; this receiver passes false where LocaleReceiver passes true.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_tracking_use", true)) {
                ActivityTypes.Companion.startActivityRecognition(context, false);
            } else {
                ActivityTypes.Companion.stopActivityRecognition(context);
            }
        }
    }

}
