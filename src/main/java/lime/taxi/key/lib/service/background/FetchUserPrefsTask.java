package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;

/**
 * Reads the user's preferences. response is null until run() completes, and on an error.
 */
public class FetchUserPrefsTask implements Runnable {
    public final ParamReqAuthRec request;
    public ParamRespUserPrefs response;

    public FetchUserPrefsTask(ParamReqAuthRec request) {
        this.request = request;
    }

    @Override
    public void run() {
        response = ClientService.getInstance().getUserPrefs(request);
    }
}
