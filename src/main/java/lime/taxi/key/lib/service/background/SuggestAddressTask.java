package lime.taxi.key.lib.service.background;

import java.util.List;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

/**
 * Asks the taxi server for address suggestions. addresses is null until run() ends, and stays
 * null on an error.
 */
public class SuggestAddressTask implements Runnable {
    public final ParamReqSuggestAdr request;
    public List<RespAddressInfo> addresses;

    public SuggestAddressTask(ParamReqSuggestAdr request) {
        this.request = request;
    }

    @Override
    public void run() {
        addresses = ClientService.getInstance().getSuggestAddresses(request);
    }
}
