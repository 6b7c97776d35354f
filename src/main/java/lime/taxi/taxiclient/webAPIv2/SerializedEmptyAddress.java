/*
 * An address with no data, tagged "empty" in JSON; its type name is its only property.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedEmptyAddress extends SerializedAddress {

    public SerializedEmptyAddress() {
    }

    @Override
    public String getType() {
        return "empty";
    }
}
