/*
 * A view model for the debug screen that gets the app database with this model's coroutine scope,
 * wraps its visit DAO in a VisitRepository, and exposes that repository's todayVisits LiveData.
 */
package app.ui.debug;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.visit.Visit;
import app.visit.VisitDao;
import app.visit.repository.VisitRepository;

import net.lanvefen.android.visitrange.db.AppDatabase;

public final class DebugViewModel extends androidx.lifecycle.AndroidViewModel {

    public final VisitRepository repository;
    public final LiveData<List<Visit>> visits;

    public DebugViewModel(Application application) {
        super(application);
        VisitDao dao = AppDatabase.Companion.getDatabase(application, androidx.lifecycle.ViewModelKt.getViewModelScope(this)).visitDao();
        repository = new VisitRepository(dao);
        // The LiveData is taken once here, so every getVisits call returns the same instance for
        // observers.
        visits = repository.todayVisits;
    }

    public final LiveData<List<Visit>> getVisits() {
        return visits;
    }
}
