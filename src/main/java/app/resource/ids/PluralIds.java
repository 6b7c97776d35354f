/*
 * Three distinct int identifiers, inlined as compile-time constants into callers.
 */
package app.resource.ids;

public final class PluralIds {
	public static final int doId = 2131689581;
	public static final int forId = 2131689882;
	public static final int ifId = 2131689582;
}
