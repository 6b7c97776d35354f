package lime.taxi.key.lib.ngui.suggest;

import lime.taxi.key.lib.ngui.address.HistoryAddressRec;

/**
 * A tap on a history address in the list.
 */
public interface OnClickHistoryAddressItem {
    void onItemClick(HistoryAddressRec rec);
}
