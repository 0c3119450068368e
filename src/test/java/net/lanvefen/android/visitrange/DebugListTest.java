/*
 * Stores nine visits from a background thread and opens the debug list through the drawer. It
 * checks each row's text, date colour and distance to the next row, including a recycled row bound
 * as the last one. It then fires the fragment's refresh listener and checks that the refresh
 * indicator and progress bar stay up for exactly one second.
 */
package net.lanvefen.android.visitrange;

import static org.junit.Assert.*;

import android.view.View;
import android.view.View.MeasureSpec;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.ui.debug.VisitAdapter;
import app.visit.Visit;
import app.visit.VisitDaoImpl;
import app.visit.VisitInsertTask;
import kotlinx.coroutines.GlobalScope;
import net.lanvefen.android.visitrange.db.AppDatabase;
import net.lanvefen.android.visitrange.ui.debug.DebugFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebugListTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAppState();
    }

    @Test
    public void debugListShowsTodaysVisitsAndPullRefreshes() throws Exception {
        MainScreenTest.start();
        DebugFragment list = (DebugFragment) MainScreenTest.drawerTo(R.id.nav_debug, 0);
        // Newest first: row i has activity codes[i] and lies 0.001 degrees east of row i + 1.
        Integer[] codes = {0, 1, 2, 3, 5, 7, 8, 4, null};
        // Seven colours for the first seven rows, in row order.
        int[] colours = {R.color.heatmap_28, R.color.heatmap_27, R.color.heatmap_26, R.color.heatmap_25,
                R.color.heatmap_24, R.color.heatmap_23, R.color.heatmap_22};
        Date date = new Date();
        VisitDaoImpl dao = (VisitDaoImpl) AppDatabase.Companion
                .getDatabase(RuntimeEnvironment.getApplication(), GlobalScope.INSTANCE).visitDao();
        // Inserts from the last index down, so row 0 is stored last and, with the list newest
        // first, appears at the top.
        Thread store = new Thread(() -> {
            for (int i = codes.length - 1; i >= 0; i--) {
                // Every visit has latitude 0 and the same date; only the longitude and the
                // activity code differ from row to row.
                new VisitInsertTask(dao, new Visit(0, 0.0, 0.001 * i, 5f, 12.5, 90f, codes[i], date)).call();
            }
        });
        store.start();
        store.join();
        RecyclerView rv = list.recyclerView;
        // The list fills through live data, so the test waits until the adapter holds all nine
        // rows before measuring.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == codes.length);

        // An exact 9000-pixel-tall layout leaves room for every row, so each position has a bound
        // view holder to inspect.
        rv.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(9000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 9000);
        for (int i = 0; i < codes.length; i++) {
            VisitAdapter.ViewHolder row = (VisitAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
            assertEquals(String.valueOf(0.001 * i), row.longitudeView.getText().toString());
            // Rows 7 and 8, with codes 4 and null, have no entry in colours, so their date text is
            // only expected to match the distance text's colour.
            int colour = i < colours.length ? list.getResources().getColor(colours[i]) : row.diffView.getCurrentTextColor();
            assertEquals(colour, row.dateView.getCurrentTextColor());
            String diff = row.diffView.getText().toString();
            if (i + 1 < codes.length) {
                // At latitude 0, 0.001 degrees of longitude is about 111.3 metres, so each row
                // except the last shows that distance to the next row.
                assertEquals(111.3, Float.parseFloat(diff), 0.1);
            } else {
                // The last row has no following visit, so its distance text is empty.
                assertEquals("", diff);
            }
        }
        VisitAdapter.ViewHolder first = (VisitAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(0);
        assertEquals("0.0", first.latitudeView.getText().toString());
        assertEquals("5.0", first.accuracyView.getText().toString());
        assertEquals("12.5", first.altitudeView.getText().toString());
        assertEquals("90.0", first.bearingView.getText().toString());
        // The expected text uses the default locale and time zone, with the time on one line and
        // month/day on the next.
        assertEquals(new SimpleDateFormat("HH:mm:ss\nMM/dd").format(date), first.dateView.getText().toString());
        // A recycled row that showed a distance, bound as the last row.
        rv.getAdapter().onBindViewHolder(first, codes.length - 1);
        assertEquals("", first.diffView.getText().toString());

        // The end of a pull: the layout calls the listener the fragment registered with it.
        SwipeRefreshLayout swipe = list.getSwipeRefreshLayout();
        // The listener field is private, so reflection reads it to run the fragment's refresh
        // without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        assertEquals(View.VISIBLE, list.progressBar.getVisibility());
        // At 999 ms the refresh is still running; one more millisecond ends it, which pins the
        // delay to exactly one second.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(swipe.isRefreshing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, list.progressBar.getVisibility());
    }
}
