package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import stubs.server.TaxiServerState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Steps of the ordering jobs' tests: rows with a switch, popup menus, the shown screen, promo codes, bound cards, the stand-in's orders and data. */
public final class OrderingSteps {
    private OrderingSteps() {
    }

    /** Flips the switch of the row showing this text, in the top window. */
    public static void flip(Activity activity, String text) {
        View row = AppDriver.withText(AppDriver.top(activity), text);
        CompoundButton toggle = null;
        while (toggle == null && row != null) {
            row = (View) row.getParent();
            toggle = find(row, CompoundButton.class);
        }
        toggle.performClick();
        AppDriver.settle(500);
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the first visible TextView in the top window that starts with prefix. */
    public static String shownStartingWith(Activity activity, String prefix) {
        for (String line : AppDriver.describe(AppDriver.top(activity))) {
            String text = line.replaceFirst("^\\[[^\\]]*\\] ", "");
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        throw new AssertionError("nothing starting with \"" + prefix + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
    }

    /** Picks the item of the popup menu shown last. */
    public static void pickFromPopup(String item) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                AppDriver.settle(500);
                return;
            }
        }
        throw new AssertionError("no \"" + item + "\" in the popup menu");
    }

    /** The stand-in's order of this phone created last. */
    public static ParamRespOrderInfo serverOrderOf(String phone) throws ReflectiveOperationException {
        TaxiServerState state = StandInApplication.server().state;
        ParamRespOrderInfo last = null;
        synchronized (state) {
            for (Object order : ((Map<?, ?>) field(state, "orders")).values()) {
                if (phone.equals(field(order, "phone"))) {
                    last = (ParamRespOrderInfo) field(order, "info");
                }
            }
        }
        return last;
    }

    /** The masked number of the stand-in's card of this phone with this binding. */
    @SuppressWarnings("unchecked")
    public static String cardOf(String phone, String bindingId) throws ReflectiveOperationException {
        TaxiServerState state = StandInApplication.server().state;
        synchronized (state) {
            Object user = ((Map<String, ?>) field(state, "users")).get(phone);
            for (lime.taxi.taxiclient.webAPIv2.CardBindInfo card : (java.util.List<lime.taxi.taxiclient.webAPIv2.CardBindInfo>) field(user, "cards")) {
                if (card.getBindingId().equals(bindingId)) {
                    return card.getMaskedPan();
                }
            }
        }
        throw new AssertionError("the server has no card " + bindingId + " of " + phone);
    }

    /** The stand-in's data file as it has loaded it (tests may change a tariff in it). */
    public static JsonNode serverData() throws ReflectiveOperationException {
        return (JsonNode) field(StandInApplication.server().state, "data");
    }

    /** Runs the app, following the screens it starts, until the main screen shows this fragment. */
    public static Activity reach(Activity from, Class<? extends Fragment> screen, long timeoutMs) {
        Activity[] now = {from};
        try {
            AppDriver.until(() -> screen.isInstance(content(now[0] = AppDriver.followAll(now[0]))), timeoutMs);
        } catch (AssertionError e) {
            throw new AssertionError("no " + screen.getSimpleName() + ", but " + content(now[0]) + ": " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }

    /** The fragment the activity shows in its content frame. */
    public static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Enters the stand-in's friend code on the promo screen the app has just started from main; returns once the app has confirmed it. */
    public static void friendCodeEntered(Activity main) {
        AppDriver.settle(300);
        Activity promo = AppDriver.follow(main);
        ((EditText) promo.findViewById(R.id.edPromoCode)).setText("FRIEND100");
        promo.findViewById(R.id.btnOK).performClick();
        Journeys.shows(promo, "Начислено бонусов: 100");
        Journeys.tap(promo, "ОК");
    }

    /** A card bound by the card gateway's page, which a test lets approve (linking through the app's screens is another job). */
    public static CardBindInfo boundCard(ParamReqAuthRec auth, int index) throws Exception {
        TaxiServerState state = StandInApplication.server().state;
        TaxiServerState.cardGatewayApproves = true;
        HttpsURLConnection page = (HttpsURLConnection) new URL(state.registerCard(auth).url).openConnection();
        if (page.getResponseCode() != 200) {
            throw new AssertionError("the card page answered " + page.getResponseCode());
        }
        TaxiServerState.cardGatewayApproves = false;
        return state.getCardBinds(auth).getCardBindList().get(index);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
