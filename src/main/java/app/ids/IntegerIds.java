/*
 * Holds three fixed int constants, set once in a static initializer when the class loads.
 */
package app.ids;

/** Resource id constants. */
public final class IntegerIds {
    public static final int paddingSmall;
    public static final int paddingLarge;
    public static final int paddingMedium;

    static {
        paddingSmall = 2131099788;
        paddingLarge = 2131099790;
        paddingMedium = 2131099789;
    }
}
