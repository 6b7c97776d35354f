/*
 * Create-order response that only wraps a ParamRespCheckOrder, which is null when the JSON lacks
 * respCheckOrder.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCreateOrder {
    private ParamRespCheckOrder respCheckOrder;

    public ParamRespCreateOrder() {
    }

    public ParamRespCheckOrder getRespCheckOrder() {
        return respCheckOrder;
    }

    public void setRespCheckOrder(ParamRespCheckOrder respCheckOrder) {
        this.respCheckOrder = respCheckOrder;
    }
}
