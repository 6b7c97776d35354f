package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;

/**
 * Loads and saves the config of the chosen district. isSuccess() is false until run() has done so.
 */
public class DistrictSelectTask implements Runnable {
    private final DistrictInfo district;
    private boolean success;

    public DistrictSelectTask(DistrictInfo district) {
        this.district = district;
    }

    public boolean isSuccess() {
        return success;
    }

    public DistrictInfo getDistrict() {
        return district;
    }

    @Override
    public void run() {
        success = ClientService.getInstance().requestConfigForDistrict(district);
    }
}
