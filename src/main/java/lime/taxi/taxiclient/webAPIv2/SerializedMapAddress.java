package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedMapAddress extends SerializedAddress {
    private double latitude;
    private double longitude;
    private int accuracy;
    private String comment;

    public SerializedMapAddress() {
    }

    public SerializedMapAddress(double latitude, double longitude, int accuracy, String comment) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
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

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getType() {
        return "map";
    }
}
