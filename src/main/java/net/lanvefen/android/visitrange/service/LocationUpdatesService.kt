/*
 * A foreground Android service receives fused location fixes and stores the ones that pass its
 * filters as Visit records through a VisitViewModel. onCreate reads tracking settings from the
 * default shared preferences, builds a LocationRequest from them and checks location settings; if
 * that check succeeds, updates start and the last known location is requested through
 * LastLocationListener. Other components drive the service by posting message codes through the
 * companion's static handler, which runs on a background HandlerThread: start foreground, stop
 * foreground, stop the service, or set the detected activity. The detected activity switches
 * isTracking and refreshes the notification, and saveLocation reads that flag on the main looper.
 */
package net.lanvefen.android.visitrange.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.SpannableString

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.preference.PreferenceManager

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse

import net.lanvefen.android.visitrange.R
import app.visit.Visit
import app.location.callback.LastLocationListener
import net.lanvefen.android.visitrange.ui.MainActivity
import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel
import app.utils.ActivityTypes
import app.utils.AppConstants
import app.utils.AppUtils
import app.utils.ThemedContext

import java.text.NumberFormat
import java.util.Date

class LocationUpdatesService : Service() {
    lateinit var viewModel: VisitViewModel
    private lateinit var context: Context
    private lateinit var preferences: SharedPreferences
    @JvmField
    val tag = LocationUpdatesService::class.java.simpleName
    lateinit var notificationManager: NotificationManager
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationCallback: LocationCallback
    lateinit var locationRequest: LocationRequest
    /**
     * Holds the latest start id from onStartCommand, so stopSelf(startId) stops the service only
     * if no newer start request has arrived since.
     */
    var startId: Int = 0
    /**
     * Starts at stopServiceWhat (1002), which is not the started marker 1000, so the first
     * onStartCommand posts startForegroundWhat.
     */
    var serviceStatus: Int = stopServiceWhat
    /**
     * These settings are kept as the strings read from preferences and parsed where they are used:
     * interval in milliseconds, displacement and accuracy in meters. A non-numeric stored value
     * throws NumberFormatException at that parse.
     */
    var interval: String = "10000"
    var displacement: String = "10"
    var accuracy: String = "30"
    var trackingFoot: Boolean = true
    var trackingBicycle: Boolean = true
    var trackingVehicle: Boolean = true
    var trackingStill: Boolean = false
    var trackingUnknown: Boolean = false
    @Volatile
    var activityType: Int = -1
    /**
     * Defaults to true, so fixes are saved before any activity has been detected.
     */
    @Volatile
    var isTracking: Boolean = true
    /**
     * Returning null means the service cannot be bound; clients start it and then post messages
     * through the companion.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppUtils.logDebug(this, "$tag onBind : ")
        return null
    }

    override fun onCreate() {
        AppUtils.logDebug(this, "$tag onCreate : ")
        super.onCreate()
        context = applicationContext
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Assigning to the companion's handler lets the static senders reach this instance; its
        // messages are handled on this background thread, not the main thread.
        val handlerThread = HandlerThread("net.example.android.visitrange", android.os.Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handler = ServiceHandler(handlerThread.looper)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // One result can carry several batched fixes, because maxWaitTime allows delivery to be
        // delayed; each fix is checked by saveLocation in order.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) return
                for (location in locationResult.locations) {
                    saveLocation(location)
                }
            }
        }
        notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the one given to NotificationCompat.Builder in
        // buildNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = resources.getString(R.string.notification_channel_name)
            val description: String = resources.getString(R.string.notification_channel_description)
            val notificationChannel =
                NotificationChannel("net.example.android.visitrange.CHANNEL_ID", name, NotificationManager.IMPORTANCE_LOW).apply {
                    this.description = description
                    enableVibration(false)
                }
            notificationManager.createNotificationChannel(notificationChannel)
        }
        trackingFoot =
            preferences.getBoolean("setting_tracking_foot", true)
        trackingBicycle =
            preferences.getBoolean("setting_tracking_bicycle", true)
        trackingVehicle =
            preferences.getBoolean("setting_tracking_vehicle", true)
        trackingStill =
            preferences.getBoolean("setting_tracking_still", false)
        trackingUnknown =
            preferences.getBoolean("setting_tracking_unknown", false)
        val priority: Int = if (preferences
                .getBoolean(
                    "setting_tracking_high_priority",
                    true
                )
        ) {
            LocationRequest.PRIORITY_HIGH_ACCURACY
        } else {
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
        interval = preferences.getString(
            "setting_tracking_interval", "10000"
        ).toString()
        displacement = preferences.getString(
            "setting_tracking_displacement", "10"
        ).toString()
        accuracy = preferences.getString(
            "setting_tracking_accuracy", "30"
        ).toString()
        AppUtils.logDebug(context, "$tag onCreate priority, interval, displacement, accuracy : $priority $interval $displacement $accuracy")
        // Example: an interval of "10000" gives updates every 10000 ms, a fastest interval of 5000
        // ms and a max wait of 60000 ms; a displacement of "10" means a 10 m minimum move. This
        // must be built before checkLocationSettings, which reads locationRequest.
        locationRequest = LocationRequest().apply {
            this.priority = priority
            this.interval = this@LocationUpdatesService.interval.toLong()
            this.fastestInterval = this@LocationUpdatesService.interval.toLong() / 2
            this.maxWaitTime = this@LocationUpdatesService.interval.toLong() * 6
            this.smallestDisplacement = displacement.toFloat()
        }
        viewModel = VisitViewModel(context as Application)
        // The settings check also runs again on startForegroundWhat; each time it succeeds,
        // requestLocationUpdates is called with the same callback, and the client replaces that
        // callback's earlier request.
        checkLocationSettings()
    }

    /**
     * The check is asynchronous. On success it starts updates and feeds the last known location to
     * LastLocationListener. On a resolvable failure it opens MainActivity rather than resolving
     * the problem from the service. Any other failure is only logged, and no updates start.
     */
    fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener { response: LocationSettingsResponse ->
            AppUtils.logDebug(this, "$tag checkLocationSettings task.addOnSuccessListener : $response")
            startLocationUpdates()
            fusedLocationClient.lastLocation.addOnSuccessListener(LastLocationListener(this))
        }
        task.addOnFailureListener { e: Exception ->
            AppUtils.logDebug(this, "$tag checkLocationSettings task.addOnFailureListener : $e")
            if (e is ResolvableApiException) {
                try {
                    AppUtils.startActivity(context, MainActivity::class.java)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // The settings problem is left to the main screen
                }
            }
        }
    }

    /**
     * Runs on the HandlerThread looper created in onCreate and dispatches on msg.what; codes it
     * does not know are ignored.
     */
    inner class ServiceHandler(looper: Looper) :
        Handler(looper) {
        override fun handleMessage(msg: Message) {
            val what: Int = msg.what
            if (what == stopServiceWhat) {
                // Stops only if startId is still the latest start request.
                stopSelf(startId)
            } else if (what == startForegroundWhat) {
                // Passing -1 for both activity and confidence means no activity has been detected
                // yet. The notification id AppConstants.versionCode is reused on every
                // startForeground call and on cancel, so each call replaces the same notification.
                checkLocationSettings()
                startForeground(
                    AppConstants.versionCode,
                    buildNotification(-1, -1)
                )
            } else if (what == stopForegroundWhat) {
                // Updates are removed and the notification is dropped, but the service keeps
                // running until stopServiceWhat arrives.
                stopLocationUpdates()
                stopForeground(true)
            } else if (what == setTrackingWhat) {
                // arg1 is a DetectedActivity type and arg2 its confidence. For example, ON_BICYCLE
                // with trackingBicycle true turns tracking on; TILTING always turns it off; any
                // unlisted type, such as UNKNOWN, follows trackingUnknown.
                activityType = msg.arg1
                isTracking = true
                isTracking = when (msg.arg1) {
                    DetectedActivity.IN_VEHICLE -> trackingVehicle
                    DetectedActivity.ON_BICYCLE -> trackingBicycle
                    DetectedActivity.ON_FOOT, DetectedActivity.WALKING, DetectedActivity.RUNNING -> trackingFoot
                    DetectedActivity.STILL -> trackingStill
                    DetectedActivity.TILTING -> false
                    else -> trackingUnknown
                }
                AppUtils.logDebug(this@LocationUpdatesService, "$tag setTracking : $isTracking :: ${msg.arg1}")
                // Calling startForeground again with the same id refreshes the notification with
                // the new activity and confidence.
                startForeground(
                    AppConstants.versionCode,
                    buildNotification(msg.arg1, msg.arg2)
                )
            }
        }
    }

    fun buildNotification(activity: Int, confidence: Int): Notification {
        AppUtils.logDebug(this, "$tag getNotification : ")
        val useKeyguard = preferences.getBoolean(
            "setting_notification_keyguard",
            true
        )
        // PUBLIC shows the full notification on the lock screen; SECRET hides it there.
        val visibility =
            if (useKeyguard) Notification.VISIBILITY_PUBLIC else Notification.VISIBILITY_SECRET
        AppUtils.logDebug(context, "$tag getNotification useKeyguard : $useKeyguard :: $visibility")
        val extraText = resources.getString(
            R.string.notification_summary,
            ActivityTypes.getActivityTypeName(resources, activity),
            ActivityTypes.getEmptyActivityName(resources, confidence)
        )
        // Marks each category as O (tracked) or X (not tracked), in the order foot, bicycle,
        // vehicle, still, unknown.
        val title = resources.getString(
            R.string.notification_title,
            if (trackingFoot) "O" else "X",
            if (trackingBicycle) "O" else "X",
            if (trackingVehicle) "O" else "X",
            if (trackingStill) "O" else "X",
            if (trackingUnknown) "O" else "X"
        )
        // The interval is shown in seconds by integer division by AppConstants.oneSecondMillis, so
        // any remainder is dropped.
        val text = resources.getString(
            R.string.notification_text,
            NumberFormat.getNumberInstance().format(interval.toInt() / AppConstants.oneSecondMillis),
            NumberFormat.getNumberInstance().format(displacement.toInt()),
            NumberFormat.getNumberInstance().format(accuracy.toInt())
        )
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setSummaryText(extraText)
            .setBigContentTitle(SpannableString(title))
            .bigText(SpannableString(text))
        val intent = Intent(this.context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuilt notification reuse one
        // PendingIntent, which opens MainActivity on top of its parent stack.
        val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(this.context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Ongoing and low priority, so the notification cannot be swiped away and does not alert.
        val builder = NotificationCompat.Builder(
            context, "net.example.android.visitrange.CHANNEL_ID"
        )
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(R.drawable.ic_stat_location)
            .setWhen(System.currentTimeMillis())
            .setTicker(title)
            .setOngoing(true)
            .setVisibility(visibility)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setStyle(bigTextStyle)
        return builder.build()
    }

    /**
     * Called both on stopForegroundWhat and in onDestroy.
     */
    fun stopLocationUpdates() {
        AppUtils.logDebug(this, "$tag stopLocationUpdates : ")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Updates are removed first so that no callback arrives after teardown. quitSafely lets
     * messages already due be handled, and clearing handler turns the companion senders into
     * no-ops.
     */
    override fun onDestroy() {
        AppUtils.logDebug(this, "$tag onDestroy : ")
        stopLocationUpdates()
        notificationManager.cancel(AppConstants.versionCode)
        handler?.looper?.quitSafely()
        handler = null
        super.onDestroy()
    }

    /**
     * Only the first start after onCreate posts startForegroundWhat, because serviceStatus then
     * holds 1000. START_STICKY asks the system to recreate the service if it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppUtils.logDebug(this, "$tag onStartCommand mServiceStatus : $serviceStatus :: ${this.startId}")
        // 1000 marks the service as started
        if (serviceStatus != 1000) {
            sendWorkerMessage(startForegroundWhat)
            serviceStatus = 1000
        }
        this.startId = startId
        return START_STICKY
    }

    /**
     * Fixes are delivered on the main looper, so saveLocation runs on the main thread.
     */
    fun startLocationUpdates() {
        AppUtils.logDebug(this, "$tag startLocationUpdates : ")
        fusedLocationClient.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.getMainLooper()
        )
    }

    /**
     * Example: with accuracy "30", a fix with 45.0 m accuracy is dropped, while a 12.0 m fix is
     * inserted unless its latitude and longitude exactly equal the last stored ones. lastLocation
     * changes only after an insert, so rejected fixes never become the reference.
     */
    private fun saveLocation(location: Location?) {
        if (location == null) return
        AppUtils.logDebug(context, "$tag saveLocation latitude, longitude, accurasy: ${location.latitude} : ${location.longitude} : ${location.accuracy}")
        AppUtils.logDebug(context, "$tag saveLocation mInterval, mDisplacement, mAccuracy  : $interval, $displacement, $accuracy")
        AppUtils.logDebug(context, "$tag saveLocation mIsTracking: $isTracking")
        if (!isTracking) return
        if (location.accuracy > accuracy.toFloat()) {
            return
        }
        if (LocationUpdatesService.lastLocation.latitude == location.latitude &&
            LocationUpdatesService.lastLocation.longitude == location.longitude
        ) return
        val visit = Visit(
            0,
            location.latitude,
            location.longitude,
            location.accuracy,
            location.altitude,
            location.bearing,
            activityType,
            Date(location.time)
        )
        viewModel.insert(visit)
        LocationUpdatesService.lastLocation = location
    }

    /**
     * Wraps the base context with the app's locale so that the resource strings in notifications
     * use it; a null newBase throws here.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ThemedContext.wrapWithLocale(newBase!!, AppUtils.getLocale(newBase)))
    }

    /**
     * These members are static, so lastLocation and handler are shared by every instance of the
     * service. handler is non-null only between onCreate and onDestroy.
     */
    companion object {
        var lastLocation: Location = Location("")
        var handler: ServiceHandler? = null
        /**
         * Message codes read by ServiceHandler; stopServiceWhat is also the initial serviceStatus.
         */
        val stopServiceWhat = 1002
        val startForegroundWhat = 10
        val stopForegroundWhat = 11
        val setTrackingWhat = 20

        // Accessors for LastLocationListener, which hands a last known location to saveLocation.
        @JvmStatic
        fun getContext(service: LocationUpdatesService): Context = service.context

        /**
         * The last known location goes through the same filters as live fixes and may be stored as
         * a Visit.
         */
        @JvmStatic
        fun forwardLocation(service: LocationUpdatesService, location: Location?) = service.saveLocation(location)

        /**
         * If the service has not been created or has been destroyed, handler is null and the
         * message is dropped without notice. The message comes from the handler's pool.
         */
        fun sendWorkerMessage(what: Int) {
            AppUtils.logDebug(null, " serviceWorker : $what")
            AppUtils.logDebug(null, " serviceWorker : $what :: 0")
            handler?.let {
                val msg = it.obtainMessage()
                if (msg != null) {
                    msg.what = what
                    msg.arg1 = 0
                    handler?.sendMessage(msg)
                }
            }
        }

        /**
         * ServiceHandler reads arg1 and arg2 only for setTrackingWhat, as activity type and
         * confidence.
         */
        fun sendWorkerMessageWithArgs(what: Int, arg1: Int, arg2: Int) {
            AppUtils.logDebug(null, " serviceWorker : $what :: $arg1 :: $arg2")
            handler?.let {
                val msg = it.obtainMessage()
                if (msg != null) {
                    msg.what = what
                    msg.arg1 = arg1
                    msg.arg2 = arg2
                    handler?.sendMessage(msg)
                }
            }
        }
    }
}
