/*
 * Fourteen int identifiers under keyword-like names, inlined into callers at compile time. Each
 * value also appears inside an AttrIds array (gotoAttrs, listR0 or listE0Upper), so renumbering
 * here leaves those arrays unchanged.
 */
package app.resource.ids;

public final class StringIds {
	public static final int breakId = 2130903704;
	public static final int caseId = 2130903318;
	public static final int catchId = 2130903705;
	public static final int classId = 2130903706;
	public static final int constId = 2130903707;
	public static final int doId = 2130903126;
	public static final int elseId = 2130903585;
	public static final int finalId = 2130903778;
	public static final int forId = 2130903184;
	public static final int gotoId = 2130903693;
	public static final int ifId = 2130903170;
	public static final int newId = 2130903208;
	public static final int thisId = 2130903694;
	public static final int tryId = 2130903211;
}
