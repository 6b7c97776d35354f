/*
 * Eleven distinct int identifiers under keyword-like names; as compile-time constants they are
 * inlined into callers, so changing one requires recompiling every class that reads it.
 */
package app.resource.ids;

public final class LayoutIds {
	public static final int breakId = 2131034410;
	public static final int caseId = 2131034272;
	public static final int catchId = 2131034412;
	public static final int doId = 2131034267;
	public static final int elseId = 2131034273;
	public static final int forId = 2131034269;
	public static final int gotoId = 2131034274;
	public static final int ifId = 2131034268;
	public static final int newId = 2131034270;
	public static final int thisId = 2131034409;
	public static final int tryId = 2131034271;
}
