package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;

/**
 * Loads the whole track of a past order. trackData stays null on an error.
 */
public class TrackDataTask implements Runnable {
    private final String refId;
    public ParamRespTrackData trackData;

    public TrackDataTask(String refId) {
        this.refId = refId;
    }

    @Override
    public void run() {
        try {
            trackData = ClientService.getInstance().getTrackData2(refId, null);
        } catch (Exception e) {
            AppLogger.getInstance().reportException("getTrackData error ", e);
        }
    }
}
