/*
 * Seven distinct int identifiers named like those in ArrayIds; constant values are inlined
 * wherever they are read.
 */
package app.resource.ids;

public final class IntegerIds {
	public static final int caseId = 2131427466;
	public static final int doId = 2131427386;
	public static final int elseId = 2131427467;
	public static final int forId = 2131427388;
	public static final int ifId = 2131427387;
	public static final int newId = 2131427397;
	public static final int tryId = 2131427398;
}
