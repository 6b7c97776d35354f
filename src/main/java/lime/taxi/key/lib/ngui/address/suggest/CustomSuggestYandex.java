/*
 * Suggestion built by Jackson from JSON. Unknown JSON fields are ignored, and the "name_short" key
 * maps to shortName, which becomes the title. The address becomes the subtitle, and getFullAddress
 * joins the two.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lime.taxi.key.id14.R;

/**
 * Without ignoreUnknown, any extra JSON property would make deserialization fail.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public final class CustomSuggestYandex
        extends SuggestPart {
    private String region;
    /**
     * The text fields default to "" so the getters and getFullAddress see empty text rather than
     * null unless a setter passes null.
     */
    private String address = "";
    @JsonProperty(
            value = "name_short"
    )
    private String shortName = "";
    private String details = "";
    private double latitude;
    private double longitude;

    public final void setAddress(String paramString) {
        address = paramString;
    }

    public final void setShortName(String paramString) {
        shortName = paramString;
    }

    public final void setRegion(String paramString) {
        region = paramString;
    }

    public final void setDetails(String paramString) {
        details = paramString;
    }

    public final void setLatitude(double paramDouble) {
        latitude = paramDouble;
    }

    public final void setLongitude(double paramDouble) {
        longitude = paramDouble;
    }

    @Override
    public String getSubtitle() {
        return address;
    }

    @Override
    public String getTitle() {
        return shortName;
    }

    public final String getDetails() {
        return details;
    }

    /**
     * Address comes before the short name, so "A" and "B" give "A, B".
     */
    public final String getFullAddress() {
        return address + ", " + shortName;
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_suggest_comment;
    }

    @Override
    public String getExtra() {
        return null;
    }
}
