/*
 * Keeps the server's address info next to the serialized lime address, so toAddress rebuilds the
 * address without a server call.
 */
package lime.taxi.key.lib.ngui.address.storeserialized;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;

/**
 * An address of the taxi's own base: the server's address info next to the serialized form (idx
 * and comment).
 */
public class StoreSerializedLimeAddress extends StoreSerializedAddress {
    private RespAddressInfo addressInfo;
    private SerializedLimeAddress address;

    /**
     * Jackson needs this no-argument constructor; both fields are then filled through the setters.
     */
    public StoreSerializedLimeAddress() {
    }

    public StoreSerializedLimeAddress(RespAddressInfo addressInfo, SerializedLimeAddress address) {
        this.addressInfo = addressInfo;
        this.address = address;
    }

    public RespAddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(RespAddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public SerializedLimeAddress getAddress() {
        return address;
    }

    public void setAddress(SerializedLimeAddress address) {
        this.address = address;
    }

    @Override
    public Address toAddress() {
        // address must be set, or this throws NullPointerException. Only its comment is read; the
        // idx inside it is not used, and addressInfo supplies the rest.
        return LimeAddress.Companion.create(addressInfo, address.getComment());
    }
}
