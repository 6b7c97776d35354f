/*
 * Plain, memberless base type that EmptyEvent extends and ResponseBox stores.
 */
package lime.taxi.key.lib.service.order.state;

public class ResponseBase {
}
