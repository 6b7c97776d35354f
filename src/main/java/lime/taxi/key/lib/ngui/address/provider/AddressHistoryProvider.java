package lime.taxi.key.lib.ngui.address.provider;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.AddressHistoryDao;
import lime.taxi.key.lib.dao.addressbase.AddressHistory;
import lime.taxi.key.lib.dao.dbhelpers.RoomAddressDatabase;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.NullAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;

/**
 * The used and favorite addresses of the current district, kept in RoomAddressDatabase. A row is
 * keyed by the address's serialized form; its json is the address's stored form.
 */
public class AddressHistoryProvider {

    private static final int MAX_HISTORY = 100;

    private static AddressHistoryProvider instance;

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static synchronized AddressHistoryProvider getInstance() {
        if (instance == null) {
            instance = new AddressHistoryProvider();
        }
        return instance;
    }

    private AddressHistoryDao dao() {
        return RoomAddressDatabase.getInstance().addressHistoryDao();
    }

    private int configId() {
        return ClientService.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getIdx();
    }

    /**
     * Writes the address as the newest one. A flagged record makes it a favorite under its text; an
     * unflagged one without text keeps a favorite's flag and name, one with text (a favorite being
     * edited) becomes a plain, unnamed one. Keeps at most MAX_HISTORY non-favorites.
     */
    public synchronized void add(HistoryAddressRec rec) {
        Address address = rec.getAddress();
        if (address == null || address instanceof NullAddress) {
            return;
        }
        try {
            int configId = configId();
            String idx = mapper.writeValueAsString(address.toSerialized());
            boolean favorite = rec.isFlagged();
            String description = rec.getText() == null || !favorite ? "" : rec.getText();
            if (!favorite && rec.getText() == null) {
                for (AddressHistory old : dao().getAll(configId)) {
                    if (old.getIdx().equals(idx) && old.isFavorited()) {
                        favorite = true;
                        description = old.getDescription();
                    }
                }
            }
            dao().insert(new AddressHistory(idx, description, favorite,
                    mapper.writeValueAsString(address.toStoreSerialized()),
                    Long.toString(System.currentTimeMillis()), configId));
            dao().deleteOld(configId, MAX_HISTORY);
        } catch (Exception e) {
            AppLogger.getInstance().logException(false, "AddressHistoryProvider.add error", e);
        }
    }

    public void addRecord(HistoryAddressRec rec) {
        add(rec);
    }

    public void addToHistory(HistoryAddressRec rec) {
        add(rec);
    }

    public synchronized void remove(HistoryAddressRec rec) {
        try {
            dao().delete(mapper.writeValueAsString(rec.getAddress().toSerialized()), configId());
        } catch (Exception e) {
            AppLogger.getInstance().logException(false, "AddressHistoryProvider.remove error", e);
        }
    }

    public void removeRecord(HistoryAddressRec rec) {
        remove(rec);
    }

    /**
     * Newest first; rows whose address can't be read back are left out.
     */
    public synchronized List<HistoryAddressRec> getHistory() {
        List<HistoryAddressRec> res = new ArrayList<>();
        for (AddressHistory row : dao().getAll(configId())) {
            try {
                Address address = mapper.readValue(row.getJson(), StoreSerializedAddress.class).toAddress();
                if (address != null) {
                    res.add(new HistoryAddressRec(address, row.getDescription(), row.isFavorited()));
                }
            } catch (Exception e) {
                AppLogger.getInstance().logException(false, "AddressHistoryProvider read error", e);
            }
        }
        return res;
    }

    public List<HistoryAddressRec> getLastAddressList() {
        return getHistory();
    }

    public List<HistoryAddressRec> getLastAddresses() {
        return getHistory();
    }
}
