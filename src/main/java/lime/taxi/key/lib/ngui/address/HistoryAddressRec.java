/*
 * Immutable history entry that pairs an address with optional text and two flags, and turns them
 * into a display record.
 */
package lime.taxi.key.lib.ngui.address;

public class HistoryAddressRec {
    private final Address address;
    private final String text;
    private final boolean flagged;
    private final boolean fresh;

    /**
     * Text is null and the flagged flag is false; like the three-argument form, it also sets fresh
     * to true.
     */
    public HistoryAddressRec(Address a) {this(a, null, false);}
    public HistoryAddressRec(Address a, String text, boolean flagged) {this(a, text, flagged, true);}
    public HistoryAddressRec(Address a, String text, boolean flagged, boolean fresh) {
        address = a;
        this.text = text;
        this.flagged = flagged;
        this.fresh = fresh;
    }

    public final Address getAddress() {return address;}
    /**
     * Wraps the address's own display form with this record's flags and text.
     */
    public DisplayAddress toDisplayAddress() {return new DisplayAddress(address.toDisplayAddress(), flagged, fresh, text);}
    public final String getText() {return text;}
    public final boolean isFlagged() {return flagged;}
}
