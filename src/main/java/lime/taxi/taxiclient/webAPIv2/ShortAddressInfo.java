/*
 * A brief address entry read from or written to JSON: display text, a Point, and the full
 * SerializedAddress.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShortAddressInfo {
    private String address;
    private Point coord;
    /**
     * Declared as the abstract base, so Jackson picks the concrete subclass from the nested "type"
     * property. Reading depends on that property naming a registered subtype.
     */
    private SerializedAddress serAddress;

    public ShortAddressInfo() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }

    public SerializedAddress getSerAddress() {
        return serAddress;
    }

    public void setSerAddress(SerializedAddress serAddress) {
        this.serAddress = serAddress;
    }
}
