/*
 * Root of a polymorphic address hierarchy that Jackson reads and writes by the JSON "type"
 * property. Each subclass listed below is bound to one type name, and its getType returns that
 * same name. Writing an address therefore emits the property that reading it back uses to pick the
 * class.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An address as the server and the address history know it; JSON carries its kind in "type".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        // EXISTING_PROPERTY means Jackson adds no type field of its own on write and takes the
        // value from getType. A subclass whose getType differs from its name here would not read
        // back as its own class.
        @JsonSubTypes.Type(value = SerializedEmptyAddress.class, name = "empty"),
        @JsonSubTypes.Type(value = SerializedLimeCityAddress.class, name = "city"),
        @JsonSubTypes.Type(value = SerializedLimePlaceAddress.class, name = "place"),
        @JsonSubTypes.Type(value = SerializedLimeBuildingAddress.class, name = "building"),
        @JsonSubTypes.Type(value = SerializedCustomAddress.class, name = "custom"),
        @JsonSubTypes.Type(value = SerializedMapAddress.class, name = "map"),
        @JsonSubTypes.Type(value = SerializedGoogleAddress.class, name = "google"),
        @JsonSubTypes.Type(value = SerializedYandexAddress.class, name = "yandex")})
public abstract class SerializedAddress {

    public abstract String getType();
}
