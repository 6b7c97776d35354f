package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.lib.ngui.address.IAddressListItem;

/**
 * A row of the suggest list.
 */
public abstract class SuggestPart implements IAddressListItem {
}
