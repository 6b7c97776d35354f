package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    @Test
    public void cleanInstallReachesPhoneRegistrationOfTheOnlyDistrict() {
        Activity activity = Journeys.startedApp();
        assertEquals(frmRegister.class, activity.getClass());
        // the district's config came from the stand-in: its agreement page is offered
        String agreement = String.join("\n", AppDriver.describe(AppDriver.top(activity)));
        assertTrue(agreement, agreement.contains(StandInApplication.server().baseUrl() + "/pages/agreement"));
    }

    @Test
    @Config(application = StandInApplication.Unreachable.class)
    public void noServerShowsTheAppsErrorInsteadOfCrashing() {
        Activity activity = AppDriver.followAll(AppDriver.launch(frmRedirect.class));
        String error = activity.getString(R.string.app_error_common);
        // activity is fixed after followAll, so the error text must appear on that one activity,
        // which the next line checks is FirstRunActivity.
        AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), error) != null, 10000);
        assertEquals(FirstRunActivity.class, activity.getClass());
    }
}
