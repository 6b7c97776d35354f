/*
 * Turns a serialized address back into an Address, chosen by its runtime type. A lime address is
 * fetched again from the server by its idx and type. The custom, map, Google and Yandex kinds are
 * built straight from their serialized form. Anything else, null included, gives
 * Address.nullAddress.
 */
package lime.taxi.key.lib.ngui.address.provider;

import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.MapAddress;
import lime.taxi.key.lib.ngui.address.YandexAddress;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqAddressInfoList;
import lime.taxi.taxiclient.webAPIv2.ParamRespAddress;
import lime.taxi.taxiclient.webAPIv2.ParamShortAddressInfo;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedGoogleAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress;

/**
 * Rebuilds an address from its serialized form. An address of the taxi's own base is looked up on
 * the server by its idx, so that call must not run on the main thread.
 */
public class LimeAddressProvider {

    public static Address toAddress(SerializedAddress serialized) {
        if (serialized instanceof SerializedLimeAddress) {
            SerializedLimeAddress lime = (SerializedLimeAddress) serialized;
            ClientService service = ClientService.getInstance();
            ParamReqAddressInfoList req = new ParamReqAddressInfoList();
            // The request carries the stored auth record from the settings, so it goes out under
            // the current user.
            req.setAuthRec(service.getSettings().getAuthRec());
            // Only one idx is asked for, and only the first entry of the answer is used.
            req.getAddressInfoList().add(new ParamShortAddressInfo(lime.getIdx(), lime.getType()));
            ParamRespAddress resp = service.getAddressesInfo(req);
            // A null response from a failed call is treated the same as an empty list.
            List<RespAddressInfo> infos = resp == null ? null : resp.getAdrlist();
            // This returns plain null, not Address.nullAddress, so callers must handle both null
            // and nullAddress.
            if (infos == null || infos.isEmpty()) return null;
            // The server's entry supplies the address data; the comment (entrance) comes from the
            // serialized form.
            return LimeAddress.Companion.create(infos.get(0), lime.getComment());
        }
        if (serialized instanceof SerializedCustomAddress)
            return new CustomAddress((SerializedCustomAddress) serialized);
        if (serialized instanceof SerializedMapAddress)
            return new MapAddress((SerializedMapAddress) serialized);
        if (serialized instanceof SerializedGoogleAddress)
            return new GoogleAddress((SerializedGoogleAddress) serialized);
        if (serialized instanceof SerializedYandexAddress)
            return new YandexAddress((SerializedYandexAddress) serialized);
        // no address, or the empty one
        return Address.nullAddress;
    }
}
