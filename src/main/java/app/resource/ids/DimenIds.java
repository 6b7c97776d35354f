/*
 * Eleven distinct int identifiers, one per keyword-like name, matching the names in LayoutIds;
 * being compile-time constants, readers keep old values until recompiled.
 */
package app.resource.ids;

public final class DimenIds {
	public static final int breakId = 2131099879;
	public static final int caseId = 2131099777;
	public static final int catchId = 2131099880;
	public static final int doId = 2131099753;
	public static final int elseId = 2131099783;
	public static final int forId = 2131099758;
	public static final int gotoId = 2131099874;
	public static final int ifId = 2131099757;
	public static final int newId = 2131099763;
	public static final int thisId = 2131099877;
	public static final int tryId = 2131099776;
}
