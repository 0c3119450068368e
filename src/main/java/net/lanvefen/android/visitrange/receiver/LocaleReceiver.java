package net.lanvefen.android.visitrange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.utils.ActivityTypes;
import app.utils.AppConstants;

public final class LocaleReceiver extends BroadcastReceiver {

    public LocaleReceiver() {
    }

    /**
     * On a system locale change, the app language goes back to following the system. Tracking is
     * then restarted or stopped according to the setting.
     */
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        if (null != action && ("android.intent.action.LOCALE_CHANGED").equals(action)) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();
            //重置应用语言，跟随系统改变
            // The separator "-" is the value this setting holds after a locale change.
            editor.putString(AppConstants.Companion.getLocaleAppSystemKey(), AppConstants.Companion.getSeparator());
            editor.commit();
            editor.apply();

            // Read after the edits above, and a missing value counts as enabled.
            // startActivityRecognition gets true here, while BootReceiver passes false.
            if (preferences.getBoolean("setting_tracking_use", true)) {
                ActivityTypes.Companion.startActivityRecognition(context, true);
            } else {
                ActivityTypes.Companion.stopActivityRecognition(context);
            }
        }
    }
}
