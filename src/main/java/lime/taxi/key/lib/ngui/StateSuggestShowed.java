/*
 * Immutable holder of a single count, read through getShownCount.
 */
package lime.taxi.key.lib.ngui;

public final class StateSuggestShowed {
    private final int shownCount;

    public StateSuggestShowed(int shownCount) {
        this.shownCount = shownCount;
    }

    public final int getShownCount() {
        return shownCount;
    }
}
