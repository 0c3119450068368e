/*
 * Provides two helpers for the tests. resetAppState, called from every test class's tearDown, uses
 * reflection to clear the static fields that would carry one test's database, handler, last
 * location, view model factory and Play services manager into the next. waitFor polls a condition
 * while pumping the main looper, for results that arrive from background threads.
 */
package net.lanvefen.android.visitrange;

import android.location.Location;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.api.internal.GoogleApiManager;

import net.lanvefen.android.visitrange.db.AppDatabase;
import net.lanvefen.android.visitrange.service.LocationUpdatesService;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the app keeps a database and the service's handler in statics, which
 * outlive one test's application, and Room and Play services answer on other threads.
 */
public final class TestSupport {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Closes and forgets the shared database, forgets the last service's handler, the view model
     * factory that keeps the first test's application, and Play services' request manager.
     */
    public static void resetAppState() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            // Room 2.2.5 deadlocks when it is closed while a query thread is still opening it:
            // let the open finish first.
            database.getOpenHelper().getWritableDatabase();
            database.close();
        }
        // Clearing the field makes the next getDatabase call build a new instance for the current
        // test's application.
        field.set(null, null);
        LocationUpdatesService.Companion.setHandler(null);
        // The last location becomes an empty Location rather than null.
        LocationUpdatesService.Companion.setLastLocation(new Location(""));
        field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        // Clearing the factory makes the next request build one around the current application.
        field.set(null, null);
        // Play services keeps one GoogleApiManager per process; one left by an earlier test waits
        // on messages that test's looper reset dropped, and would never answer.
        for (Field manager : GoogleApiManager.class.getDeclaredFields()) {
            // Fields are matched by type rather than name, so every field holding the manager is
            // cleared.
            if (manager.getType() == GoogleApiManager.class) {
                manager.setAccessible(true);
                manager.set(null, null);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Pending main-thread work runs before each check, so callbacks posted by background
            // threads are delivered.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that comes true at
            // the last moment still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            // A short pause gives background threads time to post their results.
            Thread.sleep(20);
        }
    }
}
