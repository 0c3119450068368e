/*
 * Checks a cold start from the launcher intent. The main activity must reach resumed with a
 * five-item drawer, the map fragment as the shown destination with its button, and an action bar.
 * The test then checks that the once-only flag is set after the first launch and that a file
 * created afterwards survives a second launch.
 */
package net.lanvefen.android.visitrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import java.io.File;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.navigation.NavigationView;

import net.lanvefen.android.visitrange.ui.MainActivity;
import net.lanvefen.android.visitrange.ui.visit.VisitFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void launcherStartsMainActivityWithDrawerAndMap() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs work posted during setup, so the fragments committed there are attached before the
        // test looks them up.
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(5, menu.size());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The navigation host marks the destination it shows as the primary navigation fragment of
        // its child manager.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof VisitFragment);
        assertNotNull(shown.getView().findViewById(R.id.visit_fab));
        assertNotNull(activity.getSupportActionBar());

        // The once-only cleanup of ZoomTables.data does not run again on a second launch.
        File tables = new File(activity.getFilesDir(), "ZoomTables.data");
        assertTrue(activity.getSharedPreferences("google_bug", 0).getBoolean("fixed", false));
        // The file is created only after the first launch has run, so if the second launch cleaned
        // it up again, the exists check would fail.
        tables.createNewFile();
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(tables.exists());
    }
}
