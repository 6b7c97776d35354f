/*
 * Immutable UtilityHolder wrapping one UtilityBase state fixed at construction, with no setter.
 */
package lime.taxi.key.lib.service.util;

public final class StateHolder extends UtilityHolder {
    private final UtilityBase state;
    public StateHolder(UtilityBase state) {
        this.state = state;
    }
    public UtilityBase getState() {
        return state;
    }
}
