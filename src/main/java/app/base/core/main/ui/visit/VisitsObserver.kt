package app.base.core.main.ui.visit

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.visit.Visit
import net.lanvefen.android.visitrange.ui.visit.VisitFragment
import net.lanvefen.android.visitrange.ui.visit2.VisitViewModel

/**
 * Visits stored while the map is open: the map loads its range again, so they reach the heat map.
 */
class VisitsObserver(private val fragment: VisitFragment) : Observer<List<Visit>> {

    override fun onChanged(visits: List<Visit>?) {
        if (visits.isNullOrEmpty()) return
        // The range chosen in the dialog, else the fragment's own.
        val chosen = ViewModelProvider(fragment.requireActivity())[VisitViewModel::class.java].message.value
        fragment.loadVisits(chosen ?: VisitFragment.getHours(fragment))
    }
}
