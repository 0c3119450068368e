/*
 * Holds a visit DAO and fetches four LiveData queries from it once, at construction: all visits,
 * today's, the last day's and the last week's. Each query is called through a cast to
 * VisitDaoImpl, so the DAO passed in must be that class, or the constructor throws
 * ClassCastException.
 */
package app.visit.repository;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.visit.Visit;
import app.visit.VisitDao;
import app.visit.VisitDaoImpl;

public final class VisitRepository {
    public final VisitDao visitDao;
    public final LiveData<List<Visit>> recentVisits;
    public final LiveData<List<Visit>> todayVisits;
    public final LiveData<List<Visit>> lastDayVisits;
    public final LiveData<List<Visit>> weekVisits;

    public VisitRepository(VisitDao visitDao) {
        this.visitDao = visitDao;
        recentVisits = ((VisitDaoImpl) this.visitDao).getAllVisits();
        todayVisits = ((VisitDaoImpl) this.visitDao).getVisitsToday();
        lastDayVisits = ((VisitDaoImpl) this.visitDao).getVisitsLastDay();
        weekVisits = ((VisitDaoImpl) this.visitDao).getVisitsLastWeek();
    }
}
