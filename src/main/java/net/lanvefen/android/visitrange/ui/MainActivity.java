package net.lanvefen.android.visitrange.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import f.b.k.m_2;
import f.i.d.k_2;
import f.s.i_2;
import f.s.j_2;
import f.s.j_2$a;
import f.s.w.c;
import f.s.w.d_2;

import g.b.b.b.a.f_2;
import g.b.b.b.g.a.ce2;
import g.b.b.c.u.y;

import j.n.e_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * Hosts the navigation drawer, toolbar, navigation host and an optional banner ad.
 */
public final class MainActivity extends m_2 implements DebugFragment.OnListFragmentInteractionListener {
    public c appBarConfiguration;
    public f_2 adView;
    public FloatingActionButton fab;
    public final String className;
    public boolean adRequested;
    public FrameLayout adLayout;

    @Override
    public void attachBaseContext(Context newBase) {
        ThemedContext.Companion themedContext = ThemedContext.Companion;
        // Wraps the base context with the saved locale before the superclass sees it, so resources
        // resolve in that locale.
        super.attachBaseContext(themedContext.wrap(newBase, AppUtils.Companion.getLocale(newBase)));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (drawer.e(8388611)) {
            drawer.a(8388611);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.Companion.logDebug((Context) this, this.className + " onCreate :");

        // The theme has to be set before the content view is inflated, or it does not apply to
        // these views.
        this.setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        this.a(toolbar);

        g.b.c.f.b.a.a(g.b.c.p.a.a);

        // fab must be assigned before showFab runs below, since showFab does not check for null.
        this.fab = (FloatingActionButton) this.findViewById(R.id.fab);

        this.fab.setOnClickListener(NoOpClickListener.instance);

        DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        NavigationView navView = (NavigationView) this.findViewById(R.id.nav_view);

        NavController navController = e.a.a.a.a.a(this, R.id.nav_host_fragment);

        navController.a(new NavController.b() {
            @Override
            public final void a(NavController controller, i_2 destination, Bundle arguments) {
                AppUtils.Companion.logDebug((Context) MainActivity.this,
                        MainActivity.this.className + " addOnDestinationChangedListener : " + destination.g_4);
                // The share action runs on every arrival at the share destination, not only from
                // the menu.
                if (destination.g_4 == R.id.nav_share) {
                    AppUtils.Companion.shareApp(MainActivity.this);
                }
            }
        });

        // Top-level destinations, collected into a set
        Integer[] topLevelIds = {R.id.nav_visit, R.id.nav_settings, R.id.nav_share, R.id.nav_about, R.id.nav_debug};
        Collection topLevelIdSet;
        if (topLevelIds.length > 0) {
            int length = topLevelIds.length;
            if (length != 0) {
                if (length != 1) {
                    // A LinkedHashSet drops duplicate ids; its order is lost when the ids are
                    // copied into the HashSet below.
                    topLevelIdSet = new LinkedHashSet<>(y.c(topLevelIds.length));
                    for (Integer id : topLevelIds) {
                        topLevelIdSet.add(id);
                    }
                } else {
                    topLevelIdSet = y.e(topLevelIds[0]);
                }
            } else {
                topLevelIdSet = e_2.e;
            }
        } else {
            topLevelIdSet = e_2.e;
        }

        FalseSupplier fallback = FalseSupplier.instance;
        Set topLevelDestinations = new HashSet<>();
        topLevelDestinations.addAll(topLevelIdSet);
        NavigateUpListenerAdapter upListener = new NavigateUpListenerAdapter(fallback);
        // r() reads this field without a null check, so it must be assigned before up navigation
        // can occur.
        this.appBarConfiguration = new c(topLevelDestinations, drawerLayout, upListener, null);
        c config = this.appBarConfiguration;

        navController.a(new f.s.w.b(this, config));
        navView.setNavigationItemSelectedListener(new d_2(navController, navView));
        // The listener holds the view weakly, so it does not keep the view alive.
        WeakReference navViewWeak = new WeakReference<>(navView);
        navController.a(new f.s.w.e_2(navViewWeak, navController));
        this.showFab();
        // The rows are never read; the cursor is closed at once, and a null result is tolerated.
        Cursor cursor = this.getContentResolver().query(UpdateContentProvider.Table01.Companion2.getContentUri(),
                UpdateContentProvider.Companion2.getColumns(), null, null, "dummy ASC");
        if (cursor != null) {
            cursor.close();
        }

        // Deletes the stored zoom tables once
        SharedPreferences prefs = this.getSharedPreferences("google_bug", 0);
        // Runs at most once: the flag is saved even when the delete fails, so a failed delete is
        // not retried.
        if (!prefs.contains("fixed")) {
            File tables = new File(this.getFilesDir(), "ZoomTables.data");
            tables.delete();
            prefs.edit().putBoolean("fixed", true).apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.Companion.logDebug((Context) this, this.className + " onCreateOptionsMenu : ");
        // Returning true is what makes the inflated menu appear.
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.Companion.logDebug((Context) this, this.className + " onOptionsItemSelected : " + item.getItemId());
        switch(item.getItemId()) {
            case R.id.action_about:
                AppUtils.Companion.showAboutIfUpdated(this, true);
                return true;
            case R.id.action_settings:
                AppUtils.Companion.openSettings(this);
                return true;
            case R.id.action_share:
                AppUtils.Companion.shareApp(this);
                return true;
            default:
                // Any id not listed here goes to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.adLayout = (FrameLayout) this.findViewById(R.id.linear_layout_ad);
        // When this check is true, no ad view is created, and adView stays null for the lifecycle
        // methods that check it.
        if (!AppUtils.Companion.isTestLab(this)) {
            this.adLayout.setVisibility(View.VISIBLE);
            AdInitListener initListener = AdInitListener.instance;

            ce2.b().a(this, null, initListener);
            this.adView = new f_2(this);
            this.adLayout.addView(this.adView);

            AdLayoutListener listener = new AdLayoutListener(this);

            this.adLayout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        g.b.b.b.a.g_2 ad = this.adView;

        if (ad != null) {
            ad.c();
        }

        // Orientation and theme are reapplied on every resume, not only at creation.
        AppUtils.Companion.applyOrientation((Activity) this, (String) null);

        AppUtils.Companion.applyTheme(this, null);
    }

    /**
     * Opens the drawer at a top-level destination; otherwise navigates up.
     */
    @Override
    public boolean r() {

        AppUtils.Companion.logDebug((Context) this, this.className + " onSupportNavigateUp : ");

        NavController navController = e.a.a.a.a.a(this, R.id.nav_host_fragment);

        c config = this.appBarConfiguration;

        i_2 finalParent = null;

        DrawerLayout openableLayout = config.a();

        i_2 currentDestination = navController.b();

        Set<Integer> topLevels = config.c();

        boolean handled;

        // At a top-level destination, the action opens the drawer instead of navigating up.
        if (openableLayout != null && currentDestination != null && e.a.a.a.a.a(currentDestination, topLevels)) {

            openableLayout.f(8388611);

            handled = true;
        } else {

            boolean navigatedUp;

            upNavigation: {

                if (navController.c() == 1) {

                    i_2 destination = navController.b();

                    int destinationId;

                    j_2 parent;

                    // Climb to the first parent graph that does not start at the child
                    do {
                        destinationId = destination.g_4;
                        parent = destination.f_4;
                        destination = parent;
                        if (destination == null) {
                            navigatedUp = false;
                            break upNavigation;
                        }
                    } while (parent.n == destinationId);

                    Context context = navController.a_4;

                    Intent data;

                    if (context instanceof Activity) {

                        data = new Intent(context, context.getClass());
                    } else {

                        data = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                        if (data == null) {

                            data = new Intent();
                        }
                    }

                    data.addFlags(268468224);

                    j_2 graph = navController.d();

                    int parentId = destination.g_4;

                    if (graph != null) {

                        // Breadth-first search of the whole graph for the parent id; the first
                        // match ends the loop.
                        ArrayDeque deque = new ArrayDeque<>();

                        deque.add(graph);

                        while (!deque.isEmpty() && finalParent == null) {

                            i_2 possibleParent = (i_2) deque.poll();

                            if (possibleParent.g_4 == parentId) {

                                finalParent = possibleParent;
                                continue;
                            }

                            if (possibleParent instanceof j_2) {

                                j_2 childGraph = (j_2) possibleParent;

                                Iterator children = new j_2$a(childGraph);

                                while (children.hasNext()) {

                                    deque.add((i_2) children.next());
                                }
                            }
                        }

                        // A parent id missing from the graph is an error, not a silent no-op.
                        if (finalParent == null) {

                            String displayName = i_2.a(context, parentId);

                            throw new IllegalArgumentException("navigation destination " + displayName
                                    + " is unknown to this NavController");
                        }

                        data.putExtra("android-support-nav:controller:deepLinkIds", finalParent.e());
                    }

                    // With no graph, the ids are never added, so the first message names the
                    // missing graph.
                    if (data.getIntArrayExtra("android-support-nav:controller:deepLinkIds") == null) {

                        if (graph == null) {

                            throw new IllegalStateException("You must call setGraph() before constructing the deep link");
                        }

                        throw new IllegalStateException("You must call setDestination() before constructing the deep link");
                    }

                    k_2 builder = new k_2(context);

                    builder.a(new Intent(data));

                    // Each intent in the stack carries the original intent as an extra.
                    for (int i = 0; i < builder.e_4.size(); i++) {

                        builder.e_4.get(i).putExtra("android-support-nav:controller:deepLinkIntent", data);
                    }

                    builder.e();

                    Activity activity = navController.b_3;

                    // The current activity, if known, is finished after the new stack is started.
                    if (activity != null) {

                        activity.finish();
                    }

                    navigatedUp = true;
                } else {

                    navigatedUp = navController.e();
                }
            }

            // The fallback is consulted only when up navigation did not happen; its result must be
            // a Boolean.
            if (!navigatedUp) {
                if (config.b() != null) {
                    Object result = ((NavigateUpListenerAdapter) config.b()).function.invoke();
                    handled = (Boolean) result;
                } else {
                    handled = false;
                }
            } else {
                handled = true;
            }
        }
        // The superclass is asked only when nothing above handled the action.
        return handled || super.r();

    }

    @Override
    public void onDestroy() {
        // Ad teardown runs before the superclass is destroyed; an absent ad is skipped.
        g.b.b.b.a.g_2 ad = this.adView;
        if (ad != null) {
            ad.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        g.b.b.b.a.g_2 ad = this.adView;
        if (ad != null) {
            // The ad is paused before the superclass pause; an absent ad is skipped.
            ad.b();
        }
        super.onPause();
    }

    public final void showFab() {
        FloatingActionButton fabButton = this.fab;
        fabButton.b();
    }

    public MainActivity() {
        String simpleName = MainActivity.class.getSimpleName();
        // Used as the prefix of every debug log line from this activity.
        this.className = simpleName;
    }
}
