package lime.taxi.key.lib.service.background;

import java.util.List;

import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestYandex;

/**
 * Yandex suggestions for the typed text. results is null until run() finishes.
 */
public class SuggestQueryTask implements Runnable {
    private final String query;
    public List<CustomSuggestYandex> results;

    public SuggestQueryTask(String query) {
        this.query = query;
    }

    @Override
    public void run() {
        results = lime.taxi.key.lib.service.YandexGeoService.Companion.getInstance().suggest(query);
    }
}
