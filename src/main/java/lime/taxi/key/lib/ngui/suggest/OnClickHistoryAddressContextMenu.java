/*
 * Callbacks for the three actions on a history address entry, each receiving the chosen record.
 */
package lime.taxi.key.lib.ngui.suggest;

import lime.taxi.key.lib.ngui.address.HistoryAddressRec;

public interface OnClickHistoryAddressContextMenu {
    void onUseAddress(HistoryAddressRec rec);

    void onRemoveAddress(HistoryAddressRec rec);

    void onEditAddress(HistoryAddressRec rec);
}
