package lime.taxi.key.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.frmRegister;
import lime.taxi.key.lib.ngui.widgets.PasswordEditText;
import stubs.server.TaxiServerState;

/** The steps a user takes that several jobs start from, done through the app's screens. */
public final class Journeys {
    private Journeys() {
    }

    /** From a clean install: the app's start, the phone (ten digits after +7), the PIN the stand-in sent. */
    public static Activity registerPhoneAndPin(String phone) {
        Activity activity = startedApp();
        ((EditText) activity.findViewById(R.id.edPhone)).setText(phone);
        activity.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(1500);
        activity = AppDriver.followAll(activity);
        String pin = sentPin("+7" + phone);
        typePin(activity.getWindow().getDecorView(), pin);
        AppDriver.settle(1500);
        return AppDriver.followAll(activity);
    }

    /** A new user through the whole registration, ending on the main map screen. */
    public static Activity registered(String phone, String name, String email) {
        Activity activity = registerPhoneAndPin(phone);
        ((EditText) activity.findViewById(R.id.edUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.edEmail)).setText(email);
        activity.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(2000);
        return AppDriver.followAll(activity);
    }

    /** Follows the activities the app starts until the phone registration screen shows its phone field. */
    public static Activity registrationShown(Activity from) {
        Activity[] now = {from};
        try {
            AppDriver.until(() -> (now[0] = AppDriver.followAll(now[0])) instanceof frmRegister && now[0].findViewById(R.id.edPhone) != null, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no phone registration, but " + now[0].getClass().getSimpleName() + ": " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }

    /** A new user registered without an e-mail, on the main map screen. */
    public static Activity onMainScreen(String phone) {
        return registered(phone, "Иван", "");
    }

    /** Taps the visible view showing this text, in the top window; fails when there is none. */
    public static void tap(Activity activity, String text) {
        TextView view = AppDriver.withText(AppDriver.top(activity), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
        view.performClick();
        AppDriver.settle(500);
    }

    /** The PIN the stand-in server sent to the phone (it prints it: there is no SMS here). */
    @SuppressWarnings("unchecked")
    public static String sentPin(String phone) {
        try {
            Field pins = TaxiServerState.class.getDeclaredField("pendingPins");
            pins.setAccessible(true);
            synchronized (StandInApplication.server().state) {
                return ((Map<String, String>) pins.get(StandInApplication.server().state)).get(phone);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the PIN into the PIN screen's digit fields, one digit each, as a keyboard would. */
    public static void typePin(View root, String pin) {
        java.util.List<PasswordEditText> fields = new java.util.ArrayList<>();
        collect(root, fields);
        for (int i = 0; i < pin.length() && i < fields.size(); i++) {
            fields.get(i).requestFocus();
            fields.get(i).setText(pin.substring(i, i + 1));
            AppDriver.settle(100);
        }
    }

    private static void collect(View view, java.util.List<PasswordEditText> out) {
        if (view instanceof PasswordEditText) {
            out.add((PasswordEditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void print(String title, Activity activity) {
        System.out.println("=== " + title + ": " + activity.getClass().getSimpleName());
        for (String line : AppDriver.describe(AppDriver.top(activity))) {
            System.out.println("  " + line);
        }
    }

    /** Taps the list row (the nearest clickable view) around the visible text, in the top window. */
    public static void tapRow(Activity activity, String text) {
        View view = AppDriver.withText(AppDriver.top(activity), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no row \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
        view.performClick();
        AppDriver.settle(500);
    }

    /** The device reports this location (GPS, permission granted) from now on. */
    public static void deviceAt(double lat, double lon) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
    }

    /** The app's start, followed until the phone registration shows (a JVM's first start takes longer). */
    public static Activity startedApp() {
        Activity[] activity = {AppDriver.launch(frmRedirect.class)};
        AppDriver.until(() -> (activity[0] = AppDriver.followAll(activity[0])).findViewById(R.id.edPhone) != null, 10000);
        return activity[0];
    }

    /** A new user at the device's location (Тверская улица, 7) with Тверская улица, 15 as destination, on the composer. */
    public static Activity composedOrder(String phone) {
        deviceAt(55.7601, 37.6101);
        Activity activity = onMainScreen(phone);
        activity.findViewById(R.id.btnSearchTo).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        androidx.appcompat.widget.SearchView search = AppDriver.top(activity).findViewById(R.id.edtSearchFrom);
        search.setQuery("Тверская", false);
        shows(activity, "Тверская улица");
        tapRow(activity, "Тверская улица");
        search.setQuery(search.getQuery() + "15", false);
        shows(activity, "Тверская улица, 15");
        tapRow(activity, "Тверская улица, 15");
        shows(activity, "Заказать такси");
        return activity;
    }

    /** Runs the app until the text shows in the top window; fails with what is on screen. */
    public static void shows(Activity activity, String text) {
        try {
            AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), text) != null, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
