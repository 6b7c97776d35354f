/*
 * Final, memberless subclass of ResponseBase, distinguished from other responses only by type.
 */
package lime.taxi.key.lib.service.order.state;

public final class EmptyEvent extends ResponseBase {
}
