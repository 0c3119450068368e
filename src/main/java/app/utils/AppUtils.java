/*
 * Collects app-wide helpers built on shared preferences and the platform: locale and theme lookup,
 * screen orientation, database backup and restore to external storage, service start and stop,
 * permission checks, and launching of settings, share, URL and about screens. The outer class
 * forwards only some of the Companion's methods statically, and the rest are reached through
 * Companion. Most helpers read their defaults from AppConstants, log through logDebug and report
 * outcomes with toasts. Backup and restore both move data through copyFile, the one helper that
 * throws to its caller.
 */
package app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanvefen.android.visitrange.R;
import net.lanvefen.android.visitrange.ui.AboutDialogFragment;
import net.lanvefen.android.visitrange.ui.setting.SettingsActivity;

public final class AppUtils {

    public static final Companion Companion = new Companion();

    /**
     * Prefix for debug messages. The actual log tag is the app name chosen in logDebug.
     */
    public static final String TAG = AppUtils.class.getSimpleName();

    // Static forwarders for Kotlin callers, as @JvmStatic would generate them.
    public static String getLocale(Context context) { return Companion.getLocale(context); }
    public static void backupDatabase(Context context) { Companion.backupDatabase(context); }
    public static void restoreDatabase(Context context) { Companion.restoreDatabase(context); }
    public static void startActivity(Context context, Class<? extends Activity> clazz) { Companion.startActivity(context, clazz); }
    public static void openAppSettings(Context context) { Companion.openAppSettings(context); }
    public static boolean hasPermissions(Context context) { return Companion.hasPermissions(context); }
    public static void requestPermissions(Context context) { Companion.requestPermissions(context); }
    public static void logDebug(Context context, String msg) { Companion.logDebug(context, msg); }
    public static void applyTheme(Context context, String value) { Companion.applyTheme(context, value); }
    public static int applyOrientation(Activity activity, String value) { return Companion.applyOrientation(activity, value); }
    public static void showLongToast(Context context, int resourceId) { Companion.showLongToast(context, resourceId); }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Resolves the language in two steps. First comes a remembered system language, stored
         * once under the system key. Then comes an app-chosen language that falls back to it.
         */
        public final String getLocale(Context context) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            // The separator doubles as the never-stored sentinel, so the first call reads it back
            // and takes the branch below.
            String localeTemp = String.valueOf(preferences.getString(AppConstants.Companion.getLocaleAppSystemKey(), AppConstants.Companion.getSeparator()));

            logDebug(context, TAG + " getLocale localeTemp 1 : " + localeTemp);

            // If localeTemp is 1st app usage get current system language in this app (usually default device language settings)
            if (AppConstants.Companion.getSeparator().equals(localeTemp)) {

                // For example, on a device whose default language is French this stores fr. Later
                // calls reuse that value even if the device language changes.
                localeTemp = Locale.getDefault().getLanguage();

                // Set current system language to preferences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(AppConstants.Companion.getLocaleAppSystemKey(), localeTemp);
                editor.commit();
                editor.apply();
            }

            logDebug(context, TAG + " getLocale localeTemp 2 : " + localeTemp);

            // When no app locale was picked, the remembered system language is used. A stored
            // separator or empty value is treated the same way by the check below.
            String locale = String.valueOf(preferences.getString(AppConstants.Companion.getLocaleAppKey(), localeTemp));

            logDebug(context, TAG + " getLocale locale1 : " + locale);

            // If locale is unspecified get current system language in this app (usually default device language settings)
            if (AppConstants.Companion.getSeparator().equals(locale) || AppConstants.Companion.getEmptyString().equals(locale)) {

                locale = localeTemp;
            }

            logDebug(context, TAG + " getLocale locale2 : " + locale);

            return locale;
        }

        /**
         * Requires WRITE_EXTERNAL_STORAGE; without it nothing is copied and the failure toast
         * appears. The database and its -shm and -wal companions are each written twice to the
         * root of external storage. One copy uses a fixed name and the other adds a suffix of an
         * underscore plus the current year, month and day, so a dated copy per day sits beside the
         * latest.
         */
        public final void backupDatabase(Context context) {

            try {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    File sd = Environment.getExternalStorageDirectory();
                    File data = context.getDatabasePath(AppConstants.Companion.getDatabaseName()).getParentFile();

                    SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd", Locale.getDefault());
                    String dateString = sdf.format(new Date());

                    String currentDBPath = AppConstants.Companion.getDatabaseName();

                    // The copies run in order. If one throws, earlier copies stay written and the
                    // catch shows the failure toast.
                    copyFile(data, currentDBPath, sd, AppConstants.Companion.getDatabaseName());
                    copyFile(data, currentDBPath, sd, "visitrange.db" + dateString);
                    copyFile(data, currentDBPath + "-shm", sd, "visitrange.db-shm");
                    copyFile(data, currentDBPath + "-shm", sd, "visitrange.db-shm" + dateString);
                    copyFile(data, currentDBPath + "-wal", sd, "visitrange.db-wal");
                    copyFile(data, currentDBPath + "-wal", sd, "visitrange.db-wal" + dateString);

                    showLongToast(context, R.string.dialog_button_backup_result_yes);
                }
                else {
                    showLongToast(context, R.string.dialog_button_backup_result_no);
                }
            } catch (Exception e) {
                showLongToast(context, R.string.dialog_button_backup_result_no);
            }
        }

        /**
         * Requires READ_EXTERNAL_STORAGE. Copies only the fixed-name files back into the database
         * directory, overwriting the current database and its -shm and -wal files; dated copies
         * are never read. A copy failure shows the failure toast and leaves already-restored files
         * in place.
         */
        public final void restoreDatabase(Context context) {

            try {

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    File sd = Environment.getExternalStorageDirectory();
                    File data = context.getDatabasePath(AppConstants.Companion.getDatabaseName()).getParentFile();

                    String currentDBPath = AppConstants.Companion.getDatabaseName();

                    copyFile(sd, AppConstants.Companion.getDatabaseName(), data, currentDBPath);
                    copyFile(sd, "visitrange.db-shm", data, currentDBPath + "-shm");
                    copyFile(sd, "visitrange.db-wal", data, currentDBPath + "-wal");

                    showLongToast(context, R.string.dialog_button_restore_result_yes);
                }
                else {

                    showLongToast(context, R.string.dialog_button_restore_result_no);
                }
            } catch (Exception e) {

                showLongToast(context, R.string.dialog_button_restore_result_no);
            }
        }

        /**
         * Streams the file in 8192-byte chunks, and try-with-resources closes both streams. The
         * destination is opened only after the source opens, so a missing source leaves the target
         * untouched. An existing target is truncated and overwritten. Every failure is rethrown
         * wrapped in a plain Exception with the original as its cause.
         */
        public final void copyFile(File fromPath, String fromFile, File toPath, String toFile) throws Exception {

            try {

                File fromLocation = new File(fromPath, fromFile);
                try (InputStream inputStream = new FileInputStream(fromLocation)) {
                    File toLocation = new File(toPath, toFile);
                    try (OutputStream outputStream = new FileOutputStream(toLocation)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = inputStream.read(buffer)) >= 0) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                }

            } catch (Exception e) {

                throw new Exception(e);
            }
        }

        /**
         * With restart true, the service is stopped first so it goes through a fresh start rather
         * than just receiving another start command. From Android O it is started as a foreground
         * service, which the platform requires to call startForeground shortly after starting.
         */
        public final void startService(Context context, Class<? extends Service> clazz, boolean restart) {

            logDebug(context, TAG + " startService : " + restart);

            Intent intent = new Intent(context, clazz);

            // Stop the running service first when a restart is requested
            if (restart) {

                context.stopService(intent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

        public final void stopService(Context context, Class<? extends Service> clazz) {

            logDebug(context, TAG + " stopService : ");

            Intent intent = new Intent(context, clazz);

            context.stopService(intent);
        }

        /**
         * A missing settings screen is ignored silently. The launch helpers below follow the same
         * pattern.
         */
        public final void openSettings(Context context) {

            try {
                context.startActivity(new Intent(context, SettingsActivity.class));
            } catch (ActivityNotFoundException e) {
                // Eat the exception
            }
        }

        /**
         * Shares plain text built from the app_share_link format filled with the store URL. The
         * subject comes from app_share_subject filled with the app name, and the share goes
         * through a chooser titled app_share_to.
         */
        public final void shareApp(Context context) {

            try {

                Resources r = context.getResources();
                String shareText = String.format(Locale.getDefault(), r.getString(R.string.app_share_link), AppConstants.Companion.getStoreUrl());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                String subject = String.format(Locale.getDefault(), r.getString(R.string.app_share_subject), r.getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, r.getText(R.string.app_share_to)));

            } catch (ActivityNotFoundException e) {
                // Eat the exception
            }
        }

        public final void openAppSettings(Context context) {

            try {

                Intent intent = new Intent();

                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                // A package URI for this app makes the system open this app's own details page
                // rather than a general settings list.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);

                intent.setData(uri);

                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Eat the exception
            }
        }

        /**
         * Returns true before Android M, where permissions are granted at install. Otherwise it
         * walks AppConstants' permission list and stops at the first one not granted. Below
         * Android Q the background-location and activity-recognition entries are skipped, because
         * those runtime permissions only exist from Q.
         */
        public final boolean hasPermissions(Context context) {

            logDebug(context, TAG + " checkSelfPermission");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : AppConstants.Companion.getPermissions()) {

                    logDebug(context, TAG + " checkSelfPermission : " + permission);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                        // Exclude for older versions
                        if (AppConstants.Companion.getBackgroundLocationPermission().equals(permission) ||
                            AppConstants.Companion.getActivityRecognitionPermission().equals(permission)
                        ) {
                            continue;
                        }
                    }

                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                        logDebug(context, TAG + " checkSelfPermission false : " + permission);

                        return false;
                    }
                }
            }

            return true;
        }

        public final void openUrl(Context context, String site) {

            try {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(site));
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Eat the exception
            }
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this launch from a non-Activity context such as a service or
         * application context.
         */
        public final void startActivity(Context context, Class<? extends Activity> clazz) {

            try {

                Intent intent = new Intent(context, clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Eat the exception
            }
        }

        /**
         * The context must be an Activity, or the cast throws ClassCastException. The full
         * permission list is requested with request code 0, so the result reaches that activity's
         * onRequestPermissionsResult with that code.
         */
        public final void requestPermissions(Context context) {

            // Request permissions
            ActivityCompat.requestPermissions((Activity) context, AppConstants.Companion.getPermissions(), 0);
        }

        /**
         * Logs only while AppConstants' flag is enabled, and tags every message with the app name.
         */
        public final void logDebug(Context context, String msg) {

            if (AppConstants.Companion.isFlagEnabled()) {
                Log.d(AppConstants.Companion.getAppName(), msg);
            }
        }

        /**
         * A null value means the stored color theme is read, with the unset value as its default.
         * The string must parse as an integer night-mode constant, or Integer.parseInt throws
         * NumberFormatException.
         */
        public final void applyTheme(Context context, String value) {

            String colorThemeValue = value;

            if (colorThemeValue == null) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                colorThemeValue = preferences.getString(AppConstants.Companion.getColorThemeKey(), AppConstants.Companion.getUnsetValue());
            }

            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(colorThemeValue));
        }

        /**
         * Reads the stored orientation and lets a non-null value override it. The stored
         * preference is parsed in both cases, so a non-numeric stored value throws even when value
         * is given.
         */
        public final int applyOrientation(Activity activity, String value) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            int screenOrientation = Integer.parseInt(preferences.getString(AppConstants.Companion.getScreenOrientationKey(), AppConstants.Companion.getUnsetValue()));

            if (value != null) {
                screenOrientation = Integer.parseInt(value);
            }

            int current = activity.getResources().getConfiguration().orientation;

            int orientation;
            switch (screenOrientation) {

                case 0: // landscape
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;

                case 1: // portrait
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;

                // Locks to whichever of landscape or portrait the activity is in right now. Any
                // configuration state other than landscape resolves to portrait.
                case 14: // auto
                    if (current == Configuration.ORIENTATION_LANDSCAPE) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;

                default: // keep the current configuration orientation
                    orientation = current == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : current;
                    break;
            }

            // The chosen value is both applied and returned, so callers can record what was
            // requested.
            activity.setRequestedOrientation(orientation);

            return orientation;
        }

        /**
         * Shows the about dialog once per installed version. The stored marker holds the last
         * version code for which it was shown and defaults to 0, so a first launch always shows
         * it. For example, stored 0 and installed 12 shows the dialog and stores 12; the next
         * launch with 12 shows nothing unless forceShow is true.
         */
        public final void showAboutIfUpdated(FragmentActivity activity, boolean forceShow) {

            if (activity == null) {
                return;
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = preferences.edit();

            // Fallback used when the package lookup fails. It is then stored and compared like a
            // real version code.
            long versionCode = 100L;

            long viewHelp = preferences.getLong(AppConstants.Companion.getOnMarker(), 0L);

            try {

                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                // getLongVersionCode exists from Android P, and older releases only expose the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = pinfo.getLongVersionCode();
                } else {
                    versionCode = pinfo.versionCode;
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Keep the default version code
            }

            // Do all this only if version is new or when forced
            if (versionCode != viewHelp || forceShow) {

                // The marker is saved before the dialog is shown, so even a dialog closed right
                // away counts as seen for this version.
                editor.putLong(AppConstants.Companion.getOnMarker(), versionCode);
                editor.apply();

                AboutDialogFragment aboutDialog = new AboutDialogFragment();
                aboutDialog.show(activity.getSupportFragmentManager(), AboutDialogFragment.class.getSimpleName());
            }
        }

        // Check if app is running in test lab
        public final boolean isTestLab(Context context) {

            // Comparing from the literal keeps this false, with no exception, when the setting is
            // absent and getString yields null.
            return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
        }

        public final void showShortToast(Context context, int resourceId) {

            Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
        }

        /**
         * resourceId must name a string resource. The toast uses the long duration, which is the
         * only difference from showShortToast.
         */
        public final void showLongToast(Context context, int resourceId) {

            Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
        }
    }
}
