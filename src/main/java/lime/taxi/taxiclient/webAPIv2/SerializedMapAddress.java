/*
 * A point address tagged "map" in JSON, carrying a comment besides the coordinates and accuracy
 * held by SerializedPointAddress.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedMapAddress extends SerializedPointAddress {
    private String comment;

    public SerializedMapAddress() {
    }

    /**
     * Coordinates and accuracy go to the superclass constructor; only the comment is stored here.
     */
    public SerializedMapAddress(double latitude, double longitude, int accuracy, String comment) {
        super(latitude, longitude, accuracy);
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getType() {
        // Must equal the "map" name registered in SerializedAddress.
        return "map";
    }
}
