package lime.taxi.key.lib.web;

import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;

/**
 * Taxi api для генерации запросов к серверу
 */
public interface TaxiApi extends ITaxiClientAPI {
    String sendRequest(String request);
}
