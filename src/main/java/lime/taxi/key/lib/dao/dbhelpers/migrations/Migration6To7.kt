package lime.taxi.key.lib.dao.dbhelpers.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import lime.taxi.key.lib.service.ClientService

/**
 * Version 7 keeps the history per district: the configId column, filled for the rows already
 * there with the district of the current config.
 */
class Migration6To7(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `AddressHistory` ADD COLUMN `configId` INTEGER NOT NULL DEFAULT 0")
        database.execSQL("UPDATE `AddressHistory` SET `configId` = ?",
                arrayOf<Any>(ClientService.getInstance().settings.currentConfig.districtInfo.idx))
    }
}
