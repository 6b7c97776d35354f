/*
 * Request for order actions such as doConfirm and doReject; it adds nothing to the inherited
 * authrec and refid.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrderAction extends ParamReqOrderRef {

    public ParamReqOrderAction() {
    }

}
