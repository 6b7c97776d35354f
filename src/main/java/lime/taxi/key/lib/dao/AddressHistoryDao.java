package lime.taxi.key.lib.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import lime.taxi.key.lib.dao.addressbase.AddressHistory;

/**
 * The address history of RoomAddressDatabase, one list per district (configId). Its code is
 * AddressHistoryDao_Impl.
 */
@Dao
public interface AddressHistoryDao {

    /** Newest first. */
    @Query("SELECT * FROM AddressHistory WHERE configId = :configId ORDER BY CAST(createtime AS INTEGER) DESC")
    List<AddressHistory> getAll(int configId);

    /** Adds the row or replaces the one with the same idx and configId. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AddressHistory addressHistory);

    @Query("DELETE FROM AddressHistory WHERE idx = :idx AND configId = :configId")
    void delete(String idx, int configId);

    /** Keeps the newest keep non-favorite rows of the district. */
    @Query("DELETE FROM AddressHistory WHERE configId = :configId AND isFavorited = 0 AND idx NOT IN (SELECT idx FROM AddressHistory WHERE configId = :configId AND isFavorited = 0 ORDER BY CAST(createtime AS INTEGER) DESC LIMIT :keep)")
    void deleteOld(int configId, int keep);
}
