package lime.taxi.key.lib.ngui.address;

/**
 * A list row that can carry the favorite and history marks.
 */
public interface IAddressListItemFvHist {
    boolean isFavorited();

    boolean isHistory();
}
