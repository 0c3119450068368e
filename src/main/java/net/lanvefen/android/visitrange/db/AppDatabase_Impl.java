/*
 * Room database implementation for a single `Visit` table. createOpenHelper wraps a RoomOpenHelper
 * delegate in a helper built by the configured SQLite factory. The delegate creates, drops,
 * pre-migrates and validates the schema at version 2, and on open stores the database and starts
 * the invalidation tracker. That tracker, built by createInvalidationTracker, watches only
 * `Visit`. visitDao lazily creates one shared VisitDaoImpl, and clearAllTables empties `Visit`
 * inside a transaction off the main thread.
 */
package net.lanvefen.android.visitrange.db;

import android.content.Context;
import android.database.Cursor;

import app.visit.VisitDao;
import app.visit.VisitDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked read in visitDao() sees an instance published by another thread's locked
     * initialization.
     */
    public volatile VisitDao _visitDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 2. The first of the two strings after it is the
        // same value that createAllTables writes to room_master_table, so an opened file can be
        // matched against this schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // id is the AUTOINCREMENT primary key and every other column is nullable, matching
                // the notNull and primary-key entries that onValidateSchema expects.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Visit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, `accuracy` REAL, `altitude` REAL, `bearing` REAL, `activity` INTEGER, `cDate` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single master row even if this runs
                // again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c41bf17a05f07f8dac62739c7092f7f3')");
            }

            // Drops `Visit`, then tells each callback in mCallbacks, when set. The size is read
            // once, so entries added during the loop are not visited.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `Visit`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                // Trigger names are read into a list and the cursor is closed before any DROP
                // runs, so no statement executes while the query is still being iterated.
                final List<String> _triggers = new ArrayList<String>();
                final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _triggers.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                // Drop the sync triggers of FTS content tables
                for (String _trigger : _triggers) {
                    // Only triggers with this name prefix are dropped; any other trigger in the
                    // file is left in place.
                    if (_trigger.startsWith("room_fts_content_sync_")) {
                        _db.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                // Expected shape of `Visit`: each Column gives name, SQL type, notNull,
                // primary-key position (1 for id, 0 for the rest) and a null default.
                final HashMap<String, TableInfo.Column> _columnsVisit = new HashMap<String, TableInfo.Column>(8);
                _columnsVisit.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsVisit.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
                _columnsVisit.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, 1));
                _columnsVisit.put("activity", new TableInfo.Column("activity", "INTEGER", false, 0, null, 1));
                _columnsVisit.put("cDate", new TableInfo.Column("cDate", "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVisit = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVisit = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVisit = new TableInfo("Visit", _columnsVisit, _foreignKeysVisit, _indicesVisit);
                // The table as it exists in the database
                final TableInfo _existingVisit = TableInfo.read(_db, "Visit");
                // Any difference in columns, types, nullability, keys or indices fails validation,
                // and the message prints both descriptions so the mismatch can be read directly.
                if (! _infoVisit.equals(_existingVisit)) {
                    return new RoomOpenHelper.ValidationResult(false, "Visit(net.lanvefen.android.visitrange.db.visit.Visit).\n"
                            + " Expected:\n" + _infoVisit + "\n"
                            + " Found:\n" + _existingVisit);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Nothing runs here, because the tables are already made in createAllTables.
            @Override
            public void onCreate(final SupportSQLiteDatabase _db) {
            }

            // Keeps the open database, starts the invalidation tracker that refreshes the LiveData
            // queries, then tells the callbacks.
            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }
        }, "c41bf17a05f07f8dac62739c7092f7f3", "607f7843df497ae82319f09831beef24");
        final Context _context = configuration.context;
        final String _name = configuration.name;
        // A missing context stops creation before the factory is called, while a null name is
        // passed through unchanged.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // Which SQLite helper is used depends on the configuration's factory; the RoomOpenHelper
        // callback attaches the schema handling to it.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are declared, so `Visit` is the only table the tracker reports
        // on.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Visit");
    }

    @Override
    public VisitDao visitDao() {
        // Unlocked fast path. On a miss the null check repeats inside synchronized(this), so two
        // racing threads still end up sharing a single VisitDaoImpl.
        if (_visitDao != null) {
            return _visitDao;
        } else {
            synchronized(this) {
                if(_visitDao == null) {
                    _visitDao = new VisitDaoImpl(this);
                }
                return _visitDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Rejects main-thread callers before the writable database is opened.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If setTransactionSuccessful is not reached, endTransaction in the finally block
            // rolls the DELETE back.
            super.beginTransaction();
            // Rows are removed but the table stays, and its AUTOINCREMENT counter is not reset, so
            // new ids continue after the highest one used.
            _db.execSQL("DELETE FROM `Visit`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }
}
