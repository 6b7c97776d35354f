/*
 * Holds int constants with small index-like values and int arrays of larger constant values, all
 * static and final, with no methods.
 */
package app.resources.attrs;

public final class AttrIds {
    /**
     * caseAttr and elseAttr repeat the values 0 and 1 that forAttr and newAttr use, so the number
     * alone does not tell these names apart.
     */
    public static final int caseAttr = 0;
    public static final int elseAttr = 1;
    /**
     * forAttr through classAttr run from 0 to 6 without gaps.
     */
    public static final int forAttr = 0;
    public static final int newAttr = 1;
    public static final int gotoAttr = 2;
    public static final int thisAttr = 3;
    public static final int breakAttr = 4;
    public static final int catchAttr = 5;
    public static final int classAttr = 6;

    /**
     * Every array here lists its values in ascending numeric order, and 0x010101a5 appears in both
     * doAttrs and throwAttrs.
     */
    public static final int[] doAttrs = {
        0x010101a5,
        0x0101031f,
        0x7f030027
    };
    public static final int[] ifAttrs = {0x7f030167, 0x7f03029c};
    public static final int[] tryAttrs = {
        0x010100b3,
        0x7f03016e,
        0x7f03016f,
        0x7f030170,
        0x7f03019d,
        0x7f0301a6,
        0x7f0301a7
    };
    public static final int[] constAttrs = {
        0x7f03012c,
        0x7f03012d,
        0x7f03012e,
        0x7f03012f,
        0x7f030130,
        0x7f030131
    };
    public static final int[] finalAttrs = {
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

    public static final int[] superAttrs = {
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

    public static final int[] throwAttrs = {0x010101a5, 0x01010514};
}
