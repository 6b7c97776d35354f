/*
 * Seven int identifiers under keyword-like names; as compile-time constants they are copied into
 * callers, so a change needs callers recompiled.
 */
package app.resource.ids;

public final class ArrayIds {
	public static final int caseId = 2131755541;
	public static final int doId = 2131755276;
	public static final int elseId = 2131755537;
	public static final int forId = 2131755515;
	public static final int ifId = 2131755388;
	public static final int newId = 2131755520;
	public static final int tryId = 2131755526;
}
