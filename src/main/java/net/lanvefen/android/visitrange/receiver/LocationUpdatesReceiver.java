/*
 * Logs the latitude and longitude of each location in a fused-location broadcast; nothing is
 * stored or forwarded.
 */
package net.lanvefen.android.visitrange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationResult;

import app.utils.AppUtils;

public final class LocationUpdatesReceiver extends BroadcastReceiver {

    public final String tag = LocationUpdatesReceiver.class.getSimpleName();

    public LocationUpdatesReceiver() {
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        AppUtils.Companion.logDebug(context, tag + " onReceive : ");

        // Returns null when the intent holds no location result, and then only the entry log line
        // is written.
        LocationResult result = LocationResult.extractResult(intent);
        if (null != result) {
            for (Location location : result.getLocations()) {
                AppUtils.Companion.logDebug(context, tag + " onCreateView location : " +
                        location.getLatitude() + " " + location.getLongitude());
            }
        }
    }
}
