/*
 * Empty address: it shows a grey place icon with blank text, serializes to the empty serialized
 * address and has no coordinates.
 */
package lime.taxi.key.lib.ngui.address;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedEmptyAddress;

public class NullAddress extends Address {

    @Override
    public DisplayAddress toDisplayAddress() {
        return new DisplayAddress(R.drawable.ic_place_grey600_24dp, "", "", "", "");
    }

    @Override
    public StoreSerializedAddress toStoreSerialized() {
        // Has no stored form, so callers must check for the empty address before asking for its
        // stored form.
        throw new IllegalStateException();
    }

    @Override
    public SerializedAddress toSerialized() {
        return new SerializedEmptyAddress();
    }

    @Override
    public Point toPoint() {
        // No coordinates, so callers of toPoint must handle null here.
        return null;
    }

    @Override
    public Address clone() {
        // Returns itself because the object holds no state.
        return this;
    }

    @Override
    public String toString() {
        return "NullAddress: []";
    }

    @Override
    public boolean hasDetails() {
        return true;
    }
}
