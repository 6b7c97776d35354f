package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Address error 03 from getCheckOrder. */
@RunWith(AppTestRunner.class)
public class AddressErrorJobTest {
    /** Address error 03: a destination the server's base no longer has is taken out of the order and kept in the address history. */
    @Test
    public void addressTheServerNoLongerKnowsLeavesTheOrderForTheHistory() throws Exception {
        Activity activity = Journeys.composedOrder("9160000004");
        // The cost estimate on screen means the first check of the order has passed with both
        // addresses.
        Journeys.shows(activity, "107\u00a0р");
        Object base = field(StandInApplication.server().state, "addresses");
        List<?> all = (List<?>) field(base, "all");
        Object gone = null;
        synchronized (StandInApplication.server().state) {
            // If no entry matches, gone stays null, remove(null) removes nothing and the first
            // wait below fails after 10 seconds.
            for (Object a : all) if ("Тверская улица, 15".equals(((RespAddressInfo) a).getFirstLine())) gone = a;
            all.remove(gone);
        }
        ComposingOrderData order = ClientService.getInstance().getOrderController().getComposingOrder();
        // The app learns of the removal only at a later check of the order, so these steps poll
        // rather than assert at once.
        AppDriver.until(() -> order.getAddressList().stream().noneMatch(AddressErrorJobTest::isGone), 10000);
        AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), "Тверская улица, 15") == null, 15000);
        assertTrue(AddressHistoryProvider.getInstance().getHistory().stream().anyMatch(r -> isGone(r.getAddress())));
    }

    private static boolean isGone(Address a) {
        return a instanceof LimeAddress && "Тверская улица, 15".equals(((LimeAddress) a).addressInfo.getFirstLine());
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass is not found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
