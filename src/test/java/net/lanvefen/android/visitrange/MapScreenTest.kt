/*
 * Exercises the map screen against the app's own database. Visits are stored from a worker thread;
 * open launches the app and waits until the map has its listeners and a heat-map overlay; drawn
 * then asks the overlay's tile provider whether a position's zoom-10 tile has content. The tests
 * follow range changes through the dialog and the view model's live data, new inserts through to
 * the map, the tap and gesture timers, and how permissions and the tracking preference control the
 * location service.
 */
package net.lanvefen.android.visitrange

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.ui.SettingDialogFragment
import app.utils.AppConstants
import app.visit.Visit
import app.visit.VisitDaoImpl
import app.visit.VisitInsertTask
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileProvider
import kotlinx.coroutines.MainScope
import net.lanvefen.android.visitrange.db.AppDatabase
import net.lanvefen.android.visitrange.service.LocationUpdatesService
import net.lanvefen.android.visitrange.ui.MainActivity
import net.lanvefen.android.visitrange.ui.visit.VisitFragment
import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS
import java.util.Date
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var fragment: VisitFragment
    private lateinit var map: GoogleMap

    @Before
    fun setUp() = TestSupport.resetAppState()

    @After
    fun tearDown() = TestSupport.resetAppState()

    /**
     * Only position and age vary. The date is hoursAgo × 3,600,000 ms before now, so 30 gives a
     * visit 108,000,000 ms old, outside a one-day range.
     */
    private fun visit(lat: Double, lng: Double, hoursAgo: Int) =
        Visit(0, lat, lng, 5f, 0.0, 0f, 3, Date(System.currentTimeMillis() - hoursAgo * 3_600_000L))

    private fun store(vararg visits: Visit) {
        val dao = AppDatabase.getDatabase(app, MainScope()).visitDao() as VisitDaoImpl
        // Runs the inserts on a separate thread and joins it, so every visit is stored before the
        // test continues.
        thread { visits.forEach { VisitInsertTask(dao, it).call() } }.join()
    }

    /** Launches the app and waits until the map screen has drawn its first heat map. */
    private fun open() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        fragment = host.childFragmentManager.primaryNavigationFragment as VisitFragment
        map = (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).googleMap
        // Waits for the click listener and the first tile overlay, both of which appear only once
        // the map is ready and the visits have loaded.
        TestSupport.waitFor { map.onMapClickListener != null && map.tileOverlays.isNotEmpty() }
    }

    /** Whether the heat map draws the tile at zoom 10 over a position. */
    private fun drawn(lat: Double, lng: Double): Boolean {
        // Standard web Mercator tile indices at zoom 10, where the world is 1024 tiles wide. For
        // 35.0, 139.0: x = (139/360 + 0.5) × 1024 ≈ 907, and y = (0.5 − ln(1.5736/0.4264)/(4π)) ×
        // 1024 ≈ 405.
        val s = sin(lat * PI / 180)
        val x = ((lng / 360 + 0.5) * 1024).toInt()
        val y = ((0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * 1024).toInt()
        // NO_TILE means nothing is drawn there; any other tile counts as drawn.
        return map.tileOverlays.single().tileProvider.getTile(x, y, 10) !== TileProvider.NO_TILE
    }

    private fun model() = ViewModelProvider(activity)[VisitViewModel::class.java]

    private fun openDialog(): AlertDialog {
        fragment.requireView().findViewById<View>(R.id.visit_fab)!!.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager
            .findFragmentByTag("SettingDialogFragment") as SettingDialogFragment
        return dialog.dialog as AlertDialog
    }

    @Test
    fun openingTheAppDrawsTheLastDaysVisitsAndCentersOnTheNewest() {
        // The 30-hour-old visit lies outside the opening range and the others inside it. The
        // camera centres on the newest visit at zoom 17.
        store(visit(34.0, 138.0, 30), visit(35.0, 139.0, 5), visit(35.1, 139.2, 3), visit(35.3, 139.4, 1))
        open()
        assertTrue(drawn(35.0, 139.0) && drawn(35.1, 139.2) && drawn(35.3, 139.4))
        assertFalse(drawn(34.0, 138.0))
        assertEquals(LatLng(35.3, 139.4), map.cameraTarget)
        assertEquals(17f, map.cameraZoom, 0f)
    }

    @Test
    fun openingTheAppWithoutVisitsDrawsTheDefaultPointAndLeavesTheCamera() {
        open()
        // With no visits the heat map still draws the default point, and the camera is never
        // moved.
        assertTrue(drawn(AppConstants.getDefaultLatitude(), AppConstants.getDefaultLongitude()))
        assertTrue(map.cameraMoves.isEmpty())
    }

    @Test
    fun rangeChosenInTheDialogRedrawsTheMap() {
        store(visit(34.0, 138.0, 30), visit(35.0, 139.0, 1))
        open()
        assertFalse(drawn(34.0, 138.0))
        var dialog = openDialog()
        val entries = app.resources.getStringArray(R.array.days_interval_entries)
        assertEquals(entries.toList(), (0 until entries.size).map { dialog.listView.adapter.getItem(it) })
        // Position 4 is checked on first open. Clicking 5 and then OK posts 48 hours, which brings
        // the 30-hour-old visit into range.
        assertEquals(4, dialog.listView.checkedItemPosition)
        dialog.listView.performItemClick(null, 5, 5)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A redraw shows up as the overlay's tile cache being cleared.
        TestSupport.waitFor { map.tileOverlays.single().clearTileCacheCount > 0 }
        assertEquals(48, model().message.value)
        assertTrue(drawn(34.0, 138.0) && drawn(35.0, 139.0))
        dialog = openDialog()
        assertEquals(5, dialog.listView.checkedItemPosition)
        // OK without a tap keeps the range shown checked.
        val redraws = map.tileOverlays.single().clearTileCacheCount
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { map.tileOverlays.single().clearTileCacheCount > redraws }
        assertEquals(48, model().message.value)
        assertTrue(drawn(34.0, 138.0))
    }

    @Test
    fun longRangesWarnAndCancelKeepsTheRange() {
        open()
        val dialog = openDialog()
        // Choosing position 7 shows no toast, while position 8 warns with the range message.
        dialog.listView.performItemClick(null, 7, 7)
        assertNull(ShadowToast.getLatestToast())
        dialog.listView.performItemClick(null, 8, 8)
        assertEquals(app.getString(R.string.visit_range_message), ShadowToast.getTextOfLatestToast())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog without posting, so message stays null.
        assertNull(model().message.value)
    }

    @Test
    fun visitStoredWhileTheMapIsOpenReachesTheHeatMap() {
        open()
        assertFalse(drawn(35.0, 139.0))
        // The insert goes through the view model's executor. The reload that follows draws the
        // visit and centres the camera on it.
        model().insert(visit(35.0, 139.0, 0))
        TestSupport.waitFor { map.tileOverlays.single().clearTileCacheCount > 0 }
        assertTrue(drawn(35.0, 139.0))
        assertEquals(LatLng(35.0, 139.0), map.cameraTarget)
    }

    @Test
    fun tapHidesTheButtonForTenSecondsAndCameraMovesPauseFollowing() {
        open()
        val fab = fragment.requireView().findViewById<View>(R.id.visit_fab)!!
        map.onMapClickListener.onMapClick(LatLng(35.0, 139.0))
        // After a tap the button stays hidden at 9 s and is visible again at 10 s.
        ShadowLooper.idleMainLooper(9, SECONDS)
        assertNotEquals(View.VISIBLE, fab.visibility)
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals(View.VISIBLE, fab.visibility)

        // A gesture stops following the location for 120 s: following is still off at 119 s and
        // back on at 120 s.
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        ShadowLooper.idleMainLooper(119, SECONDS)
        assertFalse(fragment.isCentered)
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertTrue(fragment.isCentered)
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        // Pressing the my-location button turns following back on at once and returns false, so
        // the map still runs its own default handling.
        assertFalse(map.onMyLocationButtonClickListener.onMyLocationButtonClick())
        assertTrue(fragment.isCentered)
    }

    @Test
    fun mapReadyTracksWithPermissionsAndAsksForThemWithout() {
        val permissions = AppConstants.permissions
        open()
        // Without permissions, the first open requests all of them, leaves my-location off and
        // starts no service.
        assertArrayEquals(permissions, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertFalse(map.isMyLocationEnabled)
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(*permissions)
        open()
        // Once the permissions are granted, opening starts the location service and enables
        // my-location.
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(map.isMyLocationEnabled)

        // With the tracking preference off, the next open stops the service instead of starting
        // it, while my-location stays on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_tracking_use", false).commit()
        open()
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(map.isMyLocationEnabled)
    }
}
