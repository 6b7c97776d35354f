/*
 * The "building" kind of index-and-comment address.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedLimeBuildingAddress extends SerializedLimeAddress {

    public SerializedLimeBuildingAddress() {
    }

    /**
     * Sets the inherited fields through setters, because SerializedLimeAddress has no constructor
     * that takes them.
     */
    public SerializedLimeBuildingAddress(int idx, String comment) {
        setIdx(idx);
        setComment(comment);
    }

    @Override
    public String getType() {
        // Must equal the "building" name registered in SerializedAddress.
        return "building";
    }
}
