/*
 * Declares 41 distinct int constants with no arrays or methods, and their values form two unbroken
 * runs, 0x7f08000b to 0x7f08002b and 0x7f08022c to 0x7f080233.
 */
package app.resources.keywords;

public final class KeywordIds {
    /**
     * Declaration order does not follow numeric order: doAttr (0x7f08000b) sits below ifAttr
     * (0x7f08000c), and throwAttr (0x7f08001a) comes before breakAttr (0x7f080014). Look a value
     * up by name rather than infer it from a neighbour.
     */
    public static final int ifAttr = 0x7f08000c;
    public static final int doAttr = 0x7f08000b;
    public static final int forAttr = 0x7f08000d;
    public static final int newAttr = 0x7f08000e;
    public static final int tryAttr = 0x7f08000f;
    public static final int caseAttr = 0x7f080010;
    public static final int elseAttr = 0x7f080011;
    public static final int gotoAttr = 0x7f080012;
    public static final int thisAttr = 0x7f080013;
    public static final int throwAttr = 0x7f08001a;
    public static final int whileAttr = 0x7f08001b;
    public static final int breakAttr = 0x7f080014;
    public static final int catchAttr = 0x7f080015;
    public static final int classAttr = 0x7f080016;
    public static final int superAttr = 0x7f080019;
    public static final int finalAttr = 0x7f080018;
    public static final int constAttr = 0x7f080017;
    public static final int importAttr = 0x7f08001c;
    public static final int publicAttr = 0x7f08001e;
    public static final int returnAttr = 0x7f08001f;
    public static final int staticAttr = 0x7f080020;
    /**
     * attrA and attrB hold the two highest values in the class, at the top of the second run.
     */
    public static final int attrA = 0x7f080232;
    public static final int attrB = 0x7f080233;
    public static final int nativeAttr = 0x7f08001d;
    public static final int privateAttr = 0x7f080027;
    public static final int volatileAttr = 0x7f08002b;
    public static final int switchAttr = 0x7f080021;
    public static final int throwsAttr = 0x7f080022;
    public static final int finallyAttr = 0x7f080025;
    public static final int abstractAttr = 0x7f080028;

    /**
     * protectedAttr, interfaceAttr, instanceofAttr, synchronizedAttr, transientAttr and
     * implementsAttr fill 0x7f08022c to 0x7f080231, so together with attrA and attrB they make up
     * the whole second run.
     */
    public static final int continueAttr = 0x7f080029;
    public static final int strictfpAttr = 0x7f08002a;
    public static final int packageAttr = 0x7f080026;
    public static final int extendsAttr = 0x7f080024;
    public static final int defaultAttr = 0x7f080023;
    public static final int protectedAttr = 0x7f08022d;
    public static final int interfaceAttr = 0x7f08022c;
    public static final int instanceofAttr = 0x7f080230;
    public static final int synchronizedAttr = 0x7f080231;
    public static final int transientAttr = 0x7f08022e;
    public static final int implementsAttr = 0x7f08022f;
}
