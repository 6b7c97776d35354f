/*
 * Mutable UtilityHolder for one ResponseBase. setResponse replaces it in place, so everything
 * sharing this box sees the new response, which may be null.
 */
package lime.taxi.key.lib.service.util;

import lime.taxi.key.lib.service.order.state.ResponseBase;

public final class ResponseBox extends UtilityHolder {
    private ResponseBase response;
    public ResponseBox(ResponseBase response) {
        this.response = response;
    }
    public ResponseBase getResponse() {
        return response;
    }
    public void setResponse(ResponseBase responseBase) {
        response = responseBase;
    }
}
