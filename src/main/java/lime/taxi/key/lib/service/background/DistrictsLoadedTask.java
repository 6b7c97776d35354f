package lime.taxi.key.lib.service.background;

import java.util.List;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;

/**
 * Loads the district list. districts is null until run() ends, and when loading failed.
 */
public class DistrictsLoadedTask implements Runnable {
    public List<DistrictInfo> districts;

    @Override
    public void run() {
        ParamRespDistricts res = ClientService.getInstance().getDistricts2();
        districts = res != null ? res.getDistrictList() : null;
    }
}
