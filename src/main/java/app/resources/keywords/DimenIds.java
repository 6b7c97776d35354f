/*
 * Holds one int constant equal to the last entry of AttrIds.doAttrs.
 */
package app.resources.keywords;

public final class DimenIds {
    public static final int valueId = 0x7f030027;
}
