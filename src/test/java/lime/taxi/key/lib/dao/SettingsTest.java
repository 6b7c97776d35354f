/*
 * Checks that Settings writes what it is given to storage, so that a second Settings on the same
 * context reads it back. This covers config, user info, card binds, the licence agreement, the
 * promo code and the last orders. The test runs on a bare Application, so no app startup touches
 * the settings first, and the first instance starts from the Null sentinels.
 */
package lime.taxi.key.lib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import lime.taxi.key.lib.comm.ClientAgreeLicense;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

    @Test
    public void settingsSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        // A store with nothing saved yields the shared NullConfig and NullUserInfo objects, not
        // null, hence assertSame.
        assertSame(Settings.NullConfig, settings.getCurrentConfig());
        assertSame(Settings.NullUserInfo, settings.getUserInfo());

        ParamRespConfig config = new ParamRespConfig();
        DistrictInfo district = new DistrictInfo();
        district.setIdx(7);
        config.setDistrictInfo(district);
        settings.setAndSaveCurrentConfig(config);
        ReadUserProfile profile = new ReadUserProfile();
        profile.setUserName("Ann");
        // The fourth argument, 3, is read back below as the last payment variant.
        settings.setAndSaveUserInfo(new UserInfo("79001234567", "1234", null, 3, profile));
        CardBindInfo card = new CardBindInfo();
        card.setBindingId("b1");
        settings.setAndSaveListCardBinds(Collections.singletonList(card));
        settings.setClientAgreedLicense(new ClientAgreeLicense(true, 2));
        settings.setPromoCode("PROMO");
        ParamRespOrderInfo order = new ParamRespOrderInfo();
        order.setRefId("r1");
        order.setState(2);
        settings.saveLastOrdersData(Collections.singletonList(order));

        // A fresh instance holds nothing in memory, so every value below comes from storage.
        Settings again = new Settings(context);
        assertEquals(7, again.getCurrentConfig().getDistrictInfo().getIdx());
        assertEquals("Ann", again.getUserInfo().getUserProfile().getUserName());
        assertEquals(3, again.getUserInfo().getLastPaymentVariant());
        // getAuthRec takes the phone and PIN from the user info and the config id from the saved
        // district (7). Its device id matches the first instance's.
        ParamReqAuthRec auth = again.getAuthRec();
        assertEquals("79001234567", auth.getPhone());
        assertEquals("1234", auth.getPincode());
        assertEquals(7, auth.getConfigid());
        assertEquals(settings.getDeviceid(), auth.getDeviceid());
        assertNotNull(again.getCardByBindingId("b1"));
        assertEquals(2, again.getClientAgreedLicense().getAgreementVer());
        assertEquals("PROMO", again.getPromoCode());
        // Saved orders come back as a map keyed by ref id, here "r1" with state 2.
        assertEquals(2, again.readLastSavedOrdersData().getValue().get("r1").getState());

        again.removeSavedOrderData("r1");
        // The removal is written to storage too: a third instance finds no orders.
        assertTrue(new Settings(context).readLastSavedOrdersData().getValue().isEmpty());
    }
}
