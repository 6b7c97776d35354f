/*
 * A single int identifier, inlined into callers as a compile-time constant.
 */
package app.resource.ids;

public final class BoolIds {
	public static final int doId = 2131296260;
}
