/*
 * Opens the limetaxiclientdb SQLite file at version 6 and keeps its one table, addresshistory, in
 * the shape that AddressHistoryDBHelper.CREATE_TABLE defines. A fresh file gets the table in
 * onCreate, and upgrades and downgrades change or rebuild it. AddressHistoryDBHelper then reads
 * and writes through the shared instance.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.utils.AppLogger;

public class LimeTaxiDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files the next time they are
     * opened.
     */
    private static final int VERSION = 6;
    private static final String NAME = "limetaxiclientdb";

    private static final String ADDRESSHISTORY_TABLE_NAME = AddressHistoryDBHelper.TABLE_NAME;

    private static final String ADDRESSHISTORY_CREATE = AddressHistoryDBHelper.CREATE_TABLE;

    private static LimeTaxiDBHelper sInstance;
    private AppLogger logger = AppLogger.getInstance();

    /**
     * Built once from the application object and reused after that.
     */
    public static LimeTaxiDBHelper getInstance () {
        if(sInstance == null) {
            sInstance = new LimeTaxiDBHelper(ClientApplication.getInstance());
        }
        return sInstance;
    }

    private LimeTaxiDBHelper (Context context) {
        super (context, NAME, null, VERSION);
        // Sets the process-wide uncaught exception handler to the logger, as
        // AddressHistoryDBHelper also does.
        Thread.setDefaultUncaughtExceptionHandler(logger);
    }

    private static final int VERSION_FOR_DELETE_ALL = 5;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ADDRESSHISTORY_CREATE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.log(false, "onDowngrade limetaxiclientdb, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // When a file carries a newer version than this code, its stored history is lost and the
        // table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + ADDRESSHISTORY_TABLE_NAME);
        db.execSQL(ADDRESSHISTORY_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.log(false, "onUpgrade limetaxiclientdb, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Branches on oldVersion: below 5 the history is rebuilt empty; from 5 to 6 existing rows are
        // kept and description is added as NULL.
        if (oldVersion < VERSION_FOR_DELETE_ALL) {
            db.execSQL("DROP TABLE IF EXISTS " + ADDRESSHISTORY_TABLE_NAME);
            db.execSQL(ADDRESSHISTORY_CREATE);
            logger.log(false, "onUpgrade recreate all");
        } else if (newVersion == 6) {
            // With VERSION at 6, this branch is reached only for a stored version of 5.
            db.execSQL("ALTER TABLE addresshistory add column description TEXT");
            logger.log(false, "onUpgrade add to version 6 ok");
        }
    }
}
