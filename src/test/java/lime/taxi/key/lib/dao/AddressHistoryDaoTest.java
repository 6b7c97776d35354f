/*
 * Tests the address-history DAO of the Room database. One test fills an in-memory database and
 * checks replacement, order and deletes per config id. The other writes a version-7 file with
 * plain SQLite and then opens it through Room with Migration7To8. Each test builds its own
 * database and closes it at the end; setUp only gives ClientService its settings when the test
 * application has not started it.
 */
package lime.taxi.key.lib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;
import lime.taxi.key.lib.dao.dbhelpers.RoomAddressDatabase;
import lime.taxi.key.lib.dao.dbhelpers.migrations.Migration7To8;
import lime.taxi.key.lib.service.ClientService;

@RunWith(AppTestRunner.class)
public class AddressHistoryDaoTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ClientApplication starts the service; only a bare application needs this
        if (ClientService.getInstance().getSettings() == null) {
            ClientService.getInstance().initialize(context);
        }
    }

    @Test
    public void addFavouriteAndRemove() {
        RoomAddressDatabase db = Room.inMemoryDatabaseBuilder(context, RoomAddressDatabase.class)
                .allowMainThreadQueries().build();
        AddressHistoryDao dao = db.addressHistoryDao();
        // Rows are keyed by (idx, configId): the third insert has the same key as this one and
        // replaces it, so config 7 ends with two rows, not three.
        dao.insert(new AddressHistory("a", "", false, "{}", "1000", 7));
        dao.insert(new AddressHistory("b", "", false, "{}", "2000", 7));
        dao.insert(new AddressHistory("a", "Home", true, "{}", "3000", 7));
        dao.insert(new AddressHistory("a", "", false, "{}", "500", 8));

        // "a" comes first, but it is both the newest row (3000) and the only favourite, so this
        // test does not show which of the two puts it there.
        List<AddressHistory> list = dao.getAll(7);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).getIdx());
        assertTrue(list.get(0).isFavorited());
        assertEquals("Home", list.get(0).getDescription());

        // Trace: one of config 7's two rows survives, and deleting "a" next leaves none, so the
        // survivor is "a" (favourite, time 3000) and "b" is the row removed.
        dao.deleteOld(7, 0);
        assertEquals(1, dao.getAll(7).size());
        dao.delete("a", 7);
        assertTrue(dao.getAll(7).isEmpty());
        // Deletes are limited to their config id: the "a" row under config 8 is untouched.
        assertEquals(1, dao.getAll(8).size());
        db.close();
    }

    @Test
    public void migratesFrom7To8() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("history7"), null);
        old.execSQL("CREATE TABLE `AddressHistory` (`idx` TEXT NOT NULL, `isFavorited` INTEGER NOT NULL, `json` TEXT NOT NULL, `createtime` TEXT NOT NULL, `description` TEXT, `configId` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`idx`))");
        old.execSQL("INSERT INTO `AddressHistory` (idx, isFavorited, json, createtime, description, configId) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"a", 1, "{}", "1000", "Home", 7});
        // The user_version of 7 makes Room run Migration7To8 when it first opens this file; the
        // table here has the version-7 key, idx alone.
        old.setVersion(7);
        old.close();

        RoomAddressDatabase db = Room.databaseBuilder(context, RoomAddressDatabase.class, "history7")
                .allowMainThreadQueries().addMigrations(new Migration7To8(7, 8)).build();
        AddressHistoryDao dao = db.addressHistoryDao();
        // One row with its description and favourite flag intact shows that the migration carries
        // the version-7 data over.
        List<AddressHistory> rows = dao.getAll(7);
        assertEquals(1, rows.size());
        assertEquals("Home", rows.get(0).getDescription());
        assertTrue(rows.get(0).isFavorited());
        // version 8 keys rows by (idx, configId): the same address may be kept per district
        dao.insert(new AddressHistory("a", "", false, "{}", "2000", 8));
        assertEquals(1, dao.getAll(7).size());
        assertEquals(1, dao.getAll(8).size());
        db.close();
    }
}
