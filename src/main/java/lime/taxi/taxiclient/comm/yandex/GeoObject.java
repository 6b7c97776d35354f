/*
 * One Yandex geocoder hit as read by Jackson: metadata, a name, a description and a point. Unknown
 * keys are skipped.
 */
package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoObject {
    /**
     * Holds GeocoderMetaData one level down, following the nesting of the JSON.
     */
    private MetaDataProperty metaDataProperty;
    private String name;
    private String description;
    /**
     * Bound to the capitalised Point key; the other fields use their lower-case names as keys.
     */
    @JsonProperty("Point")
    private GeoPoint point;

    public GeoObject() {
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }
}
