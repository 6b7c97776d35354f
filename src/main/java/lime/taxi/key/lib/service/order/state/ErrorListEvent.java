/*
 * Final OrderStateB event holding a list of response errors. The constructor keeps the caller's
 * list reference without copying it, so later changes to that list show through getErrors.
 */
package lime.taxi.key.lib.service.order.state;

import java.util.List;

import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;

public final class ErrorListEvent extends OrderStateB {
    private final List<ResponseErrorInfo> errors;
    public ErrorListEvent(List<? extends ResponseErrorInfo> errors) {
        this.errors = (List<ResponseErrorInfo>) errors;
    }
    public List<ResponseErrorInfo> getErrors() {
        return errors;
    }
}
