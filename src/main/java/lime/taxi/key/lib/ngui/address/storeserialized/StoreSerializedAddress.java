package lime.taxi.key.lib.ngui.address.storeserialized;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lime.taxi.key.lib.ngui.address.Address;

/**
 * The form an address is kept in the address history (as JSON): enough to rebuild it without
 * asking the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "storeType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = StoreSerializedCustomAddress.class, name = "custom"),
        @JsonSubTypes.Type(value = StoreSerializedLimeAddress.class, name = "lime")})
public abstract class StoreSerializedAddress {

    public abstract Address toAddress();
}
