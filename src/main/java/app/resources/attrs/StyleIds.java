/*
 * Holds a single int constant, valueId, reached as StyleIds.valueId.
 */
package app.resources.attrs;

public final class StyleIds {
    public static final int valueId = 0x7f0300c4;
}
