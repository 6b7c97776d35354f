/*
 * The "city" kind of index-and-comment address.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedLimeCityAddress extends SerializedLimeAddress {

    public SerializedLimeCityAddress() {
    }

    /**
     * Fills the inherited fields through setters, because the superclass offers no constructor for
     * them.
     */
    public SerializedLimeCityAddress(int idx, String comment) {
        setIdx(idx);
        setComment(comment);
    }

    @Override
    public String getType() {
        // Must equal the "city" name registered in SerializedAddress.
        return "city";
    }
}
