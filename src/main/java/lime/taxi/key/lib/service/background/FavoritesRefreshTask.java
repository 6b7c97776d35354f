package lime.taxi.key.lib.service.background;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;

/**
 * Reads the address history (favorites flagged in it) off the main thread.
 */
public class FavoritesRefreshTask implements Runnable {
    public List<HistoryAddressRec> lastAddresses = new ArrayList<>();

    @Override
    public void run() {
        lastAddresses = AddressHistoryProvider.getInstance().getLastAddressList();
    }
}
