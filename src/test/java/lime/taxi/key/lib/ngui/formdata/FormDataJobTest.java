package lime.taxi.key.lib.ngui.formdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The cargo tariff's form opens before the order, refuses an empty description, and its data reaches the order. */
@RunWith(AppTestRunner.class)
public class FormDataJobTest {
    @Test
    public void cargoFormIsRequiredAndReachesTheOrder() throws Exception {
        Activity activity = Journeys.composedOrder("9130000001");
        ((RecyclerView) activity.findViewById(R.id.rvOptions)).scrollToPosition(2);
        // Lets the list lay out the rows scrolled into view, so the tap below can find the cargo
        // row.
        AppDriver.settle(300);
        Journeys.tapRow(activity, "Грузовой");
        Journeys.shows(activity, "Заказать грузовое такси");
        Journeys.tap(activity, "Заказать грузовое такси");
        AppDriver.settle(1000);

        // the form opens instead of the order; OK with the description left empty is refused
        EditText descr = AppDriver.top(activity).findViewById(R.id.edComment);
        ((EditText) AppDriver.top(activity).findViewById(R.id.ed_cargo_weight)).setText("300");
        Journeys.tap(activity, "Заказать грузовое такси");
        AppDriver.settle(1000);
        assertEquals("Заполните поле", String.valueOf(descr.getError()));
        // The server keys orders by the full number, so "9130000001" becomes "+79130000001"; null
        // here means no order was created.
        assertNull(OrderingSteps.serverOrderOf("+79130000001"));

        descr.setText("Диван");
        Journeys.tap(activity, "Заказать грузовое такси");
        AppDriver.settle(2000);
        // Moves to the screen the app started after the order, where the search text is looked
        // for.
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79130000001");
        assertEquals(3, order.getEstimCostInfo().getOptionid());
        // The form's fields reach the order as strings under their keys, so the weight typed as
        // "300" is compared as "300", not as a number.
        assertEquals("Диван", order.getFormData().getData().get("cargo_descr"));
        assertEquals("300", order.getFormData().getData().get("cargo_weight"));
    }
}
