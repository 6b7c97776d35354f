/*
 * Final, memberless UtilityBase subclass, distinguished from other states only by type.
 */
package lime.taxi.key.lib.service.util;

public final class WaitingState extends UtilityBase {
}
