/*
 * An address entry with an index, a type, city and street ids and names, a house number, a place
 * name, display lines, an icon file name, a detail flag and coordinates. ParamRespAddress holds a
 * list of these, and Jackson binds them by accessor names, skipping unknown keys.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RespAddressInfo {
    /**
     * Primitive int that defaults to 0 when the key is missing.
     */
    private int idx;
    private String type;
    /**
     * cityId and ulicaId are primitive ints, so an absent id reads as 0 instead of null. Treat 0
     * as a possible "not given" value.
     */
    private int cityId;
    private String cityName;
    private int ulicaId;
    private String ulicaName;
    /**
     * A String, so values with letters or slashes are kept as they are.
     */
    private String houseNumber;
    private String placeName;
    /**
     * firstLine, secondLine and secondLineOrgs are separate strings. This class never builds them
     * from the other fields.
     */
    private String firstLine;
    private String secondLine;
    private String secondLineOrgs;
    private String iconFileName;
    private boolean hasDetail;
    /**
     * Null when the JSON has no coords object. Points compare by value through Point.equals.
     */
    private Point coords;

    public RespAddressInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getUlicaId() {
        return ulicaId;
    }

    public void setUlicaId(int ulicaId) {
        this.ulicaId = ulicaId;
    }

    public String getUlicaName() {
        return ulicaName;
    }

    public void setUlicaName(String ulicaName) {
        this.ulicaName = ulicaName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getSecondLineOrgs() {
        return secondLineOrgs;
    }

    public void setSecondLineOrgs(String secondLineOrgs) {
        this.secondLineOrgs = secondLineOrgs;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    /**
     * A boolean getter with a "get" prefix. Jackson maps it to the key hasDetail, and renaming it
     * changes that key.
     */
    public boolean getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public Point getCoords() {
        return coords;
    }

    public void setCoords(Point coords) {
        this.coords = coords;
    }
}
