/*
 * Startup state that reloads persistent settings. It restarts first run when the config or the
 * user info is the null placeholder, and otherwise restores saved orders. goBack releases the
 * service and makes this state current.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.Settings;

public class SettingsCheckState extends ApplicationState {
    public SettingsCheckState(ApplicationManager machine) {
        super(machine);
    }

    @Override
    public void onRestoreState() {
        logger.release();

        Settings settings = getService().getSettings();
        settings.readAllSettingsFromPersistent();
        if (settings.getCurrentConfig() == Settings.NullConfig) {
            machine.restartFirstRun();
        } else {
            if (settings.getUserInfo() == Settings.NullUserInfo) {
                machine.restartFirstRun();
            } else {
                machine.orderProvider.restoreOrders();
            }
        }
    }

    public void goBack() {
        getService().release();
        this.applyState();
    }
}
