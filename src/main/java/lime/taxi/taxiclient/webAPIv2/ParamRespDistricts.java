/*
 * Response with a list of DistrictInfo entries. The list stays null when the key is missing, and
 * unknown keys are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespDistricts {
    private List<DistrictInfo> districtList;

    public ParamRespDistricts() {
    }

    public List<DistrictInfo> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictInfo> districtList) {
        this.districtList = districtList;
    }
}
