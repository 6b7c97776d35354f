/*
 * Four distinct int identifiers; as constants they are inlined into any code reading them.
 */
package app.resource.ids;

public final class DrawableIds {
	public static final int doId = 2130837505;
	public static final int forId = 2130837512;
	public static final int ifId = 2130837506;
	public static final int newId = 2130837513;
}
