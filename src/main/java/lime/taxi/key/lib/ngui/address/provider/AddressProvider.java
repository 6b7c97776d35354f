package lime.taxi.key.lib.ngui.address.provider;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.LimePlaceAddress;
import lime.taxi.key.lib.ngui.address.adapter.IParentToSuggestAdapter;
import lime.taxi.key.lib.ngui.address.adapter.ISuggestAddressAdapter;
import lime.taxi.key.lib.ngui.address.adapter.SuggestGoogleAddressAdapter;
import lime.taxi.key.lib.ngui.address.adapter.SuggestLimeAddressAdapter;
import lime.taxi.key.lib.ngui.address.adapter.SuggestYandexAddressAdapter;
import lime.taxi.key.lib.ngui.suggest.SearchMode;
import lime.taxi.key.lib.ngui.suggest.comment.frmAddressComment;
import lime.taxi.key.lib.ngui.suggest.frmBottomSuggest;
import lime.taxi.key.lib.ngui.suggest.frmSuggest;
import lime.taxi.key.lib.ngui.utils.AddressBaseType;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.GoogleGeoService;
import lime.taxi.key.lib.service.YandexGeoService;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedGoogleAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress;

/**
 * How addresses are searched, found near a point and completed, for one address base (the
 * taxi's own, Google or Yandex); it also holds the address being picked and its comment, the
 * favorite's name and the search query while a search screen is open.
 */
public class AddressProvider {
    private final AddressBaseType baseType;

    private Address lastSelectedAddress;
    private String lastSelectedName;
    private String comment;
    private String query;

    public AddressProvider() {
        this(AddressBaseType.LIME);
    }

    public AddressProvider(AddressBaseType baseType) {
        this.baseType = baseType;
    }

    public Address getLastSelectedAddress() {
        return lastSelectedAddress;
    }

    public void setLastSelectedAddress(Address address) {
        lastSelectedAddress = address;
    }

    /**
     * The name the picked address is saved under as a favorite; null until one is entered.
     */
    public String getLastSelectedName() {
        return lastSelectedName;
    }

    public void setDescription(String description) {
        lastSelectedName = description;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The picked address is replaced by the same address with this comment.
     */
    public void setComment(String comment) {
        this.comment = comment;
        Address address = lastSelectedAddress;
        if (address instanceof LimeAddress) {
            lastSelectedAddress = LimeAddress.Companion.create(((LimeAddress) address).getAddressInfo(), comment);
        } else if (address != null) {
            SerializedAddress serialized = address.toSerialized();
            if (serialized instanceof SerializedCustomAddress)
                ((SerializedCustomAddress) serialized).setName(comment);
            else if (serialized instanceof SerializedMapAddress)
                ((SerializedMapAddress) serialized).setComment(comment);
            else if (serialized instanceof SerializedGoogleAddress)
                ((SerializedGoogleAddress) serialized).setComment(comment);
            else if (serialized instanceof SerializedYandexAddress)
                ((SerializedYandexAddress) serialized).setComment(comment);
            else
                return;
            lastSelectedAddress = toAddress(serialized);
        }
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void clearQuery() {
        query = null;
    }

    /**
     * Forgets the picked address, its comment and the favorite's name.
     */
    public void reset() {
        lastSelectedAddress = null;
        lastSelectedName = null;
        comment = null;
    }

    /**
     * Takes address as the picked one. True when it still needs a comment before it can be used:
     * a comment is required and the address is not complete, a place only if it has details.
     */
    public boolean needsComment(Address address, boolean commentRequired) {
        lastSelectedAddress = address;
        if (address == null || !commentRequired || address.isValid()) return false;
        return !(address instanceof LimePlaceAddress) || ((LimePlaceAddress) address).getAddressInfo().getHasDetail();
    }

    /**
     * The screen to go on with: the comment screen when asked for at once, else the search for
     * the slot of mode.
     */
    public Fragment openSearch(String backStackTag, SearchMode mode, boolean needGoToFrmFromTag, boolean immediately) {
        if (immediately) return new frmAddressComment();
        return frmSuggest.Companion.newInstance(new frmSuggest.frmSuggestParams(backStackTag, mode, needGoToFrmFromTag));
    }

    public Fragment createFragment(String backStackTag, SearchMode mode) {
        return openSearch(backStackTag, mode, true, false);
    }

    public frmBottomSuggest createSuggest(frmSuggest parent, SearchMode mode) {
        return new frmBottomSuggest(parent, mode);
    }

    public ISuggestAddressAdapter getSuggestAdapter(IParentToSuggestAdapter parent) {
        switch (baseType) {
            case GOOGLE:
                return new SuggestGoogleAddressAdapter(parent);
            case YANDEX:
                return new SuggestYandexAddressAdapter(parent);
            default:
                return new SuggestLimeAddressAdapter(parent);
        }
    }

    /**
     * At most max addresses within radius of the point, nearest first. Asks the server or the
     * geocoder, so it must not run on the main thread.
     */
    public List<Address> findAddresses(double lat, double lon, double radius, int max) {
        List<Address> found = new ArrayList<>();
        switch (baseType) {
            case GOOGLE:
                found.addAll(GoogleGeoService.Companion.getInstance().reverseGeocode(lat, lon));
                break;
            case YANDEX:
                found.addAll(YandexGeoService.Companion.getInstance().reverseGeocode(lat, lon));
                break;
            default:
                ClientService service = ClientService.getInstance();
                ParamReqNearestAdr req = new ParamReqNearestAdr();
                req.setAuthrec(service.getSettings().getAuthRec());
                req.setCoord(new Point(lat, lon));
                req.setRadius(radius);
                req.setLimit(max);
                List<RespAddressInfo> infos = service.getNearestAddresses(req);
                if (infos != null) {
                    for (RespAddressInfo info : infos) found.add(LimeAddress.Companion.create(info, null));
                }
        }
        return found.size() > max ? found.subList(0, max) : found;
    }

    public Address toAddress(SerializedAddress serialized) {
        return LimeAddressProvider.toAddress(serialized);
    }
}
