/*
 * Holds the featureMember list of a Yandex reply, where each entry wraps one GeoObject.
 */
package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The GeoObjectCollection of a Yandex geocoder reply (response.GeoObjectCollection).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoObjectCollection {
    /**
     * Named exactly like its JSON key, so no annotation is needed; it is null if the key is
     * missing.
     */
    private List<FeatureMember> featureMember;

    public GeoObjectCollection() {
    }

    public List<FeatureMember> getFeatureMember() {
        return featureMember;
    }

    public void setFeatureMember(List<FeatureMember> featureMember) {
        this.featureMember = featureMember;
    }
}
