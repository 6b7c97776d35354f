/*
 * Checks that a suggest query matching nothing leaves the address list empty. The first query must
 * produce a row before the second one is typed. This shows that suggest answers at all, so the
 * empty list cannot come from a search that never ran.
 */
package lime.taxi.key.lib.ngui.suggest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;

/** The branch where the server's suggest finds nothing: the result list is empty. */
@RunWith(AppTestRunner.class)
public class SuggestNoMatchTest {
    @Test
    public void aQueryMatchingNothingShowsTheEmptyResult() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9001110402");
        SearchView search = SuggestJobTest.openWhereTo(activity);
        search.setQuery("Тверская", false);
        SuggestJobTest.shows(activity, "Тверская улица");
        search.setQuery("Несуществующая", false);
        // With nothing to wait for on screen, the test waits a fixed time for the second query's
        // answer before counting the rows.
        AppDriver.settle(2500);
        RecyclerView list = AppDriver.top(activity).findViewById(R.id.rvAddresses);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
