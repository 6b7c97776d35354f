/*
 * Holds one int constant, valueId, which no other constant shown shares.
 */
package app.resources.attrs;

public final class ValueIds {
    public static final int valueId = 0x7f100225;
}
