/*
 * Keeps the launched activity and its controller in static fields so that helpers, and
 * DebugListTest, act on whichever launch ran last. Navigation happens by clicking drawer or
 * toolbar menu items and then idling the main looper. Activities the screen starts are read back
 * as intents from the shadow activity, one per call.
 */
package net.lanvefen.android.visitrange;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;

import app.ads.AdSourceName;
import app.ads.gAdHanlder;
import app.utils.AppConstants;
import app.utils.AppUtils;
import net.lanvefen.android.visitrange.ui.MainActivity;
import net.lanvefen.android.visitrange.ui.debug.DebugFragment;
import net.lanvefen.android.visitrange.ui.setting.SettingsActivity;
import net.lanvefen.android.visitrange.ui.visit.VisitFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The main screen as a user meets it: drawer, Up, Back, options menu, About, share, ad banner. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static so the helpers and other test classes see the most recent launch; each launch
     * overwrites it.
     */
    static ActivityController<MainActivity> controller;
    static MainActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAppState();
        // The default night mode is static, so it is restored here to keep the theme set by
        // savedOrientationThemeAndLanguageApply out of later tests.
        AppCompatDelegate.setDefaultNightMode(-1);
    }

    /** A later launch of this version: About does not open by itself. */
    static void start() {
        // Committed synchronously before launch, so the activity already sees the marker when it
        // decides whether to show About.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong(AppConstants.Companion.getOnMarker(), 190927L).commit();
        launch();
    }

    static void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs posted work so that fragments and dialogs committed during creation exist before
        // the tests look them up.
        ShadowLooper.idleMainLooper();
        activity = controller.get();
    }

    /** Clicks a drawer item; returns what the navigation host shows (index 1: a dialog). */
    static Fragment drawerTo(int id, int index) {
        activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        java.util.List<Fragment> shown = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments();
        // A plain destination sits at index 0, while a dialog destination is added over the
        // fragment below it, hence index 1. An index that is absent gives null instead of
        // throwing.
        return shown.size() > index ? shown.get(index) : null;
    }

    static Intent started() {
        // Removes and returns the oldest intent started since the last read, so successive calls
        // walk through the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws frames: Robolectric does not draw, and the drawer slides in draw (computeScroll). */
    static boolean drawerOpenAfterSlide() {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames 20 ms apart give the drawer 600 ms to finish sliding before its state is
        // read.
        for (int i = 0; i < 30; i++) {
            root.draw(canvas);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return activity.<DrawerLayout>findViewById(R.id.drawer_layout).isDrawerOpen(8388611);
    }

    static AlertDialog about() {
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AboutDialogFragment");
        // Null when the dialog fragment was never added, which the tests use to show that About
        // stayed closed.
        return about == null ? null : (AlertDialog) about.getDialog();
    }

    @Test
    public void drawerItemsReachTheirDestinationsBackClosesUpOpens() {
        start();
        assertTrue(drawerTo(R.id.nav_debug, 0) instanceof DebugFragment);
        drawerTo(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        // About and share are dialog destinations, so they are found at index 1 over the current
        // screen.
        assertTrue(((DialogFragment) drawerTo(R.id.nav_about, 1)).getDialog().isShowing());
        DialogFragment share = (DialogFragment) drawerTo(R.id.nav_share, 1);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertTrue(share.getDialog().isShowing());
        // Pausing dismisses the share dialog, and after stop and restart the fragment is no longer
        // added, so the dialog does not come back.
        controller.pause();
        assertFalse(share.getDialog().isShowing());
        controller.stop().start().resume();
        assertFalse(share.isAdded());
        assertTrue(drawerTo(R.id.nav_visit, 0) instanceof VisitFragment);

        // On the top-level map screen, Up opens the drawer and reports that it handled the event.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(drawerOpenAfterSlide());
        // The first Back closes the open drawer and keeps the activity running; only the second
        // Back finishes it.
        activity.onBackPressed();
        assertFalse(drawerOpenAfterSlide());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The fallback up listener the configuration holds answers false.
        assertFalse(activity.appBarConfiguration.getFallbackOnNavigateUpListener().onNavigateUp());
    }

    @Test
    public void optionsMenuOpensAboutSettingsAndShare() {
        start();
        android.view.Menu menu = activity.<Toolbar>findViewById(R.id.toolbar).getMenu();
        // The toolbar menu holds exactly the About, settings and share actions.
        assertEquals(3, menu.size());
        menu.performIdentifierAction(R.id.action_about, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(about().isShowing());
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The share text is the share-link string formatted with the store URL constant, and the
        // subject is formatted with the app name.
        assertEquals(activity.getString(R.string.app_share_link, AppConstants.storeUrl), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_share_subject, "Visit Range"), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsOncePerVersionUnlessForcedAndItsButtonsWork() {
        // launch, unlike start, leaves the version marker unset, so About opens by itself on this
        // first run.
        launch();
        AlertDialog dialog = about();
        assertEquals("About Visit Range", dialog.<TextView>findViewById(R.id.alertTitle).getText().toString());
        assertEquals("Developer: sampledev\nVisit Range version 1.0\nhttps://sampledev.example",
                dialog.<TextView>findViewById(R.id.message).getText().toString());
        // Clears earlier starts so the null check below shows that the positive button only closes
        // the dialog.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(started());

        // The first launch recorded the version, so a second launch leaves About closed until
        // showAboutIfUpdated is forced with true.
        launch();
        assertNull(about());
        AppUtils.Companion.showAboutIfUpdated(activity, true);
        ShadowLooper.idleMainLooper();
        dialog = about();
        // The neutral button closes the dialog and starts a view intent for the developer's store
        // page.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent url = started();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", url.getDataString());

        // Overwriting the marker with a different value makes the next launch count as updated, so
        // About shows by itself again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(AppConstants.Companion.getOnMarker(), 1L).commit();
        launch();
        assertTrue(about().isShowing());
    }

    /**
     * Runs with xhdpi so that pixel and dp widths differ and the size checks can tell them apart.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void adBannerLoadsOnceAndFollowsTheActivity() {
        start();
        FrameLayout area = activity.adLayout;
        AdView ad = activity.adView;
        assertEquals(View.VISIBLE, area.getVisibility());
        // The ad library is initialized and the banner is the ad area's first child.
        assertTrue(MobileAds.isInitialized());
        assertSame(ad, area.getChildAt(0));
        // Exactly one request has loaded, and a later global layout pass does not send a second
        // one.
        assertEquals(1, ad.getLoadedRequests().size());
        area.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, ad.getLoadedRequests().size());
        assertEquals(4, ad.getLoadedRequests().get(0).getTestDevices().size());
        assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getAdUnitId());
        // Density 2: the width in dp is half the layout's pixels.
        assertEquals(640, area.getWidth());
        // 640 pixels at density 2 gives a 320 dp banner.
        assertEquals(320, ad.getAdSize().getWidth());
        controller.pause();
        // The banner is paused, resumed and destroyed together with the activity's lifecycle.
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());
        controller.pause().stop().destroy();
        assertTrue(ad.isDestroyed());

        // A layout pass before the ad area has a width: the screen's width.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).get();
        early.adLayout.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, early.adLayout.getWidth());
        // With an area width of 0 the banner size comes from the screen, which here also works out
        // to 320 dp.
        assertEquals(320, early.adView.getAdSize().getWidth());
    }

    @Test
    public void testLabHasNoAdAndSettingsAsksForItsBottomAd() {
        // With this system setting set to "true", the activity creates no banner and hides the ad
        // layout.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "firebase.test.lab", "true");
        start();
        assertNull(activity.adView);
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_ad).getVisibility());
        // Pausing and resuming with no banner must not fail.
        controller.pause().resume();
        drawerTo(R.id.nav_settings, 0);
        Robolectric.buildActivity(SettingsActivity.class, started()).setup();
        // Opening settings then asks the ad handler for its own settings banner source.
        assertEquals(AdSourceName.TOBE_ADS_ID_SETTINGS, gAdHanlder.INSTANCE.getLastSource());
    }

    @Test
    public void savedOrientationThemeAndLanguageApply() {
        java.util.Locale before = java.util.Locale.getDefault();
        // The stored values "0", "1" and "ja" must turn into landscape orientation, night mode off
        // and Japanese resources at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_screen_orientation", "0").putString("setting_color_theme", "1")
                .putString("setting_locale_app", "ja").commit();
        try {
            start();
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
            assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // The default locale is process-wide, so it is restored to keep the language change
            // out of later tests.
            java.util.Locale.setDefault(before);
        }
    }
}
