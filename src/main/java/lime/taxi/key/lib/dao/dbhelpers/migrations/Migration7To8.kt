/*
 * Rebuilds the AddressHistory table with a primary key made of idx and configId while keeping its
 * rows. All rows are first read into memory, newest createtime first, and the cursor is closed.
 * Then the table is dropped, created again from createAddressHistoryTable and filled from the
 * saved list.
 */
package lime.taxi.key.lib.dao.dbhelpers.migrations

import android.content.ContentValues
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import lime.taxi.key.lib.service.ClientService

/**
 * The start and end versions come from the caller and are passed straight to Migration; nothing
 * here checks them.
 */
class Migration7To8(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    val addressHistoryTableName = "AddressHistory"
    val createAddressHistoryTable = "CREATE TABLE IF NOT EXISTS `$addressHistoryTableName` (`idx` TEXT NOT NULL, `description` TEXT, `isFavorited` INTEGER NOT NULL, `json` TEXT NOT NULL, `createtime` TEXT NOT NULL, `configId` INTEGER NOT NULL, PRIMARY KEY(`idx`, `configId`))"

    override fun migrate(database: SupportSQLiteDatabase) {
        // create temp list
        val list = mutableListOf<AddressHistory>()
        // load addressHistory
        val cursor = database.query("select * from `$addressHistoryTableName` order by createtime desc")
        try {
        if (cursor.moveToFirst()) {
            do {
                // Constructing AddressHistory evaluates the configId default, which calls
                // ClientService.getInstance() for every row even though the cursor value
                // overwrites it, so that service must be reachable while the migration runs.
                val ah = AddressHistory()
                ah.idx = cursor.getString(cursor.getColumnIndex("idx"))
                ah.description = cursor.getString(cursor.getColumnIndex("description"))
                // Any stored value other than 1 becomes false.
                ah.isFavorited = cursor.getInt(cursor.getColumnIndex("isFavorited")) == 1
                ah.json = cursor.getString(cursor.getColumnIndex("json"))
                ah.createtime = cursor.getString(cursor.getColumnIndex("createtime"))
                ah.configId = cursor.getInt(cursor.getColumnIndex("configId"))
                list.add(ah)
            } while (cursor.moveToNext())
        }
        } finally {
            cursor.close()
        }
        // drop table
        database.execSQL("drop TABLE $addressHistoryTableName")
        // creating new table
        database.execSQL(createAddressHistoryTable)
        // inserting addressHistory
        list.forEach {
            ContentValues().apply {
                put("idx", it.idx)
                put("description", it.description)
                put("isFavorited", it.isFavorited)
                put("json", it.json)
                put("createtime", it.createtime)
                put("configId", it.configId)
            }.also { cv -> database.insert(addressHistoryTableName, 4, cv) }
        }
    }


    // previous AddressHistory entity
    private data class AddressHistory(
            var idx: String = "", var description: String? = "", var isFavorited: Boolean = false,
            var json: String = "", var createtime: String = "", var configId: Int = ClientService.getInstance().settings.currentConfig.districtInfo.idx
    )
}
