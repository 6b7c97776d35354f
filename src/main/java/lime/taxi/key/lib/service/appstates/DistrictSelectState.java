/*
 * State for choosing a district on first run. A chosen district is sent to the manager, and cancel
 * makes this state current again. Entering and leaving both release the logger, and entering also
 * reports a first run to analytics.
 */
package lime.taxi.key.lib.service.appstates;

import java.util.List;

import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;

public class DistrictSelectState extends ApplicationState {
    private AppLogger logger = AppLogger.getInstance();
    public List<DistrictInfo> districts = null;

    public DistrictSelectState(ApplicationManager machine) {
        super(machine);
    }

    public void cancel() {
        this.applyState();
    }

    @Override
    public void onDistrictChanged(DistrictInfo newDistrict) {
        machine.sendDistrictInfo(newDistrict);
    }

    @Override
    public void onEnter() {
        logger.release();
        super.onEnter();
        getService().getAnalytics().onFirstRun();
    }

    @Override
    public void onExit() {
        logger.release();
    }
}
