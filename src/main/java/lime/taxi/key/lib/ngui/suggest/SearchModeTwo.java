/*
 * SearchMode variant that carries a single enabled flag, passing null to the SearchMode
 * constructor.
 */
package lime.taxi.key.lib.ngui.suggest;

public final class SearchModeTwo
        extends SearchMode {
    private final boolean enabled;

    public SearchModeTwo(boolean paramBoolean) {
        super(null);
        enabled = paramBoolean;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
