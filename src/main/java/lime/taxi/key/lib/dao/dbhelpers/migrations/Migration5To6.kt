package lime.taxi.key.lib.dao.dbhelpers.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 6 gives AddressHistory its description column (the name of a favorite); older rows get
 * NULL.
 */
class Migration5To6(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `AddressHistory` ADD COLUMN `description` TEXT")
    }
}
