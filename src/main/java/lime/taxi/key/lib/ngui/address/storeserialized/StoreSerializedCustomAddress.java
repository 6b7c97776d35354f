/*
 * Wraps one serialized address for the history JSON and rebuilds it through
 * LimeAddressProvider.toAddress.
 */
package lime.taxi.key.lib.ngui.address.storeserialized;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.provider.LimeAddressProvider;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

/**
 * A custom, map, Google or Yandex address: its serialized form holds all of it.
 */
public class StoreSerializedCustomAddress extends StoreSerializedAddress {
    private SerializedAddress address;

    /**
     * Jackson needs this no-argument constructor; it fills address later through setAddress.
     */
    public StoreSerializedCustomAddress() {
    }

    public StoreSerializedCustomAddress(SerializedAddress address) {
        this.address = address;
    }

    public SerializedAddress getAddress() {
        return address;
    }

    public void setAddress(SerializedAddress address) {
        this.address = address;
    }

    @Override
    public Address toAddress() {
        // A null address gives Address.nullAddress, because no instanceof check matches null.
        return LimeAddressProvider.toAddress(address);
    }
}
