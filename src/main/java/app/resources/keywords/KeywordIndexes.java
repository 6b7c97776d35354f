/*
 * Pairs small int constants, from 0 to 11, with five int arrays whose contents match arrays in
 * AttrIds entry for entry.
 */
package app.resources.keywords;

public final class KeywordIndexes {
    /**
     * Index values repeat freely: ifIndex, caseIndex, constIndex, throwsIndex and implementsIndex
     * are all 0, so equal values do not mean the names are related.
     */
    public static final int ifIndex = 0;
    public static final int forIndex = 1;
    public static final int newIndex = 2;
    public static final int caseIndex = 0;
    public static final int elseIndex = 1;
    public static final int gotoIndex = 2;
    public static final int thisIndex = 3;
    public static final int throwIndex = 3;
    public static final int whileIndex = 4;
    public static final int breakIndex = 4;
    public static final int catchIndex = 5;
    public static final int superIndex = 2;
    public static final int finalIndex = 1;
    public static final int constIndex = 0;
    public static final int importIndex = 5;
    public static final int publicIndex = 7;
    public static final int returnIndex = 8;
    public static final int staticIndex = 9;
    public static final int nativeIndex = 6;
    public static final int privateIndex = 5;
    public static final int volatileIndex = 9;
    public static final int throwsIndex = 0;
    public static final int strictfpIndex = 8;
    public static final int extendsIndex = 2;
    /**
     * interfaceIndex and protectedIndex, at 10 and 11, are the only values above 9.
     */
    public static final int interfaceIndex = 10;
    public static final int protectedIndex = 11;
    public static final int packageIndex = 4;
    public static final int abstractIndex = 6;
    public static final int finallyIndex = 3;
    public static final int instanceofIndex = 1;
    public static final int implementsIndex = 0;
    public static final int defaultIndex = 1;
    public static final int continueIndex = 7;

    /**
     * Holds the same three values, in the same order, as AttrIds.doAttrs. Each literal builds its
     * own array, so changing one leaves the other as it is.
     */
    public static final int[] doAttrSets = {
        0x010101a5,
        0x0101031f,
        0x7f030027
    };

    /**
     * Matches AttrIds.constAttrs, not AttrIds.tryAttrs, despite the name.
     */
    public static final int[] tryAttrSets = {
        0x7f03012c,
        0x7f03012d,
        0x7f03012e,
        0x7f03012f,
        0x7f030130,
        0x7f030131
    };

    /**
     * Matches AttrIds.finalAttrs entry for entry.
     */
    public static final int[] classAttrSets = {
        0x01010532,
        0x01010533,
        0x0101053f,
        0x0101056f,
        0x01010570,
        0x7f03012a,
        0x7f030132,
        0x7f030133,
        0x7f030134,
        0x7f03030e
    };

    /**
     * Matches AttrIds.superAttrs entry for entry.
     */
    public static final int[] switchAttrSets = {
        0x0101019d,
        0x0101019e,
        0x010101a1,
        0x010101a2,
        0x010101a3,
        0x010101a4,
        0x01010201,
        0x0101020b,
        0x01010510,
        0x01010511,
        0x01010512,
        0x01010513
    };

    /**
     * Matches AttrIds.throwAttrs, and its first value also opens doAttrSets.
     */
    public static final int[] transientAttrSets = {0x010101a5, 0x01010514};
}
