/*
 * Base type for address kinds, with one shared empty-address instance and debug text taken from
 * the serialized form.
 */
package lime.taxi.key.lib.ngui.address;

public abstract class Address implements IAddressDetails {

    /**
     * Single shared empty address; NullAddress.clone returns itself, so this one object can be
     * reused.
     */
    public static final NullAddress nullAddress = new NullAddress();

    @Override
    public String toString() {
        return "Address: [" + toSerialized().toString() + "]";
    }

    @Override
    abstract public Address clone();
}
