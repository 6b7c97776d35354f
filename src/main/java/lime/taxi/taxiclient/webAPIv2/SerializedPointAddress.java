/*
 * Base for the custom and map address kinds: a point with an integer accuracy, bound by Jackson
 * through the getters and setters.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An address that is a point the user gave (on the map, or by hand), with the fix's accuracy. */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SerializedPointAddress extends SerializedAddress {
    /**
     * These fields are primitives, so any of them left out of the JSON reads as 0. Absence and a
     * real zero then look the same.
     */
    private double latitude;
    private double longitude;
    private int accuracy;

    /**
     * Both constructors are protected, so only the subclasses create instances; the no-argument
     * one serves Jackson's reads.
     */
    protected SerializedPointAddress() {
    }

    /**
     * Stores the three values as given, with no range check on latitude, longitude or accuracy.
     */
    protected SerializedPointAddress(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}
