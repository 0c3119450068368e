/*
 * Writes and reads Visit rows in a Room database table named Visit. The constructor builds an
 * insertion adapter that binds each Visit field to one positional parameter, with DateConverter
 * turning the date into epoch milliseconds; VisitInsertTask calls that adapter inside a
 * transaction on the same database. Each query method acquires a pooled RoomSQLiteQuery and wraps
 * a Callable in LiveData from the database's invalidation tracker, so the list is re-read when the
 * watched table changes. Every callable maps cursor rows back to Visit the same way, sorted by
 * descending id, and returns its query to the pool in finalize.
 */
package app.visit;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.converter.DateConverter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class VisitDaoImpl implements VisitDao {

	/**
	 * VisitInsertTask begins and ends its transactions on this same instance around each insert.
	 */
	public final RoomDatabase database;
	
	/**
	 * Public so VisitInsertTask can call insert inside its own transaction; the statement text
	 * comes from createQuery.
	 */
	public final EntityInsertionAdapter<Visit> insertionAdapter;
	
	/**
	 * Holds no state, so this one instance serves both the binder and every mapping callable.
	 */
	public final DateConverter converter = new DateConverter();
	
	public VisitDaoImpl(RoomDatabase database) {
		super();

		this.database = database;
		// Parameter positions in bind must follow the column order in createQuery, starting with
		// the id at position 1.
		this.insertionAdapter = new EntityInsertionAdapter<Visit>(database) {
			@Override
			public void bind(SupportSQLiteStatement stmt, Visit value) {
				stmt.bindLong(1, value.id);
				// Each optional field is checked first because the statement binders take
				// primitives; a null field binds NULL instead.
				if (value.latitude == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindDouble(2, value.latitude.doubleValue());
				}
				if (value.longitude == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindDouble(3, value.longitude.doubleValue());
				}
				if (value.accuracy == null) {
					stmt.bindNull(4);
				} else {
					// The float is widened to a double before binding, so 0.1f is stored as
					// 0.10000000149011612 and reads back as 0.1f only through getFloat.
					stmt.bindDouble(4, value.accuracy.floatValue());
				}
				if (value.altitude == null) {
					stmt.bindNull(5);
				} else {
					stmt.bindDouble(5, value.altitude.doubleValue());
				}
				if (value.bearing == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindDouble(6, value.bearing.floatValue());
				}
				if (value.activity == null) {
					stmt.bindNull(7);
				} else {
					// The activity code is stored as an integer column value via its int.
					stmt.bindLong(7, value.activity.intValue());
				}
				// A null date binds NULL; otherwise its getTime value in milliseconds is stored.
				final Long dateValue = converter.toLong(value.cDate);
				if (dateValue == null) {
					stmt.bindNull(8);
				} else {
					stmt.bindLong(8, dateValue.longValue());
				}
			}

			@Override
			public String createQuery() {
				// nullif(?, 0) binds NULL in place of an id of 0, so a Visit built with id 0 never
				// stores 0 as its id. OR ABORT makes a constraint conflict abort the statement and
				// the insert throw.
				return "INSERT OR ABORT INTO `Visit` (`id`,`latitude`,`longitude`,`accuracy`,`altitude`,`bearing`,`activity`,`cDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
			}
		};
		// Delete, update and clear statements are created but not kept.
		new EntityDeletionOrUpdateAdapter<Visit>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `Visit` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, Visit value) {
				// Only the id matters for deletion; the other fields are ignored.
				stmt.bindLong(1, value.id);
			}
		};
		new EntityDeletionOrUpdateAdapter<Visit>(database) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `Visit` SET `id` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`altitude` = ?,`bearing` = ?,`activity` = ?,`cDate` = ? WHERE `id` = ?";
			}

			// SimpleSQLiteQuery.bind chooses the binder from each object's type and binds NULL for
			// null entries, so the date must already be a Long here.
			@Override
			public void bind(SupportSQLiteStatement stmt, Visit value) {
				// The eight columns in order, then the id of the WHERE clause.
				SimpleSQLiteQuery.bind(stmt, new Object[] {value.id, value.latitude, value.longitude, value.accuracy,
					value.altitude, value.bearing, value.activity, converter.toLong(value.cDate), value.id});
			}
		};
		new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Has no WHERE clause, so it removes every row of the table.
				return "DELETE FROM Visit";
			}
		};
	}

	/**
	 * Returns every row, sorted by descending id; the query has no parameters, hence the count of
	 * 0.
	 */
	public LiveData<List<Visit>> getAllVisits() {
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM visit ORDER BY id DESC", 0);
		// The LiveData re-runs the callable when the listed table is invalidated; false means the
		// callable is not wrapped in a transaction.
		return this.database.getInvalidationTracker().createLiveData(
			new String[] {
				"visit"
			}, false, new Callable<List<Visit>>() {
				public List<Visit> call() {
					// maybeCopy is false and no cancellation signal is passed, so the cursor is
					// read straight from the database.
					final Cursor cursor = DBUtil.query(VisitDaoImpl.this.database, query, false, null);
					try {
						// Indexes are looked up by column name on each run, so a renamed or
						// missing column throws here instead of yielding wrong data.
						final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
						final int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
						final int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
						final int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
						final int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
						final int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
						final int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cDate");
						// Sized from the row count so the list does not grow while filling.
						final List<Visit> visits = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							// The id is primitive, so it is read without a NULL check.
							int id = cursor.getInt(idIndex);
							// isNull is checked before reading so a NULL column stays null instead
							// of becoming a number.
							Double latitude = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
							Double longitude = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
							Float accuracy = cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex));
							Double altitude = cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex));
							Float bearing = cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex));
							Integer activity = cursor.isNull(activityIndex) ? null : Integer.valueOf(cursor.getInt(activityIndex));
							// The stored milliseconds go through the converter, which keeps a NULL
							// date as null.
							Long dateMillis = cursor.isNull(dateIndex) ? null : Long.valueOf(cursor.getLong(dateIndex));
							Date cDate = converter.toDate(dateMillis);
							visits.add(new Visit(id, latitude, longitude, accuracy, altitude, bearing, activity, cDate));
						}
						return visits;
					} finally {
						// In finally so the cursor is closed even when a column lookup or row
						// mapping throws.
						cursor.close();
					}
				}

				// The query is reused on every re-run, so it is only released back to the pool
				// once this callable is garbage collected.
				public void finalize() {
					query.release();
				}
			});
	}

	/**
	 * sinceDate must be epoch milliseconds to match the stored cDate, for example Date.getTime().
	 */
	public LiveData<List<Visit>> getVisitsSince(final long sinceDate) {
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM Visit WHERE cDate >= ? ORDER BY id DESC", 1);
		// Bound once here, so every re-run of the LiveData keeps the same cutoff; a new cutoff
		// needs a new call.
		query.bindLong(1, sinceDate);
		return this.database.getInvalidationTracker().createLiveData(
			new String[] {
				"Visit"
			}, false, new Callable<List<Visit>>() {
				public List<Visit> call() {
					final Cursor cursor = DBUtil.query(VisitDaoImpl.this.database, query, false, null);
					try {
						final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
						// Same mapping as in getAllVisits; the filter lives entirely in the SQL.
						final int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
						final int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
						final int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
						final int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
						final int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
						final int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cDate");
						final List<Visit> visits = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							int id = cursor.getInt(idIndex);
							Double latitude = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
							Double longitude = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
							Float accuracy = cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex));
							Double altitude = cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex));
							Float bearing = cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex));
							Integer activity = cursor.isNull(activityIndex) ? null : Integer.valueOf(cursor.getInt(activityIndex));
							Long dateMillis = cursor.isNull(dateIndex) ? null : Long.valueOf(cursor.getLong(dateIndex));
							Date cDate = converter.toDate(dateMillis);
							visits.add(new Visit(id, latitude, longitude, accuracy, altitude, bearing, activity, cDate));
						}
						return visits;
					} finally {
						// Closed in finally so a failed mapping does not leak the cursor.
						cursor.close();
					}
				}

				public void finalize() {
					// Runs only at collection, since each invalidation re-runs call with this same
					// bound query.
					query.release();
				}
			});
	}

	public LiveData<List<Visit>> getVisitsLastDay() {
		// strftime('%s', 'now', '-1 days') gives seconds for 24 hours before now, and multiplying
		// by 1000 matches the millisecond column. If now is 1700086400 seconds, the cutoff is
		// 1700000000000.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM Visit WHERE cDate >= strftime('%s', 'now', '-1 days')*1000 ORDER BY id DESC", 0);
		// SQLite evaluates now on each run, so every re-read moves the window forward.
		return this.database.getInvalidationTracker().createLiveData(
			new String[] {
				"Visit"
			}, false, new Callable<List<Visit>>() {
				public List<Visit> call() {
					final Cursor cursor = DBUtil.query(VisitDaoImpl.this.database, query, false, null);
					try {
						final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
						final int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
						final int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
						final int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
						final int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
						final int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
						final int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cDate");
						final List<Visit> visits = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							int id = cursor.getInt(idIndex);
							Double latitude = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
							Double longitude = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
							Float accuracy = cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex));
							Double altitude = cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex));
							Float bearing = cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex));
							Integer activity = cursor.isNull(activityIndex) ? null : Integer.valueOf(cursor.getInt(activityIndex));
							// A row with a NULL date never passes the cDate filter, so this path
							// only matters for the unfiltered query.
							Long dateMillis = cursor.isNull(dateIndex) ? null : Long.valueOf(cursor.getLong(dateIndex));
							Date cDate = converter.toDate(dateMillis);
							visits.add(new Visit(id, latitude, longitude, accuracy, altitude, bearing, activity, cDate));
						}
						return visits;
					} finally {
						cursor.close();
					}
				}

				public void finalize() {
					// Returns the parameterless query to the pool once the callable is collected.
					query.release();
				}
			});
	}
	
	
	// Visits since the start of the current local day.
	public LiveData<List<Visit>> getVisitsToday() {
		// strftime('%s','now') minus strftime('%s','now','localtime') is the negated UTC offset in
		// seconds. At UTC+2 it is -7200, which is added to the local start of day before scaling to
		// milliseconds.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM Visit WHERE cDate >= (strftime('%s','now', 'localtime', 'start of day') + strftime('%s', 'now') -  strftime('%s', 'now', 'localtime'))*1000 ORDER BY id DESC", 0);
		// The start-of-day cutoff is computed by SQLite at each run, so after midnight the next
		// re-read uses the new day.
		return this.database.getInvalidationTracker().createLiveData(
			new String[] {
				"Visit"
			}, false, new Callable<List<Visit>>() {
				public List<Visit> call() {
					// Same row mapping as the other queries; only the WHERE clause differs.
					final Cursor cursor = DBUtil.query(VisitDaoImpl.this.database, query, false, null);

					try {
						final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
						final int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
						final int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
						final int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
						final int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
						final int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
						final int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
						// All eight columns are required by name, since the query selects every
						// column.
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cDate");

						final List<Visit> visits = new ArrayList<>(cursor.getCount());

						while (cursor.moveToNext()) {
							int id        = cursor.getInt(idIndex);
							Double latitude     = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
							Double longitude     = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
							Float accuracy      = cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex));
							Double altitude     = cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex));
							Float bearing      = cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex));
							Integer activity    = cursor.isNull(activityIndex) ? null : Integer.valueOf(cursor.getInt(activityIndex));

							Long dateMillis = cursor.isNull(dateIndex) ? null : Long.valueOf(cursor.getLong(dateIndex));

							// A NULL date yields a null cDate.
							Date cDate       = converter.toDate(dateMillis);

							visits.add(new Visit(id, latitude, longitude, accuracy, altitude, bearing, activity, cDate));
						}

						return visits;

					} finally {
						// Closed in finally so an exception from mapping still frees the cursor.
						cursor.close();
					}
				}
				
				public void finalize() {

					// Releasing earlier would break later re-runs, which reuse this query.
					query.release();

				}
			});
	}



	/**
	 * Returns rows from the last seven days, sorted by descending id.
	 */
	public LiveData<List<Visit>> getVisitsLastWeek() {
		// '-7 days' moves now back 604800 seconds, and multiplying by 1000 gives a cutoff
		// 604800000 milliseconds before now.
		final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
			"SELECT * FROM Visit WHERE cDate >= strftime('%s', 'now', '-7 days')*1000 ORDER BY id DESC", 0);
		// Re-read whenever the Visit table is invalidated, each time with a freshly computed
		// cutoff.
		return this.database.getInvalidationTracker().createLiveData(
			new String[] {
				"Visit"
			}, false, new Callable<List<Visit>>() {
				public List<Visit> call() {
					final Cursor cursor = DBUtil.query(VisitDaoImpl.this.database, query, false, null);
					try {
						final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
						final int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
						final int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
						final int accuracyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accuracy");
						final int altitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "altitude");
						final int bearingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bearing");
						final int activityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activity");
						// The date column is read by name like the others; its index is reused for
						// every row.
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cDate");
						final List<Visit> visits = new ArrayList<>(cursor.getCount());
						while (cursor.moveToNext()) {
							int id = cursor.getInt(idIndex);
							Double latitude = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
							Double longitude = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
							Float accuracy = cursor.isNull(accuracyIndex) ? null : Float.valueOf(cursor.getFloat(accuracyIndex));
							Double altitude = cursor.isNull(altitudeIndex) ? null : Double.valueOf(cursor.getDouble(altitudeIndex));
							Float bearing = cursor.isNull(bearingIndex) ? null : Float.valueOf(cursor.getFloat(bearingIndex));
							Integer activity = cursor.isNull(activityIndex) ? null : Integer.valueOf(cursor.getInt(activityIndex));
							// NULL dates are excluded by the filter, so here every row carries
							// milliseconds.
							Long dateMillis = cursor.isNull(dateIndex) ? null : Long.valueOf(cursor.getLong(dateIndex));
							Date cDate = converter.toDate(dateMillis);
							visits.add(new Visit(id, latitude, longitude, accuracy, altitude, bearing, activity, cDate));
						}
						return visits;
					} finally {
						// Closed in finally so the cursor is freed on both success and failure.
						cursor.close();
					}
				}

				public void finalize() {
					// Gives the query back to the pool when this callable is collected.
					query.release();
				}
			});
	}

}
