package net.lanvefen.android.visitrange.db;

import android.content.Context;
import android.database.Cursor;

import app.visit.VisitDao;
import app.visit.VisitDaoImpl;

import f.v.h_2;
import f.v.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked read in o() sees an instance published by another thread's locked
     * initialization.
     */
    public volatile VisitDao _visitDao;

    @Override
    public f.x.a.c a(f.v.b configuration) {
        final k_2 _openCallback = new k_2(configuration, new k_2.a(2) {
            // Creates `Visit`, then the master table with the identity hash. INSERT OR REPLACE on
            // the fixed id keeps that table at one row if this runs again.
            @Override
            public void a(final f.x.a.b _db) {
                ((f.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS `Visit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, `accuracy` REAL, `altitude` REAL, `bearing` REAL, `activity` INTEGER, `cDate` INTEGER)");
                ((f.x.a.g.a) _db).e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((f.x.a.g.a) _db).e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c41bf17a05f07f8dac62739c7092f7f3')");
            }

            // Drops `Visit`, then calls b() on each entry of h when h is set. The size is read
            // once, so entries added during the loop are not visited.
            @Override
            public void b(final f.x.a.b _db) {
                ((f.x.a.g.a) _db).e.execSQL("DROP TABLE IF EXISTS `Visit`");
                if (AppDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.h.get(_i).b();
                    }
                }
            }

            // Trigger names are collected and the cursor closed before any DROP runs, so
            // sqlite_master is not read while it changes. Only names with the
            // room_fts_content_sync_ prefix are dropped. Other triggers stay.
            @Override
            public void d(final f.x.a.b _db) {
                final f.x.a.g.a _frameworkDb = (f.x.a.g.a) _db;
                final List<String> _triggers = new ArrayList<String>();
                final Cursor _cursor = _frameworkDb.a("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _triggers.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                // Drop the sync triggers of FTS content tables
                for (String _trigger : _triggers) {
                    if (_trigger.startsWith("room_fts_content_sync_")) {
                        _frameworkDb.e.execSQL("DROP TRIGGER IF EXISTS " + _trigger);
                    }
                }
            }

            @Override
            public k_2.b e(final f.x.a.b _db) {
                final HashMap<String, f.v.t.c.a> _columnsVisit = new HashMap<String, f.v.t.c.a>(8);
                // id is the only NOT NULL column and the only primary-key column (position 1).
                // Every other column is nullable and outside the key, as in the CREATE statement.
                _columnsVisit.put("id", new f.v.t.c.a("id", "INTEGER", true, 1, null, 1));
                _columnsVisit.put("latitude", new f.v.t.c.a("latitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("longitude", new f.v.t.c.a("longitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("accuracy", new f.v.t.c.a("accuracy", "REAL", false, 0, null, 1));
                _columnsVisit.put("altitude", new f.v.t.c.a("altitude", "REAL", false, 0, null, 1));
                _columnsVisit.put("bearing", new f.v.t.c.a("bearing", "REAL", false, 0, null, 1));
                _columnsVisit.put("activity", new f.v.t.c.a("activity", "INTEGER", false, 0, null, 1));
                _columnsVisit.put("cDate", new f.v.t.c.a("cDate", "INTEGER", false, 0, null, 1));
                final HashSet<f.v.t.c.b> _foreignKeysVisit = new HashSet<f.v.t.c.b>(0);
                final HashSet<f.v.t.c.d_2> _indicesVisit = new HashSet<f.v.t.c.d_2>(0);
                final f.v.t.c _infoVisit = new f.v.t.c("Visit", _columnsVisit, _foreignKeysVisit, _indicesVisit);
                final f.x.a.g.a _frameworkDb = (f.x.a.g.a) _db;

                // Columns of the table as it exists in the database
                final Cursor _columnCursor = _frameworkDb.a("PRAGMA table_info(`" + "Visit" + "`)");
                final Map<String, f.v.t.c.a> _existingColumns = new HashMap<String, f.v.t.c.a>();
                try {
                    if (_columnCursor.getColumnCount() > 0) {
                        final int _nameIndex = _columnCursor.getColumnIndex("name");
                        final int _typeIndex = _columnCursor.getColumnIndex("type");
                        final int _notNullIndex = _columnCursor.getColumnIndex("notnull");
                        final int _pkIndex = _columnCursor.getColumnIndex("pk");
                        final int _defaultValueIndex = _columnCursor.getColumnIndex("dflt_value");
                        while (_columnCursor.moveToNext()) {
                            final String _name = _columnCursor.getString(_nameIndex);
                            final String _type = _columnCursor.getString(_typeIndex);
                            final boolean _notNull = _columnCursor.getInt(_notNullIndex) != 0;
                            final int _primaryKeyPosition = _columnCursor.getInt(_pkIndex);
                            final String _defaultValue = _columnCursor.getString(_defaultValueIndex);
                            _existingColumns.put(_name, new f.v.t.c.a(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
                        }
                    }
                } finally {
                    _columnCursor.close();
                }

                // Foreign keys of the table as it exists in the database
                final Set<f.v.t.c.b> _existingForeignKeys = new HashSet<f.v.t.c.b>();
                final Cursor _foreignKeyCursor = _frameworkDb.a("PRAGMA foreign_key_list(`" + "Visit" + "`)");
                try {
                    final int _idIndex = _foreignKeyCursor.getColumnIndex("id");
                    final int _seqIndex = _foreignKeyCursor.getColumnIndex("seq");
                    final int _tableIndex = _foreignKeyCursor.getColumnIndex("table");
                    final int _onDeleteIndex = _foreignKeyCursor.getColumnIndex("on_delete");
                    final int _onUpdateIndex = _foreignKeyCursor.getColumnIndex("on_update");
                    final List<f.v.t.c.c_2> _mappings = f.v.t.c.a(_foreignKeyCursor);
                    final int _count = _foreignKeyCursor.getCount();
                    for (int _i = 0; _i < _count; _i++) {
                        _foreignKeyCursor.moveToPosition(_i);
                        // SQLite lists a multi-column foreign key as several rows with the same id
                        // and seq 0, 1, …. Only the seq 0 row creates an entry. Its from and to
                        // lists are gathered from every mapping whose e equals that id, so a
                        // two-column key yields one entry with two-element lists.
                        if (_foreignKeyCursor.getInt(_seqIndex) == 0) {
                            final int _id = _foreignKeyCursor.getInt(_idIndex);
                            final List<String> _fromColumns = new ArrayList<String>();
                            final List<String> _toColumns = new ArrayList<String>();
                            for (f.v.t.c.c_2 _mapping : _mappings) {
                                if (_mapping.e == _id) {
                                    _fromColumns.add(_mapping.g);
                                    _toColumns.add(_mapping.h);
                                }
                            }
                            _existingForeignKeys.add(new f.v.t.c.b(_foreignKeyCursor.getString(_tableIndex),
                                    _foreignKeyCursor.getString(_onDeleteIndex),
                                    _foreignKeyCursor.getString(_onUpdateIndex), _fromColumns, _toColumns));
                        }
                    }
                } finally {
                    _foreignKeyCursor.close();
                }

                // Indices of the table as it exists in the database; null when they cannot be read
                final Cursor _indexCursor = _frameworkDb.a("PRAGMA index_list(`" + "Visit" + "`)");
                HashSet<f.v.t.c.d_2> _existingIndices;
                try {
                    final int _nameIndex = _indexCursor.getColumnIndex("name");
                    final int _originIndex = _indexCursor.getColumnIndex("origin");
                    final int _uniqueIndex = _indexCursor.getColumnIndex("unique");
                    if (_nameIndex == -1 || _originIndex == -1 || _uniqueIndex == -1) {
                        _existingIndices = null;
                    } else {
                        _existingIndices = new HashSet<f.v.t.c.d_2>();
                        while (_indexCursor.moveToNext()) {
                            // Only origin "c" indices, made by CREATE INDEX, are compared.
                            // SQLite's automatic "u" and "pk" indices for UNIQUE and PRIMARY KEY
                            // constraints are skipped.
                            if (!"c".equals(_indexCursor.getString(_originIndex))) {
                                continue;
                            }
                            final f.v.t.c.d_2 _index = f.v.t.c.a(_frameworkDb, _indexCursor.getString(_nameIndex),
                                    _indexCursor.getInt(_uniqueIndex) == 1);
                            // One unreadable index discards the whole set instead of comparing a
                            // partial one.
                            if (_index == null) {
                                _existingIndices = null;
                                break;
                            }
                            _existingIndices.add(_index);
                        }
                    }
                } finally {
                    _indexCursor.close();
                }

                final f.v.t.c _existingVisit = new f.v.t.c("Visit", _existingColumns, _existingForeignKeys, _existingIndices);
                if (! _infoVisit.equals(_existingVisit)) {
                    return new k_2.b(false, "Visit(net.lanvefen.android.visitrange.db.visit.Visit).\n"
                            + " Expected:\n" + _infoVisit + "\n"
                            + " Found:\n" + _existingVisit);
                }
                return new k_2.b(true, null);
            }

            @Override
            public void c(final f.x.a.b _db) {
            }
        }, "c41bf17a05f07f8dac62739c7092f7f3", "607f7843df497ae82319f09831beef24");
        final Context _context = configuration.b;
        final String _name = configuration.c;
        // A null context fails here with a clear message before the helper configuration is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final f.x.a.c.b _sqliteConfig = new f.x.a.c.b(_context, _name, _openCallback);
        final f.x.a.c _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public h_2 d() {
        // No shadow tables or views. "Visit" is the only table name passed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new h_2(this, _shadowTablesMap, _viewTables, "Visit");
    }

    /**
     * Double-checked lazy creation. Once _visitDao is set, callers skip the lock. The second null
     * check under the lock stops two threads from each creating a VisitDaoImpl.
     */
    @Override
    public VisitDao o() {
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
}
