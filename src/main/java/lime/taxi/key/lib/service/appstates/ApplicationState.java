/*
 * Base class for the states of an application state machine. Each state keeps its manager, and the
 * default district, pin and restore handlers only log an invalid-transition warning, so subclasses
 * override the events they accept. applyState makes this state the manager's current state.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;

public class ApplicationState {
    ApplicationManager machine;
    AppLogger logger = AppLogger.getInstance();

    protected ApplicationState(ApplicationManager machine) {
        this.machine = machine;

    }

    public void reportInvalidTransition(String message) {
        logger.logWarningText("Invalid Transition in state " + toString() + " message: " + message);
    }

    public void onDistrictChanged(DistrictInfo newDistrict) {
        reportInvalidTransition("districtChanged not handled by state class");
    }

    protected final void applyState() {
        getMachine().setState(this);
    }

    protected ClientService getService() {
        return ClientService.getInstance();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onRegisterPin(String phone, String pin) {
        reportInvalidTransition("registerPin not handled by state class");
    }

    public ApplicationManager getMachine() {
        return machine;
    }

    public void onRestoreState() {
        reportInvalidTransition("restoreState not handled by state class");
    }

    @Override
    public String toString() {
        // Removes "ApplicationState_" from the simple class name, so "ApplicationState_Foo"
        // becomes "Foo"; other names are unchanged.
        return getClass().getSimpleName().replace("ApplicationState_", "");
    }

}
