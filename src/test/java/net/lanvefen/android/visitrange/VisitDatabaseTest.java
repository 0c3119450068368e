/*
 * Checks, under Robolectric, that visits inserted through the view model come back from every
 * repository and DAO query with the expected ids in the expected order. Six visits go in one at a
 * time, each with a date eight or six days ago, just before or at today's midnight, now, or none.
 * After each insert the test waits until the full list holds every id so far, highest first. It
 * then checks the stored fields and each date-filtered query. Finally it resets app state and
 * reads all rows again through a newly fetched DAO.
 */
package net.lanvefen.android.visitrange;

import static net.lanvefen.android.visitrange.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.visit.Visit;
import app.visit.VisitDaoImpl;
import app.visit.repository.VisitRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlinx.coroutines.GlobalScope;
import net.lanvefen.android.visitrange.db.AppDatabase;
import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitDatabaseTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetAppState();
    }

    /**
     * Gives the ids of the LiveData's current value in list order, or an empty list while no value
     * has arrived.
     */
    private static List<Integer> ids(LiveData<List<Visit>> data) {
        List<Integer> ids = new ArrayList<>();
        if (data.getValue() != null) {
            for (Visit v : data.getValue()) {
                ids.add(v.id);
            }
        }
        return ids;
    }

    private static void assertIds(LiveData<List<Visit>> data, Integer... expected) throws Exception {
        // Room's LiveData computes only while it has an observer, so an empty one is attached and
        // left on; waitFor then polls until the ids match expected exactly, order included.
        data.observeForever(v -> { });
        waitFor(() -> ids(data).equals(Arrays.asList(expected)));
    }

    @Test
    public void insertedVisitsComeBackFromEachQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VisitViewModel model = new VisitViewModel(app);
        VisitDaoImpl dao = (VisitDaoImpl) AppDatabase.Companion.getDatabase(app, GlobalScope.INSTANCE).visitDao();
        VisitRepository repository = new VisitRepository(dao);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        long now = System.currentTimeMillis();
        // Visits 1, 2 and 3 take the first three entries: eight days ago, six days ago, and one
        // millisecond before today's midnight.
        long[] dates = {now - 8 * 86_400_000L, now - 6 * 86_400_000L, start - 1, start, now};
        Visit full = new Visit(0, 48.5, 11.25, 12.5f, 520.0, 90.5f, 7, new Date(now));
        for (int i = 1; i <= 6; i++) {
            // Visit 5 fills every field; visits 4 and 6 leave every optional field null, with 4
            // dated exactly at midnight and 6 undated; visits 1 to 3 use i as latitude and
            // longitude.
            Visit visit = i == 5 ? full : i == 4 || i == 6
                    ? new Visit(0, null, null, null, null, null, null, i == 4 ? new Date(start) : null)
                    : new Visit(0, (double) i, (double) i, 5f, 0.0, 0f, 3, new Date(dates[i - 1]));
            model.insert(visit);
            // After the i-th insert the expected ids run from i down to 1; after the third insert,
            // for example, they are 3, 2, 1.
            Integer[] stored = new Integer[i];
            for (int k = 0; k < i; k++) {
                stored[k] = i - k;
            }
            assertIds(repository.recentVisits, stored);
        }
        List<Visit> all = repository.recentVisits.getValue();
        // The list runs 6, 5, 4 and so on, so index 1 is visit 5 and index 2 is visit 4, while
        // index 0 is the undated visit 6.
        assertEquals(new Visit(5, 48.5, 11.25, 12.5f, 520.0, 90.5f, 7, new Date(now)), all.get(1));
        assertEquals(new Visit(4, null, null, null, null, null, null, new Date(start)), all.get(2));
        assertNull(all.get(0).cDate);
        // Only 5 and 4 are expected: visit 3 is one millisecond before midnight and visit 6 has no
        // date.
        assertIds(model.getVisitsByDate(start), 5, 4);
        // Moving the bound one millisecond past midnight drops visit 4, which sits exactly on it.
        assertIds(dao.getVisitsSince(start + 1), 5);
        assertIds(repository.todayVisits, 5, 4);
        // The last-day window also takes visit 3, dated one millisecond before midnight.
        assertIds(repository.lastDayVisits, 5, 4, 3);
        // The week takes visit 2 (six days ago) but not visit 1 (eight days ago).
        assertIds(repository.weekVisits, 5, 4, 3, 2);

        // The schema Room validated on creation is accepted again on reopening.
        TestSupport.resetAppState();
        // Every row is expected from the newly fetched DAO, highest id first.
        assertIds(((VisitDaoImpl) AppDatabase.Companion.getDatabase(app, GlobalScope.INSTANCE).visitDao())
                .getAllVisits(), 6, 5, 4, 3, 2, 1);
    }
}
