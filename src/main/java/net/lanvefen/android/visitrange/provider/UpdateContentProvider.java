/*
 * Content provider over one table, table01, with _id and dummy columns, stored in update.db. The
 * constructor sets up a UriMatcher with code 100 for …/table01 and 101 for …/table01/<digits>.
 * query, insert, update, delete and getType each branch on that code and throw
 * IllegalArgumentException otherwise. onCreate has to run first, because it creates the
 * DatabaseHelper the data methods use. Writes notify the request URI (insert notifies the new
 * row's URI), and query ties its cursor to the request URI so observers of that URI learn of the
 * change.
 */
package net.lanvefen.android.visitrange.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import app.utils.AppUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

/**
 * 更新用ContentProvider
 */
public final class UpdateContentProvider extends ContentProvider {

    /**
     * The UriMatcher entries and both Table01 URIs are all built from this value, so they share
     * one host.
     */
    public static final String AUTHORITY;

    public static final UpdateContentProvider.Companion Companion = new UpdateContentProvider.Companion(null);

    /**
     * Used only to prefix the DatabaseHelper log messages.
     */
    public static final String TAG = UpdateContentProvider.class.getSimpleName();

    static {
        AUTHORITY = "net.lanvefen.android.visitrange" + ".provider.update";
    }

    /**
     * Created in onCreate and used by every data method to open the database.
     */
    public DatabaseHelper dbHelper;

    private static final String TABLE_01 = "table01";
    /**
     * query applies this when the caller's sortOrder is null or empty.
     */
    private static final String TABLE_01_DEFAULT_SORT_ORDER = "dummy ASC";

    public final String typeDir;
    public final String typeItem;

    /**
     * The constructor assigns 100, so it differs from singleRowCode and from UriMatcher.NO_MATCH
     * (-1).
     */
    public final int allRowsCode;

    public final int singleRowCode;

    public UriMatcher uriMatcher;

    /**
     * SQLiteQueryBuilder translates requested column names through this map; here _id and dummy
     * each map to themselves.
     */
    public HashMap<String, String> projectionMap;

    public boolean onCreate() {
        // Always returns true. The helper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        int count = 0;
        String idSelection;

        if (dbHelper != null) {
          db = dbHelper.getWritableDatabase();
        } else {
          db = null;
        }

        // With no matcher, match is null and the request falls through to the unknown-URI
        // branch.
        Integer match = uriMatcher != null ? uriMatcher.match(uri) : null;

        if (match != null && match == allRowsCode) {
            // クエリ実行
            count = db.delete(TABLE_01, selection, selectionArgs);
        } else if (match != null && match == singleRowCode) {
            String idStr = uri.getPathSegments().get(1);

            // Where句生成
            idSelection = "_id = " + idStr;
            if (selection != null) {
              // The caller's selection is ANDed in parentheses after the id, so it can only narrow
              // the single row. Its args bind only to placeholders in that part.
              idSelection = idSelection + " AND (" + selection + ")";
            }

            // クエリ実行
            count = db.delete(TABLE_01, idSelection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        try {
            // The request URI is notified even when no row was deleted and count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
        }catch (Exception e) {
            // A failed change notification does not affect the result
        }

        return count;
    }

    public String getType(Uri uri) {
        // The table URI gets the dir type and a row URI the item type; both end in the application
        // id set in the constructor.
        Integer match = uriMatcher != null ? Integer.valueOf(uriMatcher.match(uri)) : null;

        if (match != null && match == allRowsCode) {
          return typeDir;
        }

        if (match != null && match == singleRowCode) {
          return typeItem;
        }

        throw new IllegalArgumentException("Unknown URI " + uri);

    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the table URI accepts inserts, so a row URI such as …/table01/5 is rejected; the
        // new id comes from SQLite instead.
        if ((uriMatcher != null ? uriMatcher.match(uri) : null) != allRowsCode) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            Uri baseUri = Table01.Companion.getCONTENT_ID_URI_BASE();

            // The values are copied first, so adding dummy never changes the caller's
            // ContentValues.
            contentValues = contentValues != null ? new ContentValues(contentValues) : new ContentValues();

            // Because dummy defaults to 0, an empty insert still writes a row; the "dummy"
            // nullColumnHack below serves the same purpose.
            if (!contentValues.containsKey("dummy")) {
                contentValues.put("dummy", Integer.valueOf(0));
            }

            long rowId = dbHelper.getWritableDatabase().insert(TABLE_01, "dummy", contentValues);

            // SQLiteDatabase.insert returns -1 on failure, and here any id that is not above 0 is
            // treated as a failure.
            if (rowId <= 0) {
                throw new SQLException("Failed to insert row into " + uri);
            } else {
                Uri insertUri = ContentUris.withAppendedId(baseUri, rowId);

                getContext().getContentResolver().notifyChange(insertUri, null);

                return insertUri;
            }
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        Integer match = uriMatcher != null ? Integer.valueOf(uriMatcher.match(uri)) : null;

        if (match != null && match == allRowsCode) {
            queryBuilder.setTables(TABLE_01);
            queryBuilder.setProjectionMap(projectionMap);
        } else if (match != null && match == singleRowCode) {
            // Uses the same path-segment rule as delete. The builder combines this WHERE part with
            // any caller selection using AND.
            String idStr = uri.getPathSegments().get(1);
            queryBuilder.setTables(TABLE_01);
            queryBuilder.setProjectionMap(projectionMap);
            queryBuilder.appendWhere("_id=" + idStr);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = TABLE_01_DEFAULT_SORT_ORDER;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the request URI, so change notifications for that URI reach the
        // cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        // Same dispatch as delete. The table URI updates every row matching selection, and all
        // rows when selection is null. A row URI limits the update to that _id.
        if ((uriMatcher != null ? uriMatcher.match(uri) : null) == allRowsCode) {
            count = db.update(TABLE_01, contentValues, selection, selectionArgs);
        }
        else if ((uriMatcher != null ? uriMatcher.match(uri) : null) == singleRowCode) {
            String idStr = uri.getPathSegments().get(1);

            String idSelection = "_id = " + idStr;
            if(selection != null) {
                idSelection = idSelection + " AND (" + selection + ")";
            }
            count = db.update(TABLE_01, contentValues, idSelection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        try {
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            // A failed notification is only printed, and the update count is still returned.
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Gives Table01 the BaseColumns constants _ID and _COUNT.
     */
    public static class TableColumns implements BaseColumns {
    }

    /**
     * Holds the content URIs for table01, built from AUTHORITY once the class initializes.
     */
    public static final class Table01 extends TableColumns {
        public static final Uri CONTENT_ID_URI_BASE;
        public static final UpdateContentProvider.Table01.Companion Companion = new UpdateContentProvider.Table01.Companion(null);

        public static final Uri CONTENT_URI;

        public static final class Companion {
            public Companion(DefaultConstructorMarker $constructor_marker) {
            }

            public final Uri getCONTENT_ID_URI_BASE() {
                return Table01.CONTENT_ID_URI_BASE;
            }

            public final Uri getCONTENT_URI() {
                return Table01.CONTENT_URI;
            }
        }

        static {
            CONTENT_URI = Uri.parse("content://"
                    + UpdateContentProvider.Companion.getAUTHORITY()
                    + "/table01");

            // Differs from CONTENT_URI only by the trailing slash; insert appends new row ids to
            // this base.
            CONTENT_ID_URI_BASE = Uri.parse("content://"
                    + UpdateContentProvider.Companion.getAUTHORITY()
                    + "/table01/");
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker $constructor_marker) {
        }

        public final String[] getCOLUMNS() {
            return UpdateContentProvider.COLUMNS;
        }

        public final String getAUTHORITY() {
            return UpdateContentProvider.AUTHORITY;
        }
    }

    /**
     * Lists the table's two columns in table order, the same names as projectionMap and
     * CREATE_TABLE_01.
     */
    public static final String[] COLUMNS = {"_id", "dummy"};

    public static final class DatabaseHelper extends SQLiteOpenHelper {

        public final Context context;

        private static final String DATABASE_NAME = "update.db";

        /**
         * Raising this number makes onUpgrade run on existing files.
         */
        private static final int DATABASE_VERSION = 11;

        /**
         * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id returned by insert is the _id
         * used in row URIs.
         */
        private static final String CREATE_TABLE_01 =
                "CREATE TABLE table01 (" +
                        "_id INTEGER PRIMARY KEY," +
                        "dummy INTEGER" +
                        ");";

        private static final String DROP_TABLE_01 =
                "DROP TABLE IF EXISTS table01";

        public void onCreate(SQLiteDatabase db) {
            AppUtils.Companion.logDebug(context, TAG + " DatabaseHelper onCreate");

            // テーブル作成
            db.execSQL(CREATE_TABLE_01);
        }

        /**
         * Any version change drops table01 and recreates it empty, so stored rows do not survive
         * an upgrade.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppUtils.Companion.logDebug(context, TAG + " DatabaseHelper onUpgrade");
            db.execSQL(DROP_TABLE_01);
            onCreate(db);
        }

        public DatabaseHelper(Context context) {
            // No CursorFactory is passed, and the file is opened only on first access.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }
    }

    /**
     * コンストラクタ.
     */
    public UpdateContentProvider() {
        // MIME types are built from the application id
        typeDir = "vnd.android.cursor.dir/" + "net.lanvefen.android.visitrange";
        typeItem = "vnd.android.cursor.item/" + "net.lanvefen.android.visitrange";

        // These codes are what the matcher returns and what every data method compares against.
        allRowsCode = 100;
        singleRowCode = 101;

        /**
         * UriMatcherクラス.
         */
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // table01 maps to 100 and table01/<digits> maps to 101. Anything else, such as
        // table01/abc, returns NO_MATCH and the data methods throw.
        uriMatcher.addURI(AUTHORITY, TABLE_01, allRowsCode);
        uriMatcher.addURI(AUTHORITY, TABLE_01 + "/#", singleRowCode);

        // Identity mapping for both columns, so callers can only name _id and dummy in a
        // projection.
        projectionMap = new HashMap<>();
        projectionMap.put("_id", "_id");
        projectionMap.put("dummy", "dummy");
    }

}
