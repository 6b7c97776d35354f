/*
 * Suggestion wrapping a RespAddressInfo. Its title is the info's first line with an optional
 * suffix, and its subtitle is the info's second line.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import android.text.TextUtils;

import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public class LimeSuggest extends SuggestPart {

    RespAddressInfo info;
    String suffix;

    /**
     * Both values are stored as given; getTitle and getSubtitle read info on every call, so it
     * must be non-null.
     */
    public LimeSuggest(RespAddressInfo info, String suffix)
    {
        this.info = info;
        this.suffix = suffix;
    }

    public RespAddressInfo getAddressInfo()
    {
        return info;
    }

    /**
     * The suffix is added only when non-empty; first line "A" with suffix "B" gives "A, B", while
     * a null or empty suffix gives "A".
     */
    @Override
    public String getTitle()
    {
        if(!TextUtils.isEmpty(suffix))
            return info.getFirstLine() + ", " + suffix;
        return info.getFirstLine();
    }

    public String getType()
    {
        return info.getType();
    }

    @Override
    public Integer getIcon()
    {
        return R.drawable.ic_suggest_comment;
    }

    @Override
    public String getSubtitle()
    {
        return info.getSecondLine();
    }

    @Override
    public String getExtra()
    {
        return "";
    }
}
