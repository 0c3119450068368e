/*
 * Checks the app's boot, locale and location receivers and its activity-recognition helper under
 * Robolectric. Each is judged by the service intents the shadow application records as started or
 * stopped, and by the lines logged under the "visitrange" tag. services() and broadcast() pair
 * each step with its assertion. tearDown clears the shared statics so no test inherits another
 * test's database or service state.
 */
package net.lanvefen.android.visitrange;

import static net.lanvefen.android.visitrange.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import app.utils.ActivityTypes;

import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanvefen.android.visitrange.receiver.BootReceiver;
import net.lanvefen.android.visitrange.receiver.LocaleReceiver;
import net.lanvefen.android.visitrange.receiver.LocationUpdatesReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * This is the same default preferences file the receivers read. Writes below use commit() so
     * the value is on disk before the receiver runs.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAppState();
    }

    /**
     * Returns the text of every line logged so far under the "visitrange" tag, oldest first, for
     * comparison with the receivers' log output.
     */
    private static List<String> logs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("visitrange")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Names the service of the next started and the next stopped intent ("-" for none). */
    private String services() {
        // Each call takes the oldest intent off its queue, so the next services() call sees only
        // intents recorded after this one.
        Intent started = shadowApp.getNextStartedService();
        Intent stopped = shadowApp.getNextStoppedService();
        return (started == null ? "-" : started.getComponent().getShortClassName()) + " "
                + (stopped == null ? "-" : stopped.getComponent().getShortClassName());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // The broadcast is only queued until the main looper runs. Idling here lets every matching
        // receiver finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void activityRecognitionRegistersAndStartsOrStopsService() throws Exception {
        // With false only a start is recorded. With true both a start and a stop are recorded, so
        // the service is restarted. Stopping records only a stop.
        ActivityTypes.Companion.startActivityRecognition(app, false);
        assertEquals(".service.LocationUpdatesService -", services());
        ActivityTypes.Companion.startActivityRecognition(app, true);
        assertEquals(".service.LocationUpdatesService .service.LocationUpdatesService", services());
        ActivityTypes.Companion.stopActivityRecognition(app);
        assertEquals("- .service.LocationUpdatesService", services());
        // Play services is absent: both requests end in their failure listeners' log lines.
        waitFor(() -> logs().stream().filter(m -> m.contains("registerActivityTransition : task.addOnFailureListener"))
                .count() == 2);
        // The failure listeners run after the calls return. waitFor keeps idling the looper until
        // both register failures and the one unregister failure have been logged.
        waitFor(() -> logs().stream().anyMatch(m -> m.contains("unRegisterActivityTransition : task.addOnFailureListener")));
    }

    @Test
    public void bootStartsOrStopsTrackingBySetting() {
        // No tracking setting is stored yet, so boot takes the default and starts the service.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(".service.LocationUpdatesService -", services());
        preferences.edit().putBoolean("setting_tracking_use", false).commit();
        // Locked boot is handled like normal boot. Tracking is now off, so the service is stopped
        // instead.
        broadcast(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        assertEquals("- .service.LocationUpdatesService", services());
        // Any other action is ignored: nothing is started or stopped.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals("- -", services());
    }

    @Test
    public void localeChangeResetsAppLanguageAndRestartsTracking() {
        preferences.edit().putString("setting_locale_app_system", "de").commit();
        // Delivered with an action it does not handle, the receiver keeps the stored language and
        // touches no service.
        new LocaleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("- -", services());
        assertEquals("de", preferences.getString("setting_locale_app_system", null));
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        // A locale change overwrites the stored system language with "-" and restarts tracking as
        // a start plus a stop.
        assertEquals("-", preferences.getString("setting_locale_app_system", null));
        assertEquals(".service.LocationUpdatesService .service.LocationUpdatesService", services());
        preferences.edit().putBoolean("setting_tracking_use", false).commit();
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        // With tracking off, the same broadcast only stops the service.
        assertEquals("- .service.LocationUpdatesService", services());
    }

    @Test
    public void locationUpdatesReceiverLogsEachLocation() {
        Location first = new Location("fused");
        first.setLatitude(1.5);
        first.setLongitude(2.5);
        Location second = new Location("fused");
        second.setLatitude(-3.25);
        second.setLongitude(4.0);
        // Both fixes go under the extra key from which the location result is read back on
        // receipt.
        Intent intent = new Intent(app, LocationUpdatesReceiver.class).putExtra(
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(first, second)));
        app.sendBroadcast(intent);
        // This intent carries no result. It still logs the receipt line but no location line,
        // which is why the expected list ends with a bare receipt entry.
        app.sendBroadcast(new Intent(app, LocationUpdatesReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("LocationUpdatesReceiver onReceive : ",
                "LocationUpdatesReceiver onCreateView location : 1.5 2.5",
                "LocationUpdatesReceiver onCreateView location : -3.25 4.0",
                "LocationUpdatesReceiver onReceive : "), logs());
    }
}
