/*
 * Handles each range the dialog posts: it logs the old and new hours, stores the new value on the
 * fragment and then reloads that fragment's visits for it. A null value changes nothing.
 */
package app.base.core.main.ui.visit

import androidx.lifecycle.Observer
import app.utils.AppUtils
import net.lanvefen.android.visitrange.ui.visit.VisitFragment

/**
 * A range chosen in the dialog redraws the map with the visits of that many hours back.
 */
class MessageObserver(private val fragment: VisitFragment) : Observer<Int> {

    override fun onChanged(hours: Int?) {
        if (hours == null) return
        AppUtils.logDebug(fragment.activity, "${fragment.logTag} range : ${VisitFragment.getHours(fragment)} -> $hours")
        VisitFragment.setHours(fragment, hours)
        fragment.loadVisits(hours)
    }
}
