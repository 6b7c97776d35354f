/*
 * One int identifier held as a constant that compilers copy into readers.
 */
package app.resource.ids;

public final class ColorIds {
	public static final int doId = 2131165492;
}
