/*
 * Response listing ParamRespOrderInfo records, one per order. The list stays null when the key is
 * missing, and unknown keys are skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespOrderHistory {
    private List<ParamRespOrderInfo> orderInfoList;

    public ParamRespOrderHistory() {
    }

    public List<ParamRespOrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(List<ParamRespOrderInfo> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }
}
