/*
 * Final OrderStateC event holding a list of validation errors. The constructor keeps the caller's
 * list reference without copying it, so later changes to that list show through getErrors.
 */
package lime.taxi.key.lib.service.order.state;

import java.util.List;

import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;

public final class ValidationErrorsEvent extends OrderStateC {
    private final List<ResponseErrorInfo> errors;
    public ValidationErrorsEvent(List<? extends ResponseErrorInfo> errors) {
        this.errors = (List<ResponseErrorInfo>) errors;
    }
    public List<ResponseErrorInfo> getErrors() {
        return errors;
    }
}
