/*
 * Suggestion filled in field by field through setters, with the title and subtitle shown in the
 * list. getFullAddress joins them with the subtitle first.
 */
package lime.taxi.key.lib.ngui.address.suggest;

import lime.taxi.key.id14.R;

public final class CustomSuggestGoogle
        extends SuggestPart {
    private String address;
    private String note;
    private String subtitle;
    private String title;

    public CustomSuggestGoogle() {
        // Only the note starts non-null; the other fields stay null until set.
        note = "";
    }

    public final void setAddress(String paramString) {
        address = paramString;
    }

    public final String getAddress() {
        return address;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String paramString) {
        subtitle = paramString;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public final void setTitle(String paramString) {
        title = paramString;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String paramString) {
        note = paramString;
    }

    /**
     * Subtitle comes before title, so subtitle "A" and title "B" give "A, B". Java concatenation
     * renders an unset field as the text null.
     */
    public final String getFullAddress() {
        return subtitle + ", " + title;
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
