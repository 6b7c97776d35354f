/*
 * Runs favourite addresses through the favourites screen. Home is set by search, a second name
 * that clashes with Home once case and trailing space are ignored is refused, and a named
 * favourite is removed. Home is then edited, and the remaining favourite is checked in the
 * destination search's favourites tab and in AddressHistoryProvider's flagged records. A second
 * test adds one from the map chooser. The helpers pick, name and menuItem each end with a settle,
 * so the next step sees the screen they opened.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.widget.SearchView;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;

/** Favourite addresses (Home, Work, named) added through search, kept unique, edited, removed. */
@RunWith(AppTestRunner.class)
public class FavoriteAddressJobTest {
    @Test
    public void homeAndNamedFavouritesAddedRefusedRemovedAndOfferedInSuggest() {
        // With the device placed here, the main screen resolves its pickup to "Тверская улица, 7",
        // which the next check waits for.
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000002");
        Journeys.shows(activity, "Тверская улица, 7");
        activity.findViewById(R.id.liFavorites).performClick();
        AppDriver.settle(1000);
        Journeys.tapRow(activity, "Дом");
        pick(activity, "Арбат", "10");
        name(activity, "Дом");
        Journeys.shows(activity, "Арбат, 10");

        Journeys.tap(activity, "Добавить");
        pick(activity, "Садовая улица", "2");
        // "дом " with lower case and a trailing space is rejected as a duplicate of "Дом".
        name(activity, "дом ");
        Journeys.shows(activity, "Адрес с таким названием уже есть");
        // The naming sheet stays open after the refusal, so a new name can be typed into the same
        // field.
        name(activity, "Спортзал");
        Journeys.shows(activity, "Спортзал");
        Journeys.shows(activity, "Садовая улица, 2");

        Journeys.tapRow(activity, "Спортзал");
        menuItem("Убрать из избранного");
        AppDriver.settle(1000);
        // A null lookup means the removed favourite's row is gone.
        assertNull(AppDriver.withText(AppDriver.top(activity), "Спортзал"));

        Journeys.tapRow(activity, "Дом");
        menuItem("Изменить");
        // Editing replaces Home's address, so the old one must disappear rather than be added
        // alongside.
        pick(activity, "Садовая улица", "18");
        name(activity, "Дом");
        Journeys.shows(activity, "Садовая улица, 18");
        assertNull(AppDriver.withText(AppDriver.top(activity), "Арбат, 10"));

        activity.findViewById(R.id.llBack).performClick();
        AppDriver.settle(1000);
        // The click goes to the button's inner content view, which handles it.
        activity.findViewById(R.id.btnSearchTo).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        Journeys.tap(activity, "Избранное");
        Journeys.shows(activity, "Дом");
        Journeys.shows(activity, "Садовая улица, 18");
        // Only flagged history records count as favourites. Спортзал was removed, so exactly one
        // is expected.
        List<String> stored = new ArrayList<>();
        for (HistoryAddressRec rec : AddressHistoryProvider.getInstance().getHistory()) {
            if (rec.isFlagged()) {
                stored.add(rec.getText() + ": " + rec.getAddress().getDisplayAddress().getFirstLine());
            }
        }
        assertEquals(Arrays.asList("Дом: Садовая улица, 18"), stored);
    }

    @Test
    public void favouriteAddedOnTheMapChooser() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9120000004");
        Journeys.shows(activity, "Тверская улица, 7");
        activity.findViewById(R.id.liFavorites).performClick();
        AppDriver.settle(1000);
        Journeys.tap(activity, "Добавить");
        AppDriver.settle(1000);
        AppDriver.top(activity).findViewById(R.id.btnChooseOnMap).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        // Moves the map so its centre lands on these coordinates, and the chooser then resolves
        // the address there.
        PickupOnMapJobTest.drag(activity, new LatLng(55.7700, 37.6300));
        Journeys.shows(activity, "Садовая улица, 18");
        Journeys.tap(activity, "Выбрать");
        AppDriver.settle(1000);
        name(activity, "Дача");
        Journeys.shows(activity, "Дача");
        Journeys.shows(activity, "Садовая улица, 18");
    }

    /**
     * Runs the two-stage search: it waits for the street suggestion and taps it, then appends the
     * house number to the query and taps the full address.
     */
    private static void pick(Activity activity, String street, String house) {
        AppDriver.settle(500);
        SearchView search = AppDriver.top(activity).findViewById(R.id.edtSearchFrom);
        search.setQuery(street, false);
        Journeys.shows(activity, street);
        Journeys.tapRow(activity, street);
        search.setQuery(search.getQuery() + house, false);
        Journeys.shows(activity, street + ", " + house);
        Journeys.tapRow(activity, street + ", " + house);
        AppDriver.settle(500);
    }

    /** Taps the item of the context menu the app opened (a dialog of the window's own context). */
    private static void menuItem(String title) {
        // The context menu is the latest dialog. Its rows are matched by title, and the first
        // match is clicked through its list view.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                Shadows.shadowOf(items).performItemClick(i);
                AppDriver.settle(500);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Types the name into the open description sheet and confirms it with "Готово".
     */
    private static void name(Activity activity, String name) {
        ((EditText) AppDriver.top(activity).findViewById(R.id.edDescription)).setText(name);
        Journeys.tap(activity, "Готово");
        AppDriver.settle(500);
    }
}
