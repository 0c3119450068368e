/*
 * Holds the visit data for the map screen. It keeps the chosen range as live data, offers a query
 * for recent visits and stores new visits through the database's transaction executor rather than
 * on the caller's thread.
 */
package net.lanvefen.android.visitrange.ui.visit2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.visit.Visit
import app.visit.VisitDaoImpl
import app.visit.VisitInsertTask
import net.lanvefen.android.visitrange.db.AppDatabase

/**
 * The visits of the map screen and of the tracking service.
 */
class VisitViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast to VisitDaoImpl is what exposes the database whose transaction executor insert
     * uses. Construction fails if the DAO is of another class.
     */
    private val dao = AppDatabase.getDatabase(application, viewModelScope).visitDao() as VisitDaoImpl

    /**
     * Hours back of the range chosen in SettingDialogFragment.
     */
    val message = MutableLiveData<Int>()

    /**
     * Visits stored at or after since (epoch milliseconds), newest first.
     */
    fun getVisitsByDate(since: Long): LiveData<MutableList<Visit>> = dao.getVisitsSince(since)

    /**
     * Stores the visit in a transaction, off the main thread, one at a time in the order called.
     */
    fun insert(visit: Visit) = dao.database.transactionExecutor.execute {
        VisitInsertTask(dao, visit).call()
    }
}
