/*
 * Base for the Google and Yandex address kinds, holding a point and its textual parts as plain
 * Jackson-bound properties. The subclasses add only their type name, so both share one JSON shape
 * apart from "type".
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An address a geocoder (Google, Yandex) found: its point and its parts. */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SerializedGeocodedAddress extends SerializedAddress {
    /**
     * Coordinates are primitive doubles, so a JSON object that lacks them reads as 0.0 rather than
     * null. A missing point then cannot be told from one at 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * Stored as given; nothing here checks its values.
     */
    private String kind;
    /**
     * Each address part may be null when the JSON omits it, and none is required by this class.
     */
    private String country;
    private String region;
    private String city;
    private String street;
    private String building;
    private String place;
    private String comment;

    /**
     * Protected, so only subclasses construct the object; this no-argument form serves Jackson
     * when reading JSON.
     */
    protected SerializedGeocodedAddress() {
    }

    /**
     * Takes all ten properties in the order the fields declare them. A caller that swaps two
     * string arguments still compiles and stores them in the wrong properties.
     */
    protected SerializedGeocodedAddress(double latitude, double longitude, String kind, String country, String region, String city, String street, String building, String place, String comment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.kind = kind;
        this.country = country;
        this.region = region;
        this.city = city;
        this.street = street;
        this.building = building;
        this.place = place;
        this.comment = comment;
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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
