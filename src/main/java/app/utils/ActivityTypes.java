/*
 * Maps activity-recognition type codes from DetectedActivity to localized labels, and starts or
 * stops activity recognition together with the location-updates service. The static methods on the
 * outer class forward to the single Companion instance, so Java and Kotlin callers run the same
 * code. Starting registers transitions on ActivityTransitionReceiver's registrar and then starts
 * LocationUpdatesService. Stopping unregisters first and then stops the service.
 */
package app.utils;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.DetectedActivity;

import net.lanvefen.android.visitrange.R;
import net.lanvefen.android.visitrange.receiver.ActivityTransitionReceiver;
import net.lanvefen.android.visitrange.service.LocationUpdatesService;

public final class ActivityTypes {

    public static final Companion Companion = new Companion();

    // Static forwarders for Kotlin callers, as @JvmStatic would generate them.
    public static String getActivityTypeName(Resources res, int type) { return Companion.getActivityTypeName(res, type); }
    public static String getEmptyActivityName(Resources res, int type) { return Companion.getEmptyActivityName(res, type); }
    public static void startActivityRecognition(Context context, boolean stop) { Companion.startActivityRecognition(context, stop); }
    public static void stopActivityRecognition(Context context) { Companion.stopActivityRecognition(context); }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Any code outside the seven listed cases, including values a newer library might add,
         * gets the unknown label. res must be non-null because every branch reads from it.
         */
        public final String getActivityTypeName(Resources res, int type) {

            switch (type) {
                case DetectedActivity.IN_VEHICLE: return res.getString(R.string.activity_type_in_vehicle);
                case DetectedActivity.ON_BICYCLE: return res.getString(R.string.activity_type_on_bicycle);
                case DetectedActivity.WALKING: return res.getString(R.string.activity_type_walking);
                case DetectedActivity.RUNNING: return res.getString(R.string.activity_type_running);
                case DetectedActivity.ON_FOOT: return res.getString(R.string.activity_type_on_foot);
                case DetectedActivity.STILL: return res.getString(R.string.activity_type_still);
                case DetectedActivity.TILTING: return res.getString(R.string.activity_type_tilting);
                default: return res.getString(R.string.activity_type_unknown);
            }
        }

        /**
         * Returns the shared empty string from AppConstants for every type, so neither res nor
         * type changes the result.
         */
        public final String getEmptyActivityName(Resources res, int type) {

            return AppConstants.Companion.getEmptyString();
        }

        // Start new service for activity recognition
        public final void startActivityRecognition(Context context, boolean stop) {

            // Start activity recognition
            ActivityTransitionReceiver.registrar.registerTransitions(context);

            // The stop flag becomes startService's restart flag. When it is true, a running
            // LocationUpdatesService is stopped before it is started again.
            AppUtils.Companion.startService(context, LocationUpdatesService.class, stop);
        }

        // Stop service for activity recognition
        public final void stopActivityRecognition(Context context) {

            // Stop activity recognition
            ActivityTransitionReceiver.registrar.unregisterTransitions(context);

            AppUtils.Companion.stopService(context, LocationUpdatesService.class);
        }
    }
}
