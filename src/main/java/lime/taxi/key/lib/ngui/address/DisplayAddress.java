package lime.taxi.key.lib.ngui.address;

/**
 * How an address is shown: icon, the user's name for it (text, shown as the header), two lines,
 * and the full address line; plus the favorite and history marks of a history record.
 */
public class DisplayAddress implements IAddressListItem, IAddressListItemFvHist {
    private final Integer icon;
    private final String text;
    private final String firstLine;
    private final String secondLine;
    private final String fullAddress;
    private final boolean favorite;
    private final boolean history;

    public DisplayAddress(Integer icon, String text, String firstLine, String secondLine, String fullAddress) {
        this(icon, text, firstLine, secondLine, fullAddress, false, false);
    }

    /**
     * A copy of src with the marks and the name of a history record.
     */
    public DisplayAddress(DisplayAddress src, boolean favorite, boolean history, String text) {
        this(src.icon, text, src.firstLine, src.secondLine, src.fullAddress, favorite, history);
    }

    private DisplayAddress(Integer icon, String text, String firstLine, String secondLine, String fullAddress,
                           boolean favorite, boolean history) {
        this.icon = icon;
        this.text = text;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.fullAddress = fullAddress;
        this.favorite = favorite;
        this.history = history;
    }

    @Override
    public Integer getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    @Override
    public String getTitle() {
        return firstLine;
    }

    @Override
    public String getSubtitle() {
        return secondLine;
    }

    @Override
    public String getExtra() {
        return text;
    }

    @Override
    public boolean isFavorited() {
        return favorite;
    }

    @Override
    public boolean isHistory() {
        return history;
    }
}
