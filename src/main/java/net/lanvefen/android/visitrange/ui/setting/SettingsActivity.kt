/*
 * Provides the settings screen: the activity wraps its base context with the chosen locale, hosts
 * one preference fragment and an ad view, and reapplies orientation and theme on each resume. The
 * nested fragment looks up every preference by key, registers itself as change listener, and
 * forwards each change to orientation, theme, locale restart, notification worker or
 * activity-recognition restarts. Clicks on permission, backup, restore and reset items open app
 * settings or a confirmation dialog. The dialog's positive button goes to ActionClickListener,
 * which acts on the fragment it holds. The cancel button only dismisses through a shared
 * DismissClickListener instance.
 */
package net.lanvefen.android.visitrange.ui.setting

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.ads.AdSourceName
import app.ads.gAdHanlder
import app.utils.ActivityTypes
import app.utils.AppConstants
import app.utils.AppUtils
import app.utils.ThemedContext
import net.lanvefen.android.visitrange.R
import net.lanvefen.android.visitrange.provider.SuggestionWordContentProvider
import net.lanvefen.android.visitrange.service.LocationUpdatesService
import net.lanvefen.android.visitrange.ui.MainActivity

/**
 * 設定画面
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Runs on every return to the screen, so orientation and theme set elsewhere are picked up
     * here; both calls pass null instead of a value, unlike onPreferenceChange, which passes the
     * newly chosen one.
     */
    public override fun onResume() {
        super.onResume()
        AppUtils.applyOrientation(this, null)
        AppUtils.applyTheme(this, null)
    }

    /**
     * The locale must be applied here, before super, because the wrapped context becomes the
     * activity's base and all later resource lookups use it; the !! throws if the system passes a
     * null context.
     */
    override fun attachBaseContext(context: Context?) {
        // 言語を設定
        val locale = AppUtils.getLocale(context!!)
        super.attachBaseContext(ThemedContext.wrapWithLocale(context, locale))
    }

    /**
     * The layout must be set before the transaction below, since it supplies the R.id.settings
     * container the fragment is added into.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        // Display the fragment as the main content.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.settings, SettingsFragment())
        transaction.commit()

        // Show the Up button in the action bar.
        // The action bar is null when the theme provides none, so the Up button is then skipped.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 設定画面用コンテント表示
        gAdHanlder.setupAdViewBottom(AdSourceName.TOBE_ADS_ID_SETTINGS)
    }

    /**
     * The home (Up) item is handled like the back key and consumed with true; every other item
     * goes to the superclass, and the !! there throws if the item is null.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item!!)
    }

    /**
     * 設定Preferenceフラグメント
     */
    class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

        /**
         * Prefix for debug log lines written by both callbacks below.
         */
        private val tag: String = SettingsFragment::class.java.simpleName

        /**
         * Default shared preferences; set in onCreatePreferences and later cleared by the reset
         * action, so it must be initialised before any dialog button is pressed.
         */
        private lateinit var mPref: SharedPreferences

        // 画面
        private var screenOrientationPref: Preference? = null
        /**
         * Every Preference field stays null until onCreatePreferences looks it up, and the
         * callbacks tell preferences apart by comparing against these fields.
         */
        private var colorThemePref: Preference? = null

        // 言語設定
        private var localePref: Preference? = null

        // 通知設定
        private var notificationUsePref: Preference? = null
        /**
         * Changes to this item and to notificationUsePref are accepted without further action.
         */
        private var notificationAlwaysPref: Preference? = null
        private var notificationKeyguardPref: Preference? = null

        // 権限設定
        private var permissionLaunchPref: Preference? = null

        // 初期化設定
        private var backupPref: Preference? = null
        /**
         * Backup, restore and reset get no change listener; they are handled as clicks in
         * onPreferenceTreeClick.
         */
        private var restorePref: Preference? = null
        private var resetAllPref: Preference? = null

        // 行動設定
        private var trackingUsePref: Preference? = null
        // トラッキング設定
        private var trackingHighPriorityPref: Preference? = null
        /**
         * Interval, displacement and the activity-type items below all restart recognition when
         * changed, like the high-priority item.
         */
        private var trackingIntervalPref: Preference? = null
        private var trackingDisplacementPref: Preference? = null
        // アクティビティ設定
        private var trackingStillPref: Preference? = null
        private var trackingFootPref: Preference? = null
        private var trackingBicyclePref: Preference? = null
        private var trackingVehiclePref: Preference? = null
        private var trackingUnknownPref: Preference? = null

        /**
         * Inflates the preference tree first, because findPreference can only resolve keys after
         * that; the keys come from AppConstants or string literals and must match
         * root_preferences.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            mPref = PreferenceManager.getDefaultSharedPreferences(activity)
            mPref.edit().apply()

            // リソースキー
            screenOrientationPref =
                findPreference(AppConstants.screenOrientationKey)
            colorThemePref =
                findPreference(AppConstants.colorThemeKey)
            localePref =
                findPreference(AppConstants.localeAppKey)

            notificationUsePref =
                findPreference(AppConstants.notificationUseKey)
            notificationAlwaysPref =
                findPreference(AppConstants.notificationAlwaysKey)
            notificationKeyguardPref =
                findPreference(AppConstants.notificationKeyguardKey)

            permissionLaunchPref =
                findPreference(AppConstants.permissionLaunchKey)

            backupPref =
                findPreference(AppConstants.appDataBackupKey)
            restorePref =
                findPreference(AppConstants.appDataRestoreKey)
            resetAllPref =
                findPreference(AppConstants.resetAllKey)

            // These keys are written as literals rather than taken from AppConstants, so a rename
            // in the XML must be repeated here.
            trackingUsePref =
                findPreference("setting_tracking_use")
            trackingHighPriorityPref =
                findPreference("setting_tracking_high_priority")
            trackingIntervalPref =
                findPreference("setting_tracking_interval")
            trackingDisplacementPref =
                findPreference("setting_tracking_displacement")

            trackingStillPref =
                findPreference("setting_tracking_still")
            trackingFootPref =
                findPreference("setting_tracking_foot")
            trackingBicyclePref =
                findPreference("setting_tracking_bicycle")
            trackingVehiclePref =
                findPreference("setting_tracking_vehicle")
            trackingUnknownPref =
                findPreference("setting_tracking_unknown")

            // リスナー登録
            screenOrientationPref!!.setOnPreferenceChangeListener(this)
            // Each lookup is dereferenced with !!, so a key missing from root_preferences makes
            // the screen throw while opening.
            colorThemePref!!.setOnPreferenceChangeListener(this)
            localePref!!.setOnPreferenceChangeListener(this)
            notificationUsePref!!.setOnPreferenceChangeListener(this)
            notificationAlwaysPref!!.setOnPreferenceChangeListener(this)
            notificationKeyguardPref!!.setOnPreferenceChangeListener(this)
            trackingUsePref!!.setOnPreferenceChangeListener(this)
            trackingHighPriorityPref!!.setOnPreferenceChangeListener(this)
            trackingIntervalPref!!.setOnPreferenceChangeListener(this)
            trackingDisplacementPref!!.setOnPreferenceChangeListener(this)
            trackingStillPref!!.setOnPreferenceChangeListener(this)
            trackingFootPref!!.setOnPreferenceChangeListener(this)
            trackingBicyclePref!!.setOnPreferenceChangeListener(this)
            trackingVehiclePref!!.setOnPreferenceChangeListener(this)
            trackingUnknownPref!!.setOnPreferenceChangeListener(this)
        }

        /**
         * Compares the changed preference against the cached fields in turn, and at most one
         * branch runs. Example: toggling tracking off passes newValue false, so only
         * stopActivityRecognition is called. Returning true lets the framework store the new value
         * after this method finishes.
         */
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            AppUtils.logDebug(context, "$tag onPreferenceChange : $preference :: $newValue")

            // 全画面（全Activity共通処理）
            if (preference == screenOrientationPref) {
                // Orientation and theme take the new value as a String cast; a non-String value
                // makes the cast throw.
                activity?.let{
                    AppUtils.applyOrientation(it, newValue as String?)
                }
            } else if (preference == colorThemePref) {
                context?.let{
                    AppUtils.applyTheme(it, newValue as String?)
                }
            } else if (preference == localePref) {
                // A locale change needs a fresh start: the toast explains the restart, recognition
                // is restarted, this activity finishes, and MainActivity starts in a new cleared
                // task so every screen is rebuilt through attachBaseContext.
                activity?.let {
                    // 言語変更はアプリ再起動（変更メッセージ表示）
                    AppUtils.showLongToast(it, R.string.setting_locale_app_toast)

                    ActivityTypes.startActivityRecognition(it, true)

                    activity!!.finish()

                    // 新しいタスクとしてメイン画面を起動
                    val intent = Intent(activity, MainActivity::class.java).apply {
                        // NEW_TASK together with CLEAR_TASK removes every existing activity of the
                        // task, so no screen in the old language stays on the back stack.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                }
            } else if (preference == notificationUsePref) {
                // 何もしない
            } else if (preference == notificationAlwaysPref) {
                // 何もしない
            } else if (preference == notificationKeyguardPref) {
                // Sends the tracking message to the location service's worker with both numeric
                // arguments set to -1.
                LocationUpdatesService.sendWorkerMessageWithArgs(LocationUpdatesService.setTrackingWhat, -1, -1)
            } else if (preference == trackingUsePref) {
                // The cast requires the change to carry a Boolean; true restarts recognition,
                // false stops it.
                if (newValue as Boolean) {// true = 有効
                    context?.let{
                        ActivityTypes.startActivityRecognition(it, true)
                    }
                } else {// false = 無効
                    // アクティビティ更新停止
                    context?.let{
                        ActivityTypes.stopActivityRecognition(it)
                    }
                }
            } else if (preference == trackingHighPriorityPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingIntervalPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingDisplacementPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingStillPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingFootPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingBicyclePref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingVehiclePref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            } else if (preference == trackingUnknownPref) {
                context?.let{
                    ActivityTypes.startActivityRecognition(it, true)
                }
            }

            return true
        }

        /**
         * Only these four items are handled here; every click is also passed to the superclass so
         * normal preference handling still happens.
         */
        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            AppUtils.logDebug(context, "$tag onPreferenceTreeClick : $preference")

            // Sends the user to the system screen for this app's settings.
            if (preference == permissionLaunchPref) {
                AppUtils.openAppSettings(context!!)
            } else if (preference == backupPref) {
                AlertDialog.Builder(context!!).apply {
                    setTitle(R.string.setting_appdata_backup_title)
                    setMessage(R.string.setting_appdata_backup_summary)
                    // The positive button gets a new ActionClickListener whose mode selects the
                    // action (0 backup, 1 restore, 2 reset), while the negative button reuses the
                    // matching shared dismiss listener.
                    setPositiveButton(R.string.dialog_button_backup, ActionClickListener(0, this@SettingsFragment))
                    setNegativeButton(R.string.dialog_button_cancel, DismissClickListener.backupCancel)
                }.show()
            } else if (preference == restorePref) {
                AlertDialog.Builder(context!!).apply {
                    setTitle(R.string.setting_appdata_restore_title)
                    setMessage(R.string.setting_appdata_restore_summary)
                    setPositiveButton(R.string.dialog_button_restore, ActionClickListener(1, this@SettingsFragment))
                    setNegativeButton(R.string.dialog_button_cancel, DismissClickListener.restoreCancel)
                }.show()
            } else if (preference == resetAllPref) {
                AlertDialog.Builder(context!!).apply {
                    setTitle(R.string.setting_reset_all_title)
                    setMessage(R.string.setting_reset_all_summary)
                    setPositiveButton(R.string.dialog_button_reset, ActionClickListener(2, this@SettingsFragment))
                    setNegativeButton(R.string.dialog_button_cancel, DismissClickListener.resetCancel)
                }.show()
            }

            return super.onPreferenceTreeClick(preference)
        }

        /**
         * Keeps a strong reference to the fragment, so the fragment must still be attached when
         * the button is pressed, or the context!! calls below throw.
         */
        class ActionClickListener(private val mode: Int, private val fragment: SettingsFragment) : DialogInterface.OnClickListener {

            /**
             * Dismisses the dialog first in every mode, then runs the action chosen by mode.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (mode) {
                    0 -> {
                        // Backup and restore both need WRITE_EXTERNAL_STORAGE; when it is missing,
                        // the app settings screen is opened instead and nothing is copied.
                        dialog.dismiss()
                        // permission check
                        if (ContextCompat.checkSelfPermission(fragment.context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // データバックアップ実行
                            AppUtils.backupDatabase(fragment.context!!)
                        } else {
                            // システム設定へ強制変更(ユーザー操作をしてもらうしかない)
                            AppUtils.openAppSettings(fragment.context!!)
                        }
                    }
                    1 -> {
                        dialog.dismiss()
                        // On restore, MainActivity is started in a new cleared task after the
                        // database is replaced, so no screen keeps showing data loaded before the
                        // restore.
                        if (ContextCompat.checkSelfPermission(fragment.context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            AppUtils.restoreDatabase(fragment.context!!)
                            // start MainActivity
                            val intent = Intent(fragment.activity, MainActivity::class.java).apply {
                                flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            fragment.startActivity(intent)
                        } else {
                            AppUtils.openAppSettings(fragment.context!!)
                        }
                    }
                    // Reset clears all default shared preferences, then the search-suggestion
                    // history, restarts recognition, and finally restarts MainActivity in a fresh
                    // task.
                    2 -> {
                        dialog.dismiss()
                        // データ操作
                        fragment.mPref.edit().clear().apply()

                        // 履歴削除
                        val suggestions = SearchRecentSuggestions(
                            fragment.context,
                            SuggestionWordContentProvider.AUTHORITY,
                            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
                        )
                        // The mode has to match the one that SuggestionWordContentProvider was set
                        // up with, or the history is not addressed correctly.
                        suggestions.clearHistory()

                        // Recognition is restarted after the preferences were cleared, so it
                        // starts again with whatever defaults apply to the now-empty preferences.
                        fragment.context?.let {
                            ActivityTypes.startActivityRecognition(it, true)
                        }

                        // Same restart as after a restore: the cleared task makes every screen
                        // read the reset settings again.
                        val intent = Intent(fragment.activity, MainActivity::class.java).apply {
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        fragment.startActivity(intent)
                    }
                    else -> throw NullPointerException()
                }
            }
        }

        /**
         * The private constructor restricts instances to the three shared ones below, which is
         * possible because these listeners hold no per-dialog state.
         */
        class DismissClickListener private constructor(private val mode: Int) : DialogInterface.OnClickListener {

            companion object {
                val backupCancel = DismissClickListener(0)
                val restoreCancel = DismissClickListener(1)
                val resetCancel = DismissClickListener(2)
            }

            /**
             * Every known mode only dismisses the dialog; any other mode value throws.
             */
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (mode) {
                    0 -> dialog.dismiss()
                    1 -> dialog.dismiss()
                    2 -> dialog.dismiss()
                    else -> throw NullPointerException()
                }
            }
        }
    }
}
