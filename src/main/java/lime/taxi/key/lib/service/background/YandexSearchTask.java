/*
 * Runnable that geocodes a free-text query with the shared Yandex geo service; the matching
 * addresses are in results after run() returns.
 */
package lime.taxi.key.lib.service.background;

import java.util.List;

import lime.taxi.key.lib.ngui.address.YandexAddress;

public class YandexSearchTask implements Runnable {
    private final String query;
    public List<YandexAddress> results;

    public  YandexSearchTask(String query) {
        this.query = query;
    }

    @Override
    public void run() {
        results = lime.taxi.key.lib.service.YandexGeoService.Companion.getInstance().geocode(query);
    }
}
