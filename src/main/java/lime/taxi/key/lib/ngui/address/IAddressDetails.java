package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

/**
 * What every address offers: its forms for the server and for the history store, how it is
 * shown, and where it is.
 */
public interface IAddressDetails {
    SerializedAddress toSerialized();

    StoreSerializedAddress toStoreSerialized();

    DisplayAddress toDisplayAddress();

    /**
     * null when the address has no position.
     */
    Point toPoint();

    default DisplayAddress getDisplayAddress() {
        return toDisplayAddress();
    }

    default Point getPoint() {
        return toPoint();
    }

    /**
     * Whether the address is complete enough to order to without a further comment.
     */
    default boolean isValid() {
        return false;
    }

    default boolean hasDetails() {
        return false;
    }

    default boolean hasComment() {
        return false;
    }
}
