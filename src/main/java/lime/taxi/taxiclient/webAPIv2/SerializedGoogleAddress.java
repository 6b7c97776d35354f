/*
 * A geocoded address tagged "google" in JSON, with no properties beyond those of
 * SerializedGeocodedAddress.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedGoogleAddress extends SerializedGeocodedAddress {

    public SerializedGoogleAddress() {
    }

    /**
     * Passes every argument through unchanged, in the superclass's order.
     */
    public SerializedGoogleAddress(double latitude, double longitude, String kind, String country, String region, String city, String street, String building, String place, String comment) {
        super(latitude, longitude, kind, country, region, city, street, building, place, comment);
    }

    @Override
    public String getType() {
        // Must match the "google" name registered in SerializedAddress.
        return "google";
    }
}
