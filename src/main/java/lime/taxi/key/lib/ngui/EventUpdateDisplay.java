/*
 * Immutable event carrying a single display flag, read through getDisplay.
 */
package lime.taxi.key.lib.ngui;

public class EventUpdateDisplay {
    private final boolean display;

    public EventUpdateDisplay(boolean display) {
        this.display = display;
    }

    public final boolean getDisplay() {
        return display;
    }
}
