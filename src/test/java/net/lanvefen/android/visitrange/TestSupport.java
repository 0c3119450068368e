package net.lanvefen.android.visitrange;

import android.location.Location;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ViewModelProvider;

import net.lanvefen.android.visitrange.db.AppDatabase;
import net.lanvefen.android.visitrange.service.LocationUpdatesService;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the app keeps a database and the service's handler in statics, which
 * outlive one test's application, and Room and Play services answer on other threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Closes and forgets the shared database, forgets the last service's handler, and forgets the
     * view model factory that keeps the first test's application.
     */
    public static void resetAppState() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        field.set(null, null);
        LocationUpdatesService.Companion.setHandler(null);
        LocationUpdatesService.Companion.setLastLocation(new Location(""));
        field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }
}
