/*
 * Tests the location tracking service: its foreground notification built from the settings, fixes
 * stored through its view model, which fixes are dropped, worker messages and activity transition
 * broadcasts. start() writes string settings, creates and starts the service with start ID 7, and
 * waits until the observed visits list has its first value. deliver() feeds fixes straight into
 * the service's location callback. waitForRows() then polls that list, which puts the newest row
 * first. The service's worker runs on its own looper, so idleWorker() must follow every message
 * before results are checked.
 */
package net.lanvefen.android.visitrange;

import static net.lanvefen.android.visitrange.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import app.location.callback.LastLocationListener;
import app.utils.ActivityTypes;
import app.visit.Visit;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lanvefen.android.visitrange.receiver.ActivityTransitionReceiver;
import net.lanvefen.android.visitrange.service.LocationUpdatesService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved so tearDown can restore the default locale after a test sets the app language.
     */
    private final Locale locale = Locale.getDefault();
    private ServiceController<LocationUpdatesService> controller;
    private LiveData<List<Visit>> rows;

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        TestSupport.resetAppState();
    }

    // Waits for the first read, so the database is open before tearDown closes it (Room 2.2.5
    // deadlocks when close() meets an open in progress).
    private LocationUpdatesService start(String... settings) throws Exception {
        // Settings come as alternating key and value pairs, each committed as a string before the
        // service starts.
        for (int i = 0; i < settings.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(settings[i], settings[i + 1]).commit();
        }
        // startCommand runs with flags 0 and start ID 7. The stop test later compares against a
        // second start ID.
        controller = Robolectric.buildService(LocationUpdatesService.class).create().startCommand(0, 7);
        idleWorker();
        rows = controller.get().viewModel.getVisitsByDate(0L);
        // observeForever activates the LiveData without a lifecycle owner, so it queries and keeps
        // updating.
        rows.observeForever(v -> { });
        waitFor(() -> rows.getValue() != null);
        return controller.get();
    }

    private static void idleWorker() {
        ShadowLooper.idleMainLooper();
        // Worker messages run on the handler's own looper, so that looper must be idled as well as
        // the main one.
        shadowOf(LocationUpdatesService.Companion.getHandler().getLooper()).idle();
    }

    private static Location fix(double lat, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        // Longitude is set equal to latitude, so one number identifies each fix in the rows.
        location.setLongitude(lat);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void deliver(LocationUpdatesService service, Location... fixes) {
        // Calling the callback directly bypasses the fused provider, which is absent here.
        service.locationCallback.onLocationResult(LocationResult.create(Arrays.asList(fixes)));
    }

    private void waitForRows(Double... latitudes) throws Exception {
        // Waits for the row count first, then checks latitudes in list order, newest first.
        waitFor(() -> rows.getValue() != null && rows.getValue().size() == latitudes.length);
        for (int i = 0; i < latitudes.length; i++) {
            assertEquals(latitudes[i], rows.getValue().get(i).latitude);
        }
    }

    private static String extra(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void startedServiceShowsSettingsAndStoresFixes() throws Exception {
        LocationUpdatesService service = start("setting_tracking_interval", "20000",
                "setting_tracking_displacement", "15", "setting_tracking_accuracy", "40", "setting_locale_app", "fr");
        assertEquals("fr", service.getResources().getConfiguration().getLocales().get(0).getLanguage());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(190927);
        // The title marks tracked activity kinds with O and untracked ones with X. The interval of
        // 20000 ms is shown as 20 s. The summary names the current activity, which is still
        // unknown.
        assertEquals("Foot O Bicycle O Vehicle O Still X Unknown X", extra(notification, Notification.EXTRA_TITLE_BIG));
        assertEquals("Interval 20 s, displacement 15 m, accuracy 40 m", extra(notification, Notification.EXTRA_BIG_TEXT));
        assertEquals("Unknown", extra(notification, Notification.EXTRA_SUMMARY_TEXT));

        deliver(service, fix(48.5, 35f));
        waitForRows(48.5);
        Visit visit = rows.getValue().get(0);
        assertEquals(35f, visit.accuracy, 0f);
        // Accuracy 35 is within the limit of 40, so the fix is stored. Its activity is -1 because
        // none has been detected yet.
        assertEquals(-1, (int) visit.activity);
        // Each batch of several fixes is stored in the order delivered: the last fix is the newest.
        // Several batches, as unordered inserts came out in order only now and then.
        for (int batch = 1; batch <= 5; batch++) {
            Location[] fixes = new Location[6];
            for (int i = 0; i < fixes.length; i++) {
                // Batch 2, for example, delivers latitudes 20 to 25 in that order.
                fixes[i] = fix(batch * 10 + i, 5f);
            }
            deliver(service, fixes);
            // One earlier row plus six per batch, so 13 rows after batch 2.
            int stored = 1 + 6 * batch;
            waitFor(() -> rows.getValue().size() == stored);
            for (int i = 0; i < fixes.length; i++) {
                // The newest row comes first, so in batch 2 row 0 is 25 (the last fix delivered)
                // and row 5 is 20.
                assertEquals(batch * 10 + 5 - i, rows.getValue().get(i).latitude, 0.0);
            }
        }

        // Tracking switched off in the settings stops the service, which the system then destroys.
        RecordingClient client = new RecordingClient(app);
        // Swapping in the recording client lets the test see which callback destroy() removes.
        service.fusedLocationClient = client;
        ActivityTypes.stopActivityRecognition(app);
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping is only recorded, so the test destroys the service itself, as the system would.
        controller.destroy();
        assertSame(service.locationCallback, client.removed);
        // Destroy removes updates for the service's own callback and cancels the notification.
        assertNull(shadowOf(manager).getNotification(190927));
    }

    /** A fused client that records the callback whose updates it was asked to remove. */
    private static class RecordingClient extends FusedLocationProviderClient {
        LocationCallback removed;

        RecordingClient(Context context) {
            super(context);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            removed = callback;
            return Tasks.forResult(null);
        }
    }

    @Test
    public void saveLocationDropsInaccurateRepeatedAndUntrackedFixes() throws Exception {
        LocationUpdatesService service = start();
        // With default settings, accuracy 31 is dropped and 30 is kept. The second fix at 2.0
        // repeats the stored position and is dropped.
        deliver(service, fix(1.0, 31f), fix(2.0, 30f), fix(2.0, 5f));
        waitForRows(2.0);
        // Still is untracked by default, so the fix at 3.0 is not stored.
        LocationUpdatesService.Companion.sendWorkerMessageWithArgs(20, DetectedActivity.STILL, 90);
        idleWorker();
        deliver(service, fix(3.0, 5f));
        LocationUpdatesService.Companion.sendWorkerMessageWithArgs(20, DetectedActivity.ON_BICYCLE, 90);
        idleWorker();
        // Bicycle is tracked, so the last-location success stores 4.0 tagged with that activity.
        new LastLocationListener<Location>(service).onSuccess(fix(4.0, 5f));
        waitForRows(4.0, 2.0);
        assertEquals(DetectedActivity.ON_BICYCLE, (int) rows.getValue().get(0).activity);
        assertEquals(30f, rows.getValue().get(1).accuracy, 0f);
    }

    @Test
    public void workerMessagesFollowServiceHandler() throws Exception {
        LocationUpdatesService service = start();
        ShadowService shadow = shadowOf(service);
        LocationUpdatesService.Companion.sendWorkerMessage(11);
        // Message 11 leaves the foreground state and removes the notification.
        idleWorker();
        assertTrue(shadow.isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(190927));
        LocationUpdatesService.Companion.sendWorkerMessageWithArgs(20, DetectedActivity.RUNNING, 80);
        idleWorker();
        // Message 20 with an activity type brings the notification back with that type in the
        // summary. Message 10 returns the summary to Unknown.
        assertEquals("Running", extra(shadow.getLastForegroundNotification(), Notification.EXTRA_SUMMARY_TEXT));
        LocationUpdatesService.Companion.sendWorkerMessage(10);
        idleWorker();
        assertEquals("Unknown", extra(shadow.getLastForegroundNotification(), Notification.EXTRA_SUMMARY_TEXT));
        // None of these messages stops the service.
        assertFalse(shadow.isStoppedBySelf());
        // A second start: the stop message stops the service with the latest start ID.
        controller.startCommand(0, 8);
        LocationUpdatesService.Companion.sendWorkerMessage(1002);
        idleWorker();
        assertTrue(shadow.isStoppedBySelf());
        // stopSelf uses the latest start ID, 8, not the first one, 7.
        assertEquals(8, shadow.getStopSelfId());
    }

    @Test
    public void activityTypeSelectsItsTrackingSetting() throws Exception {
        int[] types = {DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.ON_FOOT,
                DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.STILL, DetectedActivity.UNKNOWN,
                DetectedActivity.TILTING};
        // Walking and running share the foot setting. Tilting has no setting and code 0, so it is
        // never tracked.
        String[] settings = {"vehicle", "bicycle", "foot", "foot", "foot", "still", "unknown", null};
        int[] codes = {1, 2, 3, 3, 3, 4, 5, 0};
        // Three runs whose settings spell out each source's code bit by bit, so no two sources agree in all.
        for (int bit = 0; bit < 3; bit++) {
            boolean[] tracked = new boolean[types.length];
            for (int i = 0; i < types.length; i++) {
                // Bit 0 of the codes gives vehicle 1, bicycle 0, foot 1, still 0 and unknown 1,
                // which matches the title checked below.
                tracked[i] = (codes[i] >> bit & 1) == 1;
                if (settings[i] != null) {
                    PreferenceManager.getDefaultSharedPreferences(app).edit()
                            .putBoolean("setting_tracking_" + settings[i], tracked[i]).commit();
                }
            }
            // Each run starts a new service, which reads the settings just committed.
            LocationUpdatesService service = start();
            if (bit == 0) {
                assertEquals("Foot O Bicycle X Vehicle O Still X Unknown O", extra(shadowOf(service)
                        .getLastForegroundNotification(), Notification.EXTRA_TITLE_BIG));
            }
            for (int i = 0; i < types.length; i++) {
                LocationUpdatesService.Companion.sendWorkerMessageWithArgs(20, types[i], 50);
                idleWorker();
                // Every type must follow its setting's bit for this run. Tilting must never be
                // tracked.
                assertEquals("type " + types[i], tracked[i], service.isTracking());
            }
        }
    }

    private void transition(Integer type) {
        Intent intent = new Intent(app, ActivityTransitionReceiver.class);
        if (type != null) {
            // Wraps one ENTER event for the type into the intent extra that the receiver decodes.
            // With a null type no extra is added.
            SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
                    new ActivityTransitionEvent(type, ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                            SystemClock.elapsedRealtimeNanos()))),
                    intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        }
        app.sendBroadcast(intent);
        idleWorker();
    }

    @Test
    public void transitionBroadcastSwitchesTracking() throws Exception {
        LocationUpdatesService service = start();
        ShadowService shadow = shadowOf(service);
        transition(null);
        // A broadcast without a result leaves the activity type at -1.
        assertEquals(-1, service.getActivityType());
        transition(DetectedActivity.STILL);
        assertEquals("Still", extra(shadow.getLastForegroundNotification(), Notification.EXTRA_SUMMARY_TEXT));
        // Still is untracked, so this fix is dropped. After walking begins, only the fix at 6.0 is
        // stored, tagged as walking.
        deliver(service, fix(5.0, 5f));
        transition(DetectedActivity.WALKING);
        assertEquals("Walking", extra(shadow.getLastForegroundNotification(), Notification.EXTRA_SUMMARY_TEXT));
        deliver(service, fix(6.0, 5f));
        waitForRows(6.0);
        assertEquals(DetectedActivity.WALKING, (int) rows.getValue().get(0).activity);
    }
}
