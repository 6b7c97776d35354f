/*
 * Immutable holder for one label string, set once at construction.
 */
package lime.taxi.key.lib.service.util;

public final class LabelHolder {
    private final String label;
    public LabelHolder(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }
}
