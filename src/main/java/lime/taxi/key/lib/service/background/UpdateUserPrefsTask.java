/*
 * Runnable that sends a prepared user-preferences request through ClientService and leaves the
 * reply in the public response field, which stays null until run() completes.
 */
package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class UpdateUserPrefsTask implements Runnable {
    public final ParamReqUpdateUserPrefs request;
    public ParamRespSucces response;

    public UpdateUserPrefsTask(ParamReqUpdateUserPrefs request) {
        this.request = request;
    }

    @Override
    public void run() {
        response = ClientService.getInstance().sendUserPreferences(request);
    }
}
