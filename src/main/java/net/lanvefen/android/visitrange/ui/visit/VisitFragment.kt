/*
 * Shows a Google Map with a heat map of visits from an activity-scoped VisitViewModel and keeps
 * the camera on the latest position. onActivityCreated calls loadVisits, whose one-shot observer
 * merges somedayVisits and visits into mapVisits; once onMapReady has set mapReady, it passes them
 * to updateHeatMap. updateHeatMap builds the heat map overlay on first use and later only swaps
 * its data, then sets lastPosition and calls updateCenter. The shared isCentered flag decides
 * whether updateCenter moves the camera: camera moves clear it, and delayed Handler posts from the
 * location button, map clicks and updateCenter set it again.
 */
package net.lanvefen.android.visitrange.ui.visit

import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.utils.ActivityTypes
import app.utils.AppConstants
import app.utils.AppUtils
import app.visit.Visit
import app.ui.SettingDialogFragment
import app.base.core.main.ui.visit.MessageObserver
import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel
import app.base.core.main.ui.visit.VisitsObserver
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.heatmaps.Gradient
import com.google.maps.android.heatmaps.HeatmapTileProvider
import net.lanvefen.android.visitrange.R
import java.util.ArrayList
import java.util.Calendar

class VisitFragment : Fragment(), OnMapReadyCallback {

    /**
     * Taken from the activity's ViewModelProvider, so the same instance is shared with anything
     * else that uses that activity as its owner.
     */
    private lateinit var viewModel: VisitViewModel

    /**
     * Assigned only in onMapReady; updateCenter and updateHeatMap dereference it, so reaching them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var googleMap: GoogleMap

    /**
     * Set true in onMapReady and never reset here; loadVisits reads it through isMapReady to
     * decide whether to draw.
     */
    private var mapReady: Boolean = false

    /**
     * Target of updateCenter. onMapReady fills it from the device's last location only while it is
     * still null, and updateHeatMap overwrites it with the first visit, or with null when there
     * are none.
     */
    private var lastPosition: LatLng? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Null until the first updateHeatMap; whether it is null decides between creating the provider
     * and overlay or just replacing the data.
     */
    private var heatMapProvider: HeatmapTileProvider? = null

    /**
     * Assigned in the same branch that creates heatMapProvider, so it is initialized whenever the
     * provider is non-null.
     */
    private lateinit var heatMapOverlay: TileOverlay

    private lateinit var fab: FloatingActionButton

    internal val logTag = VisitFragment::class.java.simpleName

    /**
     * True until the first centering: that call zooms to zoomLevel, and later calls only pan and
     * keep the user's zoom.
     */
    internal var moveCamera = true

    /**
     * Cleared by onCameraMoveStarted and set again by delayed posts; updateCenter moves the camera
     * only while it is true.
     */
    internal var isCentered = true //whether the camera follows the last position

    private val visits = mutableListOf<Visit>()

    private val somedayVisits = mutableListOf<Visit>()

    /**
     * Rebuilt on each load as somedayVisits followed by visits, with duplicates kept. Because
     * someday entries come first, a non-empty somedayVisits supplies the first element that
     * updateHeatMap centres on.
     */
    private val mapVisits = mutableListOf<Visit>()

    private val zoomLevel = 17.0f //camera zoom size

    /* alpha of the heat map colors */
    private val alpha = 255

    /**
     * Paired by index with heatMapStartPoints, so both arrays must keep the same count of nine.
     */
    private val heatMapColors = intArrayOf(
        Color.argb(alpha, 0, 0, 255),// opaque blue
        Color.argb(alpha, 0, 128, 255),// opaque azure
        Color.argb(alpha, 0, 255, 255),// opaque cyan
        Color.argb(alpha, 0, 255, 128),// opaque spring green
        Color.argb(alpha, 0, 255, 0),// opaque green
        Color.argb(alpha, 128, 255, 0),// opaque chartreuse
        Color.argb(alpha, 255, 255, 0),// opaque yellow
        Color.argb(alpha, 255, 128, 0),// opaque orange
        Color.argb(alpha, 255, 0, 0)// opaque red
    )


    /**
     * the decimal positions 0.0 to 1.0 at which the colors will be set.
     */
    private val heatMapStartPoints = floatArrayOf(
        0.01f,
        0.12f,
        0.25f,
        0.37f,
        0.50f,
        0.62f,
        0.75f,
        0.87f,
        1.00f
    )

    /**
     * Passed to setRadius only when the provider is first built; later setData calls keep it.
     */
    private val heatMapRadius = 10


    /**
     * Applies to the whole overlay on top of the fully opaque colors, so the base map shows
     * through.
     */
    private val heatMapOpacity = 0.7

    /** Create the gradient */
    private val heatMapGradient =
        Gradient(heatMapColors, heatMapStartPoints)

    /**
     * Length in hours of the window loadVisits looks back over. The settings dialog receives it as
     * an argument, and setHours changes it without reloading.
     */
    private var hours = 24

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fails fast when the fragment has no activity, since loadVisits below needs the view
        // model.
        viewModel = activity?.run {
            ViewModelProvider(this)[VisitViewModel::class.java]
        } ?: throw Exception("Invalid Activity")

        // onMapReady reads lastLocation from this client, so it relies on this assignment having
        // run first.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)

        viewModel.message.observe(this, MessageObserver(this))

        // With the default of 24, the query starts 24 hours before now.
        loadVisits(hours)

        // Emptied before the observers below deliver; loadVisits merges whatever it holds ahead of
        // visits.
        somedayVisits.clear()

        val cal = Calendar.getInstance()

        // A second query that takes the current time, handled by VisitsObserver rather than by the
        // inline observer of loadVisits.
        viewModel.getVisitsByDate(cal.timeInMillis)
            .observe(this, VisitsObserver(this))
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * source only tags the log: 1 comes from onMapReady's location result, 2 from updateHeatMap.
     * With a position and isCentered set, the first call zooms and later calls pan.
     */
    internal fun updateCenter(source: Int) {
        if (lastPosition != null) {
            AppUtils.logDebug(
                activity,
                "$logTag updateCenter $source : $lastPosition : $isCentered moveCamera"
            )

            if (isCentered) {
                if (moveCamera) {
                    // Cleared before moving so that only this first centering applies zoomLevel.
                    moveCamera = false
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            lastPosition,
                            zoomLevel
                        )
                    )
                } else {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            lastPosition
                        )
                    )
                }

                AppUtils.logDebug(
                    activity,
                    "$logTag updateCenter mIsCenter postDelayed1 : $isCentered"
                )

            }
        }

        /* re-enable auto-centering after a delay */
        Handler().postDelayed({

            isCentered = true

            AppUtils.logDebug(
                activity,
                "$logTag updateCenter mIsCenter postDelayed2 : $isCentered"
            )

        }, AppConstants.getOneSecondMillis())
    }

    override fun onPause() {
        AppUtils.logDebug(activity, "$logTag onPause : ")
        super.onPause()
    }

    override fun onResume() {
        AppUtils.logDebug(activity, "$logTag onResume : ")
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching, because the fragment manager adds the returned view.
        val view = inflater.inflate(R.layout.fragment_visit, container, false)

        // The map is a child fragment of this layout; getMapAsync later calls onMapReady on this
        // fragment.
        val map = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        map.getMapAsync(this)

        fab = view.findViewById(R.id.visit_fab)
        // Opens the settings dialog with the current hours under BUNDLE_ARGS_KEY_HOURS; activity!!
        // throws if the fragment is detached.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SettingDialogFragment().apply {
                    val args = Bundle()
                    args.putInt("BUNDLE_ARGS_KEY_HOURS", hours)
                    arguments = args
                }.show(activity!!.supportFragmentManager, SettingDialogFragment::class.java.simpleName)

            }
        })
        fab.show()

        return view
    }

    /** Sets up the map's listeners, UI settings and location layer. */
    override fun onMapReady(googleMap: GoogleMap) {
        AppUtils.logDebug(activity, "$logTag onMapReady : ")

        // Stored before any listener or updateCenter can use it.
        this.googleMap = googleMap
        mapReady = true

        // A null location is ignored, and a position already set by updateHeatMap is kept, so
        // visit data wins over the device location.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? ->

                AppUtils.logDebug(
                    activity,
                    "$logTag onMapReady location : moveCamera : $moveCamera"
                )

                if (lastPosition == null && location != null) {

                    AppUtils.logDebug(activity, "$logTag onMapReady location : $location")

                    lastPosition = LatLng(location.latitude, location.longitude)

                    updateCenter(1)
                }
            }

        // Returning false lets the map also run its default action of centring on the user.
        this.googleMap.setOnMyLocationButtonClickListener(object :
            GoogleMap.OnMyLocationButtonClickListener {
            override fun onMyLocationButtonClick(): Boolean {
                AppUtils.logDebug(
                    activity,
                    "$logTag onMapReady setOnMyLocationButtonClickListener : $isCentered"
                )

                isCentered = true

                /* re-enable auto-centering after a delay */
                Handler().postDelayed({

                    AppUtils.logDebug(
                        activity,
                        "$logTag onMapReady setOnMyLocationButtonClickListener mIsCenter postDelayed1 : $isCentered"
                    )

                    // If the centring move has cleared the flag through onCameraMoveStarted, this
                    // sets it back well before that listener's two-minute reset.
                    isCentered = true

                    AppUtils.logDebug(
                        activity,
                        "$logTag onMapReady setOnMyLocationButtonClickListener mIsCenter postDelayed2 : $isCentered"
                    )

                }, AppConstants.getOneSecondMillis())

                return false
            }
        })


        this.googleMap.setOnCameraMoveStartedListener(object :
            GoogleMap.OnCameraMoveStartedListener {
            // reason is not checked, so any camera move clears the flag, and each move posts one
            // more two-minute reset that is never cancelled.
            override fun onCameraMoveStarted(reason: Int) {
                AppUtils.logDebug(
                    activity,
                    "$logTag onMapReady setOnCameraMoveStartedListener mIsCenter : $isCentered"
                )

                isCentered = false

                /* re-enable auto-centering after a delay */
                Handler().postDelayed({

                    AppUtils.logDebug(
                        activity,
                        "$logTag onMapReady setOnCameraMoveStartedListener mIsCenter postDelayed1 : $isCentered"
                    )

                    isCentered = true

                    AppUtils.logDebug(
                        activity,
                        "$logTag onMapReady setOnCameraMoveStartedListener mIsCenter postDelayed2 : $isCentered"
                    )

                }, AppConstants.getTwoMinutesMillis())


            }
        })

        // Each click hides the button and posts two MapClickTask runs. Mode 0 shows the button
        // again after the ten-second constant, and mode 1 restores isCentered after one second.
        // Earlier posts are not cancelled, so after rapid clicks the button can reappear less than
        // ten seconds after the last click.
        this.googleMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                AppUtils.logDebug(activity, "$logTag onMapReady setOnMapClickListener : ")

                fab.hide()

                Handler().postDelayed(
                    MapClickTask(
                        0,
                        this@VisitFragment
                    ), AppConstants.getTenSecondsMillis()
                )

                /* re-enable auto-centering after a delay */
                Handler().postDelayed(
                    MapClickTask(
                        1,
                        this@VisitFragment
                    ), AppConstants.getOneSecondMillis()
                )
            }
        })

        val uiSettings = this.googleMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = true
        uiSettings.setCompassEnabled(true)
        uiSettings.isZoomControlsEnabled = true
        uiSettings.setIndoorLevelPickerEnabled(true)
        uiSettings.isMapToolbarEnabled = true


        // The my-location layer is enabled only after the permission check passes; otherwise
        // permissions are requested and the layer stays off.
        if (AppUtils.hasPermissions(activity as Activity)) {
            AppUtils.logDebug(activity, "$logTag onMapReady checkSelfPermission : true")

            // Tracking counts as on when setting_tracking_use was never saved.
            if (PreferenceManager.getDefaultSharedPreferences(activity as Activity)
                    .getBoolean("setting_tracking_use", true)
            ) {
                ActivityTypes.startActivityRecognition(activity as Activity, false)
            } else {
                ActivityTypes.stopActivityRecognition(activity as Activity)
            }

            this.googleMap.isMyLocationEnabled = true

        } else {
            AppUtils.logDebug(activity, "$logTag onMapReady checkSelfPermission : false")
            AppUtils.requestPermissions(activity as Activity)
        }

    }

    /**
     * Updates the HeatMap data.
     */
    internal fun updateHeatMap(visits: List<Visit>) {
        /* add geolocation data to create heat maps. */
        AppUtils.logDebug(activity, "$logTag updateHeatMapVisits : " + visits.size)

        val list = ArrayList<LatLng>()

        for (e in visits) {
            // Each visit needs both coordinates; a null one throws NullPointerException.
            list.add(LatLng(e.latitude!!, e.longitude!!))
        }

        // Keeps the provider from ever receiving an empty list: with no visits the map heats a
        // single default point.
        if (list.isEmpty()) {
            list.add(LatLng(AppConstants.getDefaultLatitude(), AppConstants.getDefaultLongitude()))
        }

        // Checks visits rather than list, so the default point never becomes lastPosition; with no
        // visits, updateCenter then leaves the camera alone.
        if (visits.isEmpty()) {
            lastPosition = null
        } else {
            lastPosition = LatLng(visits.first().latitude!!, visits.first().longitude!!)

            AppUtils.logDebug(
                activity,
                "$logTag updateHeatMapVisits mLastPos : $lastPosition :: " + visits.first().id + " :: " + visits.last().id
            )

            AppUtils.logDebug(
                activity,
                "$logTag updateHeatMapVisits first : " + visits.first().cDate
            )
            AppUtils.logDebug(
                activity,
                "$logTag updateHeatMapVisits last : " + visits.last().cDate
            )
        }

        /* Create a heat map tile provider, passing it the visit positions. */

        if (heatMapProvider == null) {

            // First call only: builds the provider and adds one overlay. Radius, opacity and
            // gradient are set only here.
            heatMapProvider = HeatmapTileProvider.Builder()
                .data(list)
                .build()

            /** Setting the radius */
            heatMapProvider?.setRadius(this@VisitFragment.heatMapRadius)

            heatMapProvider?.let {
                it.setOpacity(heatMapOpacity)
                it.setGradient(heatMapGradient)
            }



            heatMapOverlay = googleMap.addTileOverlay(
                TileOverlayOptions().tileProvider(heatMapProvider)
            )

        } else {
            // Later calls swap the data in place. The cached tiles would keep the old picture
            // until the cache is cleared below.
            heatMapProvider!!.setData(list)

            // Call clearTileCache() to indicate that the backing data has changed.
            heatMapOverlay.clearTileCache()
        }

        // Runs after the data swap so the camera goes to the lastPosition just taken from the
        // visits.
        updateCenter(2)
    }


    /**
     * Called by MapClickTask mode 0 after its delay.
     */
    internal fun showFab() {
        fab.show()
    }

    /**
     * The start time is hoursBack hours before now; with 24 at 15:00, it is 15:00 on the previous
     * day.
     */
    internal fun loadVisits(hoursBack: Int) {

        visits.clear()

        val cal = Calendar.getInstance()

        cal.add(Calendar.HOUR, -1 * hoursBack)

        val visitsLiveData = viewModel.getVisitsByDate(cal.timeInMillis)

        visitsLiveData.observe(this, object : Observer<MutableList<Visit>> {
            override fun onChanged(newVisits: MutableList<Visit>?) {
                // newVisits!! throws if the LiveData delivers null.
                AppUtils.logDebug(
                    activity,
                    "$logTag onActivityCreated getSomeday visits : " + newVisits!!.size
                )

                AppUtils.logDebug(
                    activity,
                    "$logTag onActivityCreated getSomeday mSomeday : " + somedayVisits.size
                )

                // Removes itself after the first result, so later data changes do not redraw; a
                // new loadVisits call is needed for that.
                visitsLiveData.removeObservers(this@VisitFragment)

                visits.clear()

                visits.addAll(newVisits)

                mapVisits.clear()

                //draw someday together
                mapVisits.addAll(somedayVisits)

                AppUtils.logDebug(
                    activity,
                    "$logTag onActivityCreated getSomeday MapList 1 : " + mapVisits.size
                )

                mapVisits.addAll(visits)

                AppUtils.logDebug(
                    activity,
                    "$logTag onActivityCreated getSomeday MapList 2 : " + mapVisits.size
                )

                // When the map is not ready yet, mapVisits is filled but this observer draws
                // nothing.
                if (isMapReady(this@VisitFragment)) {
                    dispatchHeatMap(this@VisitFragment, mapVisits)
                }
            }
        })

    }

    /**
     * Static-style access to private state for code outside this class; setHours does not reload
     * visits.
     */
    companion object {

        fun getHours(fragment: VisitFragment): Int {
            return fragment.hours
        }

        fun setHours(fragment: VisitFragment, hours: Int) {
            fragment.hours = hours
        }

        /**
         * Must only run once the map is ready, because updateHeatMap uses googleMap.
         */
        fun dispatchHeatMap(fragment: VisitFragment, visits: List<Visit>) {
            fragment.updateHeatMap(visits)
        }

        fun isMapReady(fragment: VisitFragment): Boolean {
            return fragment.mapReady
        }
    }
}
