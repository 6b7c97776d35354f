package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;

import java.util.Calendar;
import java.util.List;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Composing the order on the main screen (stops, tariff, wishes, comment, pre-order time). */
@RunWith(AppTestRunner.class)
public class ComposeJobTest {
    @Test
    public void stopTariffWishesCommentAndTimeReachTheServer() throws Exception {
        Activity activity = Journeys.composedOrder("9112000001");
        Journeys.shows(activity, "107\u00a0р");

        // an intermediate stop: the route and the price grow, and shrink again when it is deleted
        activity.findViewById(R.id.llAdd).performClick();
        // Address search works in two stages: the street suggestion is tapped first, and then the
        // house number is appended to the query.
        AppDriver.settle(1500);
        SearchView search = AppDriver.top(activity).findViewById(R.id.edtSearchFrom);
        search.setQuery("Арбат", false);
        Journeys.shows(activity, "Арбат");
        Journeys.tapRow(activity, "Арбат");
        search.setQuery(search.getQuery() + "10", false);
        Journeys.shows(activity, "Арбат, 10");
        Journeys.tapRow(activity, "Арбат, 10");
        Journeys.shows(activity, "Тверская улица, 15 \u279e Арбат, 10");
        Journeys.shows(activity, "130\u00a0р");
        activity.findViewById(R.id.llTo).performClick();
        AppDriver.settle(1000);
        View stop = AppDriver.withText(AppDriver.top(activity), "Арбат, 10");
        // Climbs from the address text through its parents until it reaches the row that holds the
        // delete action.
        while (stop.findViewById(R.id.llAction) == null) {
            stop = (View) stop.getParent();
        }
        stop.findViewById(R.id.llAction).performClick();
        AppDriver.settle(500);
        // Taps outside the bottom sheet to close it.
        AppDriver.top(activity).findViewById(R.id.touch_outside).performClick();
        Journeys.shows(activity, "Тверская улица, 15");
        Journeys.shows(activity, "107\u00a0р");

        // the second tariff card, with the stand-in's price; tapped again it shows its sheet
        ((RecyclerView) activity.findViewById(R.id.rvOptions)).scrollToPosition(1);
        AppDriver.settle(300);
        Journeys.tapRow(activity, "Комфорт");
        Journeys.shows(activity, "160\u00a0р");
        // A second tap on the card that is already selected opens its description sheet instead of
        // selecting it again.
        Journeys.tapRow(activity, "Комфорт");
        Journeys.shows(activity, "Просторный автомобиль");
        AppDriver.top(activity).findViewById(R.id.touch_outside).performClick();
        AppDriver.settle(500);

        // wishes: a child seat, a comment, a time tomorrow
        Journeys.tapRow(activity, "Пожелания");
        OrderingSteps.flip(activity, "Детское кресло");
        // The wishes sheet shows the price with the seat in "руб", not the main screen's "р".
        Journeys.shows(activity, "210\u00a0руб");
        Journeys.tapRow(activity, "Комментарий");
        EditText comment = AppDriver.top(activity).findViewById(R.id.edComment);
        comment.setText("Подъезд 2");
        // Sending IME_ACTION_DONE commits the comment the way the keyboard's Done key would.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(500);
        Journeys.shows(activity, "Подъезд 2");
        Journeys.tapRow(activity, "Сейчас");
        OrderingSteps.pickFromPopup("Ко времени…");
        // "Tomorrow" comes from the test clock, and only its DAY_OF_YEAR is compared below, so on
        // Dec 31 both sides are 1.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) AppDriver.top(activity).findViewById(R.id.datePicker))
                .updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Two OKs close the dialogs that were opened for the pre-order time.
        Journeys.tap(activity, "ОК");
        Journeys.tap(activity, "ОК");
        Journeys.tap(activity, "Заказать такси");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");

        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79112000001");
        // Option 2 is the second tariff chosen above, the single feature is the child seat, and
        // two addresses remain because the stop was deleted.
        assertEquals(2, order.getEstimCostInfo().getOptionid());
        assertEquals(List.of(1), order.getChoosedFeatures());
        assertEquals("Подъезд 2", order.getComment());
        assertTrue(order.getPredvar());
        Calendar at = Calendar.getInstance();
        at.setTime(order.getEndtime());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(2, order.getAddressList().size());
        // the stand-in books a car for the time (state 8): the next poll shows the booked order
        Activity[] now = {activity};
        // The one-element array lets the lambda follow to a new top activity on every poll, for up
        // to 20 s.
        AppDriver.until(() -> AppDriver.withText(AppDriver.top(now[0] = AppDriver.followAll(now[0])), "Заказ на время принят") != null, 20000);
    }
}
