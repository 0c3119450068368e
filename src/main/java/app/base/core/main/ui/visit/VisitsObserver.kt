/*
 * Whenever a non-empty list of visits arrives, reloads the fragment's visits with the range it
 * already holds. A null or empty list leaves the map as it is.
 */
package app.base.core.main.ui.visit

import androidx.lifecycle.Observer
import app.visit.Visit
import net.lanvefen.android.visitrange.ui.visit.VisitFragment

/**
 * Visits stored while the map is open: the map loads its range again, so they reach the heat map.
 */
class VisitsObserver(private val fragment: VisitFragment) : Observer<List<Visit>> {

    override fun onChanged(visits: List<Visit>?) {
        if (visits.isNullOrEmpty()) return
        fragment.loadVisits(VisitFragment.getHours(fragment))
    }
}
