/*
 * Hosts the app's navigation drawer and toolbar around a navigation graph and places an ad view
 * under the content. onCreate wires the toolbar, drawer and NavController through an
 * AppBarConfiguration whose five top-level destinations show the drawer icon instead of an up
 * arrow; onSupportNavigateUp later reuses that configuration. Options menu items and the share
 * destination call into AppUtils helpers. The ad view is created in onPostCreate only when
 * isTestLab is false, so the resume, pause and destroy callbacks forward to it only when it
 * exists.
 */
package net.lanvefen.android.visitrange.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.lanvefen.android.visitrange.R;
import net.lanvefen.android.visitrange.provider.UpdateContentProvider;
import net.lanvefen.android.visitrange.ui.debug.DebugFragment;

import app.ui.AdInitListener;
import app.ui.AdLayoutListener;
import app.ui.NavigateUpListenerAdapter;
import app.utils.AppUtils;
import app.utils.ThemedContext;

public final class MainActivity extends AppCompatActivity implements DebugFragment.OnListFragmentInteractionListener {
    public AppBarConfiguration appBarConfiguration;
    public AdView adView;
    public FloatingActionButton fab;
    public final String className;
    public boolean adRequested;
    public FrameLayout adLayout;

    @Override
    public void attachBaseContext(Context newBase) {
        // The incoming context is replaced by the result of wrapWithLocale before the activity
        // uses it, so every later resource lookup goes through the wrapped context.
        super.attachBaseContext(ThemedContext.Companion.wrapWithLocale(newBase, AppUtils.Companion.getLocale(newBase)));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; the default back handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // className is assigned in the constructor, so it is already available for logging here.
        AppUtils.Companion.logDebug(this, this.className + " onCreate :");

        // The theme is set before super.onCreate and setContentView so that the layout is inflated
        // with it.
        this.setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);

        Toolbar toolbar = this.findViewById(R.id.toolbar);

        this.setSupportActionBar(toolbar);

        this.fab = this.findViewById(R.id.fab);

        // The button is shown, but clicks on it do nothing.
        this.fab.setOnClickListener(NoOpClickListener.instance);

        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);

        NavigationView navView = this.findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                AppUtils.Companion.logDebug(MainActivity.this,
                        MainActivity.this.className + " addOnDestinationChangedListener : " + destination.getId());
                // Each arrival at the share destination also launches sharing, whether it is
                // reached from the drawer or any other way.
                if (destination.getId() == R.id.nav_share) {
                    AppUtils.Companion.shareApp(MainActivity.this);
                }
            }
        });

        // Top-level destinations, collected into a set
        Integer[] topLevelIds = {R.id.nav_visit, R.id.nav_settings, R.id.nav_share, R.id.nav_about, R.id.nav_debug};
        // With five ids, the multi-element branch runs and builds a LinkedHashSet sized by
        // mapCapacity(5) that keeps insertion order. One id would give a single-element set, and
        // no ids would give an empty set.
        Collection topLevelIdSet;
        if (topLevelIds.length > 0) {
            int length = topLevelIds.length;
            if (length != 0) {
                if (length != 1) {
                    topLevelIdSet = new LinkedHashSet<>(MapsKt.mapCapacity(topLevelIds.length));
                    for (Integer id : topLevelIds) {
                        topLevelIdSet.add(id);
                    }
                } else {
                    topLevelIdSet = SetsKt.setOf(topLevelIds[0]);
                }
            } else {
                topLevelIdSet = EmptySet.INSTANCE;
            }
        } else {
            topLevelIdSet = EmptySet.INSTANCE;
        }

        Set topLevelDestinations = new HashSet<>();
        topLevelDestinations.addAll(topLevelIdSet);
        // The adapter is given FalseSupplier, whose invoke always yields false.
        NavigateUpListenerAdapter upListener = new NavigateUpListenerAdapter(FalseSupplier.instance);
        // onSupportNavigateUp() reads this field without a null check, so it must be assigned
        // before up navigation can occur.
        this.appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).setOpenableLayout(drawerLayout).setFallbackOnNavigateUpListener(upListener).build();

        // The toolbar gets its titles and its drawer or up icon from the controller, and the
        // drawer menu selects destinations through the same controller.
        NavigationUI.setupActionBarWithNavController(this, navController, this.appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        this.showFab();
        AppUtils.Companion.showAboutIfUpdated(this, false);
        // The query result is never read: a returned cursor is closed at once, and a null result
        // is tolerated.
        Cursor cursor = this.getContentResolver().query(UpdateContentProvider.Table01.Companion.getCONTENT_URI(),
                UpdateContentProvider.Companion.getCOLUMNS(), null, null, "dummy ASC");
        if (cursor != null) {
            cursor.close();
        }

        // Deletes the stored zoom tables once
        SharedPreferences prefs = this.getSharedPreferences("google_bug", 0);
        if (!prefs.contains("fixed")) {
            File tables = new File(this.getFilesDir(), "ZoomTables.data");
            tables.delete();
            prefs.edit().putBoolean("fixed", true).apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.Companion.logDebug(this, this.className + " onCreateOptionsMenu : ");
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.Companion.logDebug(this, this.className + " onOptionsItemSelected : " + item.getItemId());
        // Handled items return true to stop further dispatch, and unknown ids go to the
        // superclass.
        switch(item.getItemId()) {
            case R.id.action_about:
                // Called with true here, whereas onCreate passes false.
                AppUtils.Companion.showAboutIfUpdated(this, true);
                return true;
            case R.id.action_settings:
                AppUtils.Companion.openSettings(this);
                return true;
            case R.id.action_share:
                AppUtils.Companion.shareApp(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.adLayout = this.findViewById(R.id.linear_layout_ad);
        // When isTestLab returns true, nothing here runs: the ad container keeps its layout
        // visibility and adView stays null, which is why the resume, pause and destroy callbacks
        // null-check it.
        if (!AppUtils.Companion.isTestLab(this)) {
            this.adLayout.setVisibility(View.VISIBLE);

            MobileAds.initialize(this, AdInitListener.instance);
            this.adView = new AdView(this);
            this.adLayout.addView(this.adView);

            // AdLayoutListener receives the activity and is notified on each global layout pass of
            // the ad container.
            this.adLayout.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutListener(this));
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (this.adView != null) {
            this.adView.resume();
        }

        // Orientation and theme are reapplied on every resume, not only at creation.
        AppUtils.Companion.applyOrientation(this, null);

        AppUtils.Companion.applyTheme(this, null);
    }

    /**
     * Opens the drawer at a top-level destination; otherwise navigates up.
     */
    @Override
    public boolean onSupportNavigateUp() {

        AppUtils.Companion.logDebug(this, this.className + " onSupportNavigateUp : ");

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // At a top-level destination, the action opens the drawer instead of navigating up.
        // The fallback is consulted only when up navigation did not happen; its result must be
        // a Boolean.
        // The superclass is asked only when nothing above handled the action.
        return NavigationUI.navigateUp(navController, this.appBarConfiguration) || super.onSupportNavigateUp();

    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown runs.
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad view is paused before the superclass pause, while onResume resumes it after the
        // superclass.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public final void showFab() {
        // Relies on fab having been assigned in onCreate; calling this earlier throws
        // NullPointerException.
        this.fab.show();
    }

    public MainActivity() {
        // The simple class name prefixes every debug log line this activity writes.
        this.className = MainActivity.class.getSimpleName();
    }
}
