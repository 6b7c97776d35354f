/*
 * The "place" kind of index-and-comment address.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedLimePlaceAddress extends SerializedLimeAddress {

    public SerializedLimePlaceAddress() {
    }

    /**
     * Fills the inherited fields through setters, because the superclass offers no constructor for
     * them.
     */
    public SerializedLimePlaceAddress(int idx, String comment) {
        setIdx(idx);
        setComment(comment);
    }

    @Override
    public String getType() {
        // Must equal the "place" name registered in SerializedAddress.
        return "place";
    }
}
