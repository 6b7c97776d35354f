/*
 * Holds fixed int constants and int arrays, all assigned once in the static initializer when the
 * class first loads. The eleven single-value constants take each value from 0 through 10 exactly
 * once, and each of the eight arrays lists its values in ascending order.
 */
package app.ids;

/** Attribute index constants and attribute id arrays. */
public final class StyleableIds {
    public static final int breakAttr;
    public static final int catchAttr;
    public static final int classAttr;
    public static final int constAttr;
    public static final int finalAttr;
    public static final int importAttr;
    public static final int nativeAttr;
    public static final int superAttr;
    public static final int thisAttr;
    public static final int throwAttr;
    public static final int whileAttr;
    public static final int[] doAttrs;
    public static final int[] ifAttrs;
    public static final int[] forAttrs;
    public static final int[] newAttrs;
    public static final int[] tryAttrs;
    public static final int[] caseAttrs;
    public static final int[] elseAttrs;
    public static final int[] gotoAttrs;

    static {
        // Assignment order here does not matter; together these cover 0 to 10 with no gaps or
        // repeats, for example thisAttr is 0 and nativeAttr is 10.
        breakAttr = 1;
        catchAttr = 2;
        classAttr = 3;
        constAttr = 4;
        finalAttr = 5;
        importAttr = 9;
        nativeAttr = 10;
        superAttr = 6;
        thisAttr = 0;
        throwAttr = 7;
        whileAttr = 8;
        // doAttrs and elseAttrs begin with the same value, and array lengths run from two
        // (ifAttrs, elseAttrs) to twelve (caseAttrs).
        doAttrs = new int[]{16843173, 16843551, 2130903079};
        ifAttrs = new int[]{2130903399, 2130903708};
        forAttrs = new int[]{16842931, 2130903406, 2130903407, 2130903408, 2130903453, 2130903462, 2130903463};
        newAttrs = new int[]{2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345};
        tryAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903338, 2130903346, 2130903347, 2130903348, 2130903822};
        caseAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        elseAttrs = new int[]{16843173, 16844052};
        gotoAttrs = new int[]{16842948, 16842993, 2130903308, 2130903309, 2130903310, 2130903311, 2130903312, 2130903405, 2130903666, 2130903695, 2130903701};
    }
}
