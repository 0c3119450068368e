/*
 * Opens the settings activity and works its preference fragment the way a user would. It then
 * checks that each value is persisted and takes effect: orientation, night mode, service restarts,
 * main-activity relaunch, backup and restore of the database files, and reset. open() must run
 * before click(), choose() and answer(), since they act on the fragment it stores. The assert
 * helpers each take one entry off the shadow queues of started or stopped services and activities,
 * so every expected side effect must be consumed in the order it happened. tearDown restores the
 * process-wide night mode and clears the app's statics.
 */
package net.lanvefen.android.visitrange;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlinx.coroutines.GlobalScope;
import net.lanvefen.android.visitrange.db.AppDatabase;
import net.lanvefen.android.visitrange.provider.SuggestionWordContentProvider;
import net.lanvefen.android.visitrange.service.LocationUpdatesService;
import net.lanvefen.android.visitrange.ui.MainActivity;
import net.lanvefen.android.visitrange.ui.setting.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Suffixes of the database file names: the main file plus the SQLite shared-memory and
     * write-ahead-log companions. Backup and restore must handle all three.
     */
    private static final String[] DB_FILES = {"", "-shm", "-wal"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * This is the full class name, so it is compared with getClassName(), not the short name.
     */
    private static final String SERVICE = LocationUpdatesService.class.getName();
    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;

    @After
    public void tearDown() throws Exception {
        // The default night mode is static and outlives the activity. The theme test changes it,
        // so it is put back here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        TestSupport.resetAppState();
    }

    private void grant() {
        // Grants both storage permissions that the backup and restore paths check. Tests that skip
        // this reach the app-settings branch instead.
        shadowApp.grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private void open(Intent intent) {
        // setup() drives the activity to resumed, so the preference fragment is attached before it
        // is looked up.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private void click(String key) {
        // The click may post dialogs, toasts or service intents, so the looper is idled before the
        // caller inspects them.
        fragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void choose(String key, String value) {
        ListPreference p = fragment.findPreference(key);
        // This reproduces picking a list entry without opening its dialog. The value is stored
        // only if the change listener accepts it, so a rejected value fails the assertion below.
        if (p.callChangeListener(value)) {
            p.setValue(value);
        }
        assertEquals(value, prefs.getString(key, null));
    }

    private AlertDialog answer(String key, int button) {
        click(key);
        // This assumes the click just showed a dialog; getLatestDialog returns whichever one was
        // shown last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void assertToast(int res) {
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private void assertRecognitionRestarted() {
        // A restart is recorded as one stop and one start. Each call consumes exactly one intent
        // from each queue.
        assertEquals(SERVICE, shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(SERVICE, shadowApp.getNextStartedService().getComponent().getClassName());
    }

    private void assertStartsMainAsNewTask() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag on the intent fails the check.
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    private void assertOpensAppSettings() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), next.getData());
    }

    @Test
    public void opensFromMenuAndDrawerAndUpGoesBack() {
        // The toolbar menu item and the drawer item each start the settings activity. The two
        // intents recorded are compared below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent fromMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), fromMenu.getComponent().getClassName());
        assertEquals(fromMenu.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        open(fromMenu);
        // The screen holds four top-level groups. The adapter flattens their children into the
        // list, so it shows many more rows.
        assertEquals(4, fragment.getPreferenceScreen().getPreferenceCount());
        assertTrue(fragment.getListView().getAdapter().getItemCount() > 15);
        // The Up button finishes the settings activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachPreferenceChangeIsSavedAndTakesEffect() throws Exception {
        open(null);
        choose("setting_screen_orientation", "1");
        // The value "1" is applied at once as a portrait orientation request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The service is created directly, so the keyguard toggle below has a live service whose
        // activity type it can reset. The reset lands asynchronously, hence waitFor.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        service.setActivityType(3);
        click("setting_notification_keyguard");
        assertFalse(prefs.getBoolean("setting_notification_keyguard", true));
        TestSupport.waitFor(() -> service.getActivityType() == -1);
        click("setting_notification_use");
        click("setting_notification_always");
        // The notification toggles start no service.
        assertNull(shadowApp.getNextStartedService());

        click("setting_tracking_use");
        assertFalse(prefs.getBoolean("setting_tracking_use", true));
        // Turning tracking off only stops the service. Turning it on again restarts recognition.
        assertNotNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());
        click("setting_tracking_use");
        assertRecognitionRestarted();
        for (String key : new String[] {"high_priority", "still", "foot", "bicycle", "vehicle", "unknown"}) {
            click("setting_tracking_" + key);
            assertRecognitionRestarted();
        }
        // One click on each key flipped it. The unknown key ends up true, so it was off before.
        assertTrue(prefs.getBoolean("setting_tracking_unknown", false));
        choose("setting_tracking_interval", "60000");
        assertRecognitionRestarted();
        choose("setting_tracking_displacement", "0");
        assertRecognitionRestarted();

        // A language change shows a toast, restarts recognition, finishes this screen and
        // relaunches main in a fresh task.
        choose("setting_locale_app", "ja");
        assertToast(R.string.setting_locale_app_toast);
        assertRecognitionRestarted();
        assertTrue(activity.isFinishing());
        assertStartsMainAsNewTask();
        choose("setting_color_theme", "2");
        // Theme value "2" selects forced night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void permissionItemOpensAppSettings() {
        open(null);
        click("setting_permission_launch");
        assertOpensAppSettings();
    }

    @Test
    public void backupCopiesDatabaseFilesToExternalStorage() throws Exception {
        grant();
        // Opening the database for writing creates all three files in DB_FILES, so backup has
        // something to copy.
        AppDatabase.Companion.getDatabase(app, GlobalScope.INSTANCE).getOpenHelper().getWritableDatabase();
        open(null);
        answer("setting_appdate_backup", BUTTON_POSITIVE);
        assertToast(R.string.dialog_button_backup_result_yes);
        // Backup names its second copy with an underscore followed by the year, month and day
        // digits.
        String date = new SimpleDateFormat("_yyyyMMdd", Locale.getDefault()).format(new Date());
        for (String suffix : DB_FILES) {
            byte[] data = Files.readAllBytes(new File(app.getDatabasePath("visitrange.db") + suffix).toPath());
            // Each database file is copied twice, under its plain name and under the dated name.
            // Both copies must equal the database bytes.
            for (String copy : new String[] {"", date}) {
                File file = new File(Environment.getExternalStorageDirectory(), "visitrange.db" + suffix + copy);
                assertArrayEquals(data, Files.readAllBytes(file.toPath()));
            }
        }
    }

    @Test
    public void restoreCopiesBackupOverDatabaseAndRestartsMain() throws Exception {
        grant();
        for (String suffix : DB_FILES) {
            // Each backup file holds its own suffix as content, so a file restored under the wrong
            // name would fail the comparison below.
            Files.write(new File(Environment.getExternalStorageDirectory(), "visitrange.db" + suffix).toPath(), suffix.getBytes());
        }
        open(null);
        answer("setting_appdate_restore", BUTTON_POSITIVE);
        for (String suffix : DB_FILES) {
            assertEquals(suffix, new String(Files.readAllBytes(new File(app.getDatabasePath("visitrange.db") + suffix).toPath())));
        }
        assertToast(R.string.dialog_button_restore_result_yes);
        // After restore, main is restarted as a new task so it reopens the replaced database.
        assertStartsMainAsNewTask();
    }

    @Test
    public void backupAndRestoreFailWithoutPermissionOrFiles() {
        open(null);
        answer("setting_appdate_backup", BUTTON_POSITIVE);
        // Without the storage permissions, both actions send the user to the app's settings page
        // and show no toast.
        assertOpensAppSettings();
        answer("setting_appdate_restore", BUTTON_POSITIVE);
        assertOpensAppSettings();
        assertNull(ShadowToast.getTextOfLatestToast());
        grant();
        answer("setting_appdate_backup", BUTTON_POSITIVE);
        // With permission granted but no database opened and no backup files present, both actions
        // report failure.
        assertToast(R.string.dialog_button_backup_result_no);
        answer("setting_appdate_restore", BUTTON_POSITIVE);
        assertToast(R.string.dialog_button_restore_result_no);
    }

    @Test
    public void resetAllClearsPreferencesAndHistoryAndRestartsMain() throws Exception {
        // Recent queries are saved on a background thread, so the test waits until the provider
        // counts one.
        new SearchRecentSuggestions(app, SuggestionWordContentProvider.AUTHORITY, 1).saveRecentQuery("tokyo", null);
        TestSupport.waitFor(() -> historySize() == 1);
        open(null);
        // A stored value gives the reset something to clear.
        prefs.edit().putString("setting_tracking_interval", "60000").apply();
        answer("setting_reset_all", BUTTON_POSITIVE);
        // Reset empties every preference and the search history, restarts recognition and
        // relaunches main.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0, historySize());
        assertRecognitionRestarted();
        assertStartsMainAsNewTask();
    }

    @Test
    public void cancelButtonsOnlyCloseTheirDialogs() {
        grant();
        open(null);
        for (String key : new String[] {"setting_appdate_backup", "setting_appdate_restore", "setting_reset_all"}) {
            // Each negative button dismisses its dialog. The checks below show that nothing else
            // ran even though the permissions are granted.
            assertFalse(answer(key, BUTTON_NEGATIVE).isShowing());
        }
        assertFalse(prefs.getAll().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowApp.getNextStartedService());
    }

    private int historySize() {
        // Counts the rows in the provider's suggestions table. try-with-resources closes the
        // cursor even if getCount throws.
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://" + SuggestionWordContentProvider.AUTHORITY + "/suggestions"), null, null, null, null)) {
            return c.getCount();
        }
    }
}
