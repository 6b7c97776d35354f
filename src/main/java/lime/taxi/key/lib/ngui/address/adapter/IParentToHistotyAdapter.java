package lime.taxi.key.lib.ngui.address.adapter;

/**
 * The screen that holds a HistoryAddressAdapter.
 */
public interface IParentToHistotyAdapter {

    /**
     * True when an address must carry a comment before it can be used.
     */
    boolean hasSuggestions();
}
