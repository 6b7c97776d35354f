/*
 * Scans the address history for lime entries with the same idx as the chosen address. Each
 * distinct, non-empty comment among them becomes a CommentSuggest that points at the chosen
 * address. The list is built locally and then published into items with a single assignment.
 */
package lime.taxi.key.lib.service.background;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest;

/**
 * After an address is chosen in the suggest list, collects the comments (entrances) that the
 * history holds for that same address. items is empty until run() ends.
 */
public class AddressHistoryTask implements Runnable {
    public final Address address;
    /**
     * run() never reads this; it is carried through for the caller.
     */
    public final boolean isBackRoot;
    public List<IAddressListItem> items = new ArrayList<>();

    public AddressHistoryTask(Address address, boolean isBackRoot) {
        this.address = address;
        this.isBackRoot = isBackRoot;
    }

    @Override
    public void run() {
        // Filling a local list and assigning it at the end means items never holds a half-built
        // list.
        List<IAddressListItem> result = new ArrayList<>();
        // Keeps the first appearance of each comment in order. For example, history comments "2",
        // "", "2", "3" give the suggestions "2" and "3".
        List<String> seen = new ArrayList<>();
        // For a non-lime address the loop is skipped, and items ends up as an empty list.
        if (address instanceof LimeAddress) {
            LimeAddress lime = (LimeAddress) address;
            for (HistoryAddressRec rec : AddressHistoryProvider.getInstance().getLastAddressList()) {
                if (!(rec.getAddress() instanceof LimeAddress)) continue;
                LimeAddress h = (LimeAddress) rec.getAddress();
                String comment = h.getComment();
                // TextUtils.isEmpty treats both null and "" as empty, so entries without a comment
                // are skipped.
                if (h.getAddressInfo().getIdx() == lime.getAddressInfo().getIdx() && !TextUtils.isEmpty(comment) && !seen.contains(comment)) {
                    seen.add(comment);
                    CommentSuggest suggest = new CommentSuggest(comment);
                    // The suggestion carries the chosen address, not the history entry, so picking
                    // it keeps the current address info.
                    suggest.setAddress(lime);
                    result.add(suggest);
                }
            }
        }
        items = result;
    }
}
