/*
 * Twelve distinct int identifiers under keyword-like names. As compile-time constants they are
 * copied into callers, so a changed value only reaches callers that are recompiled.
 */
package app.resource.ids;

public final class MenuIds {
	public static final int breakId = 2131231293;
	public static final int caseId = 2131231162;
	public static final int catchId = 2131231294;
	public static final int classId = 2131231303;
	public static final int doId = 2131230873;
	public static final int elseId = 2131231249;
	public static final int forId = 2131230887;
	public static final int gotoId = 2131231250;
	public static final int ifId = 2131230885;
	public static final int newId = 2131230888;
	public static final int thisId = 2131231292;
	public static final int tryId = 2131231161;
}
