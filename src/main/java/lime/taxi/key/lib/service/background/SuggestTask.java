/*
 * Runnable that fetches place suggestions for a query from the shared Google geo service and
 * exposes them through getSuggestions().
 */
package lime.taxi.key.lib.service.background;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestGoogle;

public class SuggestTask implements Runnable {
    private String query;
    /**
     * Starts as an empty list so getSuggestions() returns a list even before run(), which replaces
     * it with whatever the service returns.
     */
    private List<CustomSuggestGoogle> suggestions = new ArrayList<>();

    public SuggestTask(String query) {
        this.query = query;
    }

    public List<CustomSuggestGoogle> getSuggestions() {
        return suggestions;
    }

    @Override
    public void run() {
        suggestions = lime.taxi.key.lib.service.GoogleGeoService.Companion.getInstance().suggest(query);
    }
}
