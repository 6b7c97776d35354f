/*
 * Comment-type address suggestion for the suggest list. Its title is the stored text, and its
 * subtitle comes from whichever attached address is present: the building address first, then the
 * general address. It can also carry a highlight flag for the caller to read.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import android.text.TextUtils;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.IAddressDetails;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.LimeBuildingAddress;

public class CommentSuggest extends SuggestPart {
    String text;
    boolean highlighted;
    /**
     * General address used for the subtitle only when no building address has been set.
     */
    LimeAddress address;
    LimeBuildingAddress buildingAddress;

    public CommentSuggest(String text) {
        this.text = text;
    }

    public void setAddress(LimeAddress address) {
        this.address = address;
    }

    public String getText() {
        return text;
    }

    public void setBuildingAddress(LimeBuildingAddress address) {
        this.buildingAddress = address;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public String getTitle() {
        return getText();
    }

    public LimeBuildingAddress getBuildingAddress() {
        return buildingAddress;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_suggest_comment;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Building address wins over the general address. A general address that is itself a
     * LimeBuildingAddress gets the same city-prefixed format. Returns null when neither is set.
     */
    @Override
    public String getSubtitle() {
        LimeBuildingAddress buildingAddress = this.buildingAddress;
        if(buildingAddress!=null)
        {
            return formatBuildingAddress(buildingAddress);
        }

        IAddressDetails address = this.address;
        if(address!=null)
        {
            if(address instanceof LimeBuildingAddress)
                return formatBuildingAddress((LimeBuildingAddress)address);
            return address.toDisplayAddress().getFullAddress();
        }

        return null;
    }

    /**
     * Prefixes the city name and ", " only when the city is non-empty. For example, city "X" and
     * full address "Y" give "X, Y", while an empty city gives just "Y".
     */
    private String formatBuildingAddress(LimeBuildingAddress address) {
        return (!TextUtils.isEmpty(address.getAddressInfo().getCityName()) ? address.getAddressInfo().getCityName() + ", " : "") + address.toDisplayAddress().getFullAddress();
    }

    @Override
    public String getExtra() {
        // Returns an empty string, unlike the Google and Yandex suggestions, which return null.
        return "";
    }
}
