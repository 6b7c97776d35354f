/*
 * Provides one lazily built Room database holding address history, stored in the file named
 * roomdatabase and reached from schema versions 5 through 7 by three chained migrations.
 */
package lime.taxi.key.lib.dao.dbhelpers;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import lime.taxi.key.lib.dao.AddressHistoryDao;
import lime.taxi.key.lib.dao.dbhelpers.migrations.Migration5To6;
import lime.taxi.key.lib.dao.dbhelpers.migrations.Migration6To7;
import lime.taxi.key.lib.dao.dbhelpers.migrations.Migration7To8;
import lime.taxi.key.lib.ngui.ClientApplication;

public abstract class RoomAddressDatabase extends RoomDatabase {

    /**
     * Implemented by RoomAddressDatabase_Impl, which keeps one DAO per database instance.
     */
    public abstract AddressHistoryDao addressHistoryDao();

    private static RoomAddressDatabase instance;

    public static RoomAddressDatabase getInstance() {
        if (instance == null) {
            // Built on first call with the application context. Queries may run on the main
            // thread. A stored version with no migration path makes Room drop and recreate the
            // tables, which loses their rows. Versions 5 to 7 are instead upgraded one step at a
            // time.
            instance = Room.databaseBuilder(
                    ClientApplication.getInstance().getApplicationContext(),
                    RoomAddressDatabase.class, "roomdatabase")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addMigrations(new Migration5To6(5, 6))
                    .addMigrations(new Migration6To7(6, 7))
                    .addMigrations(new Migration7To8(7, 8))
                    .build();
        }
        return instance;
    }

}
