/*
 * Receives the result of a last-known-location task, treats it as a Location, logs a debug line
 * through the service's context and tag, and passes the location to the service's static
 * forwardLocation.
 */
package app.location.callback;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.utils.AppUtils;

import net.lanvefen.android.visitrange.service.LocationUpdatesService;

public final class LastLocationListener<TResult> implements OnSuccessListener<TResult> {
    public final LocationUpdatesService mService;

    public LastLocationListener(LocationUpdatesService mService) {
        this.mService = mService;
    }

    @Override
    public void onSuccess(TResult result) {
        // The cast expects the task to yield a Location, and any other result type throws
        // ClassCastException here.
        Location location = (Location) result;
        AppUtils.Companion.logDebug(LocationUpdatesService.getContext(mService), mService.tag + " getLastLocation : ");
        LocationUpdatesService.forwardLocation(mService, location);
    }
}
