/*
 * Opens the app's SQLite database "Neo" at schema version 3 and defines its four tables, CATEGORY,
 * HEADLINE, SHOW and VIDEO, each keyed by an autoincrement ID. A first open runs onCreate, which
 * builds the tables through createAppTables. A version change runs onUpgrade, which drops the
 * tables through purgeDB, rebuilds them, and then clears the cache and shared preferences through
 * Utils, so no stored row survives an upgrade. createAppTables and purgeDB accept a null handle,
 * in which case they open and close their own writable database. updateCount rewrites a single
 * show's COUNT with a compiled statement.
 */
package com.pelnodor.neo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.utils.Utils;

import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on the next open, and that wipes
     * every table.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Only updateCount uses this field; it reassigns and closes the handle on each call.
     */
    private SQLiteDatabase database;
    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can still be
     * created directly.
     */
    private static DBHelper instance = null;
    /**
     * Kept so onUpgrade can hand a Context to the Utils clear calls.
     */
    public Context parentContext = null;

    /**
     * Synchronized so two threads racing on the first call share one instance; only the context
     * from that first call is kept, and later contexts are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public DBHelper(Context context) {
        super(context, "Neo", null, DATABASE_VERSION);
        this.parentContext = context;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("NEO", "DBHelper.onUpgrade() Called.");
        try {
            // The drop must come before onCreate, because CREATE TABLE here has no IF NOT EXISTS
            // and fails on an existing table. Any exception, including one from the Utils clears,
            // is logged and does not leave this method.
            purgeDB(db);
            onCreate(db);
            Utils.clrCache(parentContext);
            Utils.clrSharedPrefs(parentContext);
        } catch (Exception e) {
            Log.i("NEO", "Unexpected error in DB upgrade");
            e.printStackTrace();
        }
    }

    public void createAppTables(SQLiteDatabase db) {
        // A handle passed in, as from onCreate, belongs to the caller and stays open; only a
        // handle opened here is closed at the end.
        boolean close = false;

        if (db == null) {
            db = this.getWritableDatabase();
            close = true;
        }

        // String.format fills the table name first, then the column names in order, so each
        // placeholder count must match its argument list: here 1 table plus 4 columns.
        String createQuery = "CREATE TABLE %s("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "%s INTEGER,"
                + "%s INTEGER," //sort order
                + "%s TEXT,"
                + "%s TEXT"
                + ")";
        db.execSQL(String.format(
                createQuery
                , "CATEGORY"
                , "CAT_ID"
                , "SORT_NUMBER"
                , "NAME"
                , "TAG"
        ));


        // CAT_ID holds the owning category's remote id, which updateHeadline writes from
        // cat.getRemoteId(). DATE is kept as text.
        createQuery = "CREATE TABLE %s("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "%s INTEGER,"
                + "%s INTEGER,"
                + "%s TEXT,"
                + "%s TEXT,"
                + "%s TEXT,"
                + "%s TEXT,"
                + "%s TEXT,"
                + "%s TEXT,"
                + "%s TEXT"
                + ")";
        db.execSQL(String.format(
                createQuery
                , "HEADLINE"
                , "CAT_ID"
                , "REMOTE_ID"
                , "TITLE"
                , "DETAILS"
                , "ABSOLUTE_URL"
                , "SMALL_BITMAP_URL"
                , "TOP_BITMAP_URL"
                , "DATE"
                , "LOCATION"
        ));

        // COUNT and R_COUNT are TEXT columns, so the numbers that updateShows puts into them are
        // stored as text under SQLite type affinity.
        createQuery = "CREATE TABLE %s("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "%s INTEGER,"//sort ID
                + "%s INTEGER,"//remote ID
                + "%s TEXT,"//name
                + "%s TEXT,"//About
                + "%s TEXT,"//URL_LOGO
                + "%s TEXT," //URL WALLPAPER
                + "%s TEXT," //COUNT
                + "%s TEXT" //REMOTE_COUNT
                + ")";
        db.execSQL(String.format(
                createQuery
                , "SHOW"
                , "SORT_ID"
                , "REMOTE_ID"
                , "NAME"
                , "ABOUT"
                , "URL_LOGO"
                , "URL_WALLPAPER"
                , "COUNT"
                , "R_COUNT"
        ));

        // DBUtils.removeVideos deletes rows by SHOW_ID, so this column must hold the same show id
        // that its callers pass in.
        createQuery = "CREATE TABLE %s("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "%s INTEGER,"//remote ID
                + "%s TEXT,"//episode date
                + "%s INTEGER,"//Show ID
                + "%s TEXT,"//Title
                + "%s TEXT,"//duration
                + "%s TEXT,"//imgURL
                + "%s TEXT,"//lq URL
                + "%s TEXT,"//absolute URL
                + "%s TEXT,"//Show NAME
                + "%s TEXT,"//description
                + "%s TEXT"//hash
                + ")";
        db.execSQL(String.format(
                createQuery
                , "VIDEO"
                , "REMOTE_ID"
                , "EPISODE_DATE"
                , "SHOW_ID"
                , "TITLE"
                , "DURATION"
                , "BITMAP_URL"
                , "HTTP_LQ_URL"
                , "WEB_URL"
                , "SHOW_NAME"
                , "DESCRIPTION"
                , "HASH"
        ));
        if (close) {
            db.close();
        }
    }


    /**
     * Writes sh.localcount as text into the COUNT column of the SHOW rows whose REMOTE_ID is
     * sh.remoteID, so a show that came from the server (with no row ID yet) keeps its count. Any
     * exception is swallowed, so a failed update is silent.
     */
    public void updateCount(Show sh) {
        try {
            // The first getWritableDatabase call can itself trigger onCreate or onUpgrade.
            database = getWritableDatabase();

            String updateStatement = String.format(Locale.US,
                    "UPDATE %s SET %s=? WHERE REMOTE_ID=?"
                    , "SHOW"
                    , "COUNT"
            );
            SQLiteStatement state = database.compileStatement(updateStatement);
            // The count is turned into a string by concatenation, so a localcount of 7 becomes
            // "7", which is then passed through Utils.dbSafe before binding.
            state.bindString(1, Utils.dbSafe(sh.localcount + ""));
            // Every SHOW row with this REMOTE_ID is updated, so duplicate rows all receive the
            // same count.
            state.bindLong(2, sh.remoteID);

            state.execute();
            state.clearBindings();
            state.close();
            database.close();
        } catch (Exception ignore) {

        }
    }

    public void purgeDB(SQLiteDatabase db) {

        boolean close = false;
        if (db == null) {
            db = this.getWritableDatabase();
            close = true;
        }

        // CATEGORY, HEADLINE, SHOW and VIDEO, the same four tables createAppTables builds.
        String[] tables = new String[] {
                "CATEGORY",
                "HEADLINE",
                "SHOW",
                "VIDEO"
        };

        for(int i = 0; i < tables.length; i++) {
            try {
                // DROP TABLE without IF EXISTS throws for a missing table. Catching the exception
                // per table lets the loop go on, so if HEADLINE is absent, SHOW and VIDEO are
                // still dropped.
                db.execSQL("DROP TABLE " + tables[i]);
            } catch (SQLException mex) {

            }
        }

        if (close) {
            db.close();
        }

    }


}
