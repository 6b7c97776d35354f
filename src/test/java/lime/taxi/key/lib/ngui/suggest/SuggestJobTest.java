/*
 * Drives the destination search through the server's suggest list in two rounds: a street query,
 * then a house number added to the query. It ends back on the order composer with the pickup and
 * the destination both shown. SuggestNoMatchTest calls openWhereTo and shows too, so changes to
 * their behaviour or timeouts affect both tests.
 */
package lime.taxi.key.lib.ngui.suggest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;

/** Searching an address through the server's suggest, street then house. */
@RunWith(AppTestRunner.class)
public class SuggestJobTest {
    @Test
    public void streetThenHouseFillsTheDestination() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9001110401");
        SearchView search = openWhereTo(activity);
        search.setQuery("Тверская", false);
        shows(activity, "Тверская улица");
        Journeys.tapRow(activity, "Тверская улица");
        // Tapping a street row does not choose an address. It writes the street with a trailing
        // space back into the query, so the house number can be appended to it.
        assertEquals("Тверская улица ", search.getQuery().toString());
        search.setQuery(search.getQuery() + "15", false);
        shows(activity, "Тверская улица, 15");
        Journeys.tapRow(activity, "Тверская улица, 15");
        // Choosing the house closes the search. The composer then shows the order button, the
        // pickup and the chosen destination.
        shows(activity, "Заказать такси");
        shows(activity, "Тверская улица, 7");
        shows(activity, "Тверская улица, 15");
    }

    static SearchView openWhereTo(Activity activity) {
        activity.findViewById(R.id.btnSearchTo).findViewById(R.id.content).performClick();
        // The settle lets the search screen open before its field is looked up on the top screen.
        AppDriver.settle(1500);
        return AppDriver.top(activity).findViewById(R.id.edtSearchFrom);
    }

    /**
     * Waits up to six seconds for a view with this text on the top screen. On timeout, the error
     * describes what is shown instead.
     */
    static void shows(Activity activity, String text) {
        try {
            AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), text) != null, 6000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
