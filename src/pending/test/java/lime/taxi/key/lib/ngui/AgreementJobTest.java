package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.lib.comm.ClientAgreeLicense;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 22: the user-agreement guard on the map screen: an older accepted version asks again. */
@RunWith(AppTestRunner.class)
public class AgreementJobTest {
    @Test
    public void anOlderAcceptedVersionMustBeAcceptedBeforeOrdering() {
        Activity first = Journeys.onMainScreen("9161110221");
        Settings settings = ClientService.getInstance().getSettings();
        assertEquals(new ClientAgreeLicense(true, 1), settings.getClientAgreedLicense());

        settings.setClientAgreedLicense(new ClientAgreeLicense(true, 0));
        first.finish();
        AppDriver.settle(500);
        Activity refused = AppDriver.followAll(AppDriver.launch(frmRedirect.class));
        Journeys.shows(refused, "Пользовательское соглашение");
        Journeys.tap(refused, "Отмена");
        assertTrue("no order can be composed", refused.isFinishing());

        Activity accepted = AppDriver.followAll(AppDriver.launch(frmRedirect.class));
        Journeys.shows(accepted, "Принимаю");
        Journeys.tap(accepted, "Принимаю");
        assertEquals(1, settings.getClientAgreedLicense().getAgreementVer());
    }
}
