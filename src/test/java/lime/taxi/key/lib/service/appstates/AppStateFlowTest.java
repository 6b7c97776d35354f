/*
 * Checks how ApplicationManager.resetCurrentState picks the first application state from what
 * Settings holds. With no saved config it chooses district selection. With a saved config whose
 * district index is 1 and a saved user, it goes past both district selection and the settings
 * check.
 */
package lime.taxi.key.lib.service.appstates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

@RunWith(AppTestRunner.class)
public class AppStateFlowTest {

    @Test
    public void noSavedConfigLeadsToDistrictSelection() {
        ClientService service = ClientService.getInstance();
        ApplicationManager manager = service.getOrderController();
        // The reset makes the manager decide its state from the current settings. This test relies
        // on a fresh app having no saved config.
        manager.resetCurrentState();
        assertTrue(manager.getCurrentState() instanceof DistrictSelectState);
    }

    @Test
    public void savedUserLeadsToMain() {
        ClientService service = ClientService.getInstance();
        Settings settings = service.getSettings();
        ParamRespConfig config = new ParamRespConfig();
        DistrictInfo district = new DistrictInfo();
        district.setIdx(1);
        config.setDistrictInfo(district);
        // The config and the user are both saved before resetCurrentState, because the state is
        // decided at the reset.
        settings.setAndSaveCurrentConfig(config);
        settings.setAndSaveUserInfo(new UserInfo("79990000000", "1234", null, 1, new ReadUserProfile()));
        ApplicationManager manager = service.getOrderController();
        manager.resetCurrentState();
        // The assertions only rule out the two early states, so any later state passes.
        assertFalse(manager.getCurrentState() instanceof DistrictSelectState);
        assertFalse(manager.getCurrentState() instanceof SettingsCheckState);
    }
}
