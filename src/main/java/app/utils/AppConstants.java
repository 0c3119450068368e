/*
 * Holds the app's fixed values in one place: settings keys for stored preferences, permission
 * names, time spans in milliseconds, names derived from appName, and a few defaults that can be
 * changed at runtime. Kotlin-style access goes through the single Companion instance. Its getters
 * read the outer static fields each time they are called. Because of that, non-final values such
 * as flagEnabled, defaultLatitude and defaultLongitude reflect any later assignment. The static
 * forwarders near the top route through Companion as well, so every path returns the same current
 * value.
 */
package app.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppConstants
{
  /**
   * Created once during class initialization with a null marker; it holds no state, so creating it
   * before the other statics is harmless.
   */
  public static final Companion Companion = new Companion(null);

  // Static forwarders for Kotlin callers, as @JvmStatic would generate them.
  public static long getOneSecondMillis() { return Companion.getOneSecondMillis(); }
  public static long getTenSecondsMillis() { return Companion.getTenSecondsMillis(); }
  public static long getTwoMinutesMillis() { return Companion.getTwoMinutesMillis(); }
  public static double getDefaultLatitude() { return Companion.getDefaultLatitude(); }
  public static double getDefaultLongitude() { return Companion.getDefaultLongitude(); }

  /* Constant */

  public static final String appName = "visitrange";
  public static final String developerName = "exampledev";

  public static final String developerUrl = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
  public static final String blogUrl = "https://blog.exampledev.example";
  public static final String adUnitId = "YOUR_AD_UNIT_ID";
  /**
   * Kept as a String, not an int, so code that compares or stores it must treat it as text.
   */
  public static final String databaseVersion = "4";

  /**
   * previousVersionCode has no Companion getter and is read only as the static field; versionCode
   * is exposed through getVersionCode.
   */
  public static final int previousVersionCode = 190926;
  public static final int versionCode = 190927;

  /* AppConstants */

  public static final String packageName = "net.exampledev.android." + appName;
  /**
   * Resolves to visitrange.db. Renaming appName also renames this database file and changes
   * packageName, notificationChannelId and storeUrl, which are all built from it.
   */
  public static final String databaseName = appName + ".db";
  /**
   * Evaluates to packageName followed by .CHANNEL_ID, so it moves with appName too.
   */
  public static final String notificationChannelId = packageName + ".CHANNEL_ID";
  /**
   * Not final: any code can reassign it, and isFlagEnabled returns whatever it holds at the moment
   * of the call.
   */
  public static boolean flagEnabled = true;
  public static final String storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
  public static final String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
  public static final String activityRecognitionPermission = "android.permission.ACTIVITY_RECOGNITION";

  /* Settings keys */

  public static final String viewHelpKey = "view_help";

  /**
   * Preferences are looked up by these exact strings, so changing one leaves values already saved
   * under the old text unreachable.
   */
  public static final String screenOrientationKey = "setting_screen_orientation";
	public static final String colorThemeKey = "setting_color_theme";
  public static final String localeAppKey = "setting_locale_app";
  public static final String localeAppSystemKey = "setting_locale_app_system";
  public static final String notificationUseKey = "setting_notification_use";
  public static final String notificationAlwaysKey = "setting_notification_always";
  public static final String notificationKeyguardKey = "setting_notification_keyguard";
  public static final String permissionLaunchKey = "setting_permission_launch";

  public static final String appDataBackupKey = "setting_appdate_backup";
  public static final String appDataRestoreKey = "setting_appdate_restore";
  public static final String resetAllKey = "setting_reset_all";

  /* Constant */

  public static final String unsetValue = "-1";
  public static final String separator = "-";
  public static final boolean enabledByDefault = true;

  public static final long oneMinuteMillis = 60 * 1000;
  public static final long oneSecondMillis = 1000;
  /**
   * 10 * 1000 = 10000 ms.
   */
  public static final long tenSecondsMillis = 10 * oneSecondMillis;
  /**
   * Depends on oneMinuteMillis above: 2 * 60 * 1000 = 120000 ms.
   */
  public static final long twoMinutesMillis = 2 * oneMinuteMillis;

  public static final String emptyString = "";
  public static final String onMarker = "O";
  public static final String offMarker = "X";

  /* Permissions */

  public static final String fineLocationPermission = "android.permission.ACCESS_FINE_LOCATION";
  public static final String coarseLocationPermission = "android.permission.ACCESS_COARSE_LOCATION";
  /**
   * Not final, like defaultLongitude below. The getters return the current value, not necessarily
   * this initial one.
   */
  public static double  defaultLatitude = 37.5650168;
  public static double  defaultLongitude = 126.8491241;


  /* Permissions Check */

  public static final String[] permissions = {
    fineLocationPermission, coarseLocationPermission,
    backgroundLocationPermission, activityRecognitionPermission
  };

  /**
   * Mirrors most constants through instance getters, though not all of them. oneMinuteMillis,
   * previousVersionCode and the fine and coarse location permissions have no getter here.
   */
  public static final class Companion
  {
    /**
     * The marker argument is ignored; the outer class passes null.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
    }

    public final String getEmptyString() {
      return AppConstants.emptyString;
    }

    public final String getOnMarker() {
      return AppConstants.onMarker;
    }

    public final String getOffMarker() {
      return AppConstants.offMarker;
    }

    public final long getTenSecondsMillis() {
      return AppConstants.tenSecondsMillis;
    }

    public final long getOneSecondMillis() {
      return AppConstants.oneSecondMillis;
    }

    public final long getTwoMinutesMillis() {
      return AppConstants.twoMinutesMillis;
    }

    public final String getViewHelpKey() {
      return AppConstants.viewHelpKey;
    }

    /* Settings */

    public final String getScreenOrientationKey() {
      return AppConstants.screenOrientationKey;
    }

    public final String getColorThemeKey() {
      return AppConstants.colorThemeKey;
    }

    public final String getLocaleAppKey() {
      return AppConstants.localeAppKey;
    }

    public final String getLocaleAppSystemKey() {
      return AppConstants.localeAppSystemKey;
    }

    public final String getNotificationUseKey() {
      return AppConstants.notificationUseKey;
    }

    public final String getNotificationAlwaysKey() {
      return AppConstants.notificationAlwaysKey;
    }

    public final String getNotificationKeyguardKey() {
      return AppConstants.notificationKeyguardKey;
    }

    public final String getPermissionLaunchKey() {
      return AppConstants.permissionLaunchKey;
    }

    /* Backup/Restore */

    public final String getAppDataBackupKey() {
      return AppConstants.appDataBackupKey;
    }

    public final String getAppDataRestoreKey() {
      return AppConstants.appDataRestoreKey;
    }

    public final String getResetAllKey() {
      return AppConstants.resetAllKey;
    }

    /* Constant */

    public final String getUnsetValue() {
      return AppConstants.unsetValue;
    }

    public final String getSeparator() {
      return AppConstants.separator;
    }

    /**
     * Always returns the constant true, unlike isFlagEnabled, which reads the writable
     * flagEnabled.
     */
    public final boolean isEnabledByDefault() {
      return AppConstants.enabledByDefault;
    }

    public final boolean isFlagEnabled() {
      return AppConstants.flagEnabled;
    }

    /* Other apps */

    public final String getDeveloperName() {
      return AppConstants.developerName;
    }

    public final String getDeveloperUrl() {
      return AppConstants.developerUrl;
    }

    public final String getBlogUrl() {
      return AppConstants.blogUrl;
    }

    /* AppConstants */

    public final String getAppName() {
      return AppConstants.appName;
    }

    public final String getPackageName() {
      return AppConstants.packageName;
    }

    public final String getDatabaseName() {
      return AppConstants.databaseName;
    }

    public final String getDatabaseVersion() {
      return AppConstants.databaseVersion;
    }

    public final String getNotificationChannelId() {
      return AppConstants.notificationChannelId;
    }

    public final String getStoreUrl() {
      return AppConstants.storeUrl;
    }

    /* Permission */

    public final String getBackgroundLocationPermission() {
      return AppConstants.backgroundLocationPermission;
    }

    public final String getActivityRecognitionPermission() {
      return AppConstants.activityRecognitionPermission;
    }

    public final double getDefaultLatitude() {
      return AppConstants.defaultLatitude;
    }

    public final double getDefaultLongitude() {
      return AppConstants.defaultLongitude;
    }

    /**
     * Returns the shared array itself, not a copy, so writing into the result changes what every
     * other caller sees; copy it before editing.
     */
    public final String[] getPermissions() {
      return AppConstants.permissions;
    }

    public final String getAdUnitId() {
      return AppConstants.adUnitId;
    }

    public final int getVersionCode() {
      return AppConstants.versionCode;
    }

  }
}
