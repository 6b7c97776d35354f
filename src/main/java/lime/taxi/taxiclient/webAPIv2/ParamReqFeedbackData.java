/*
 * Request for getFeedbackData, naming the order by authrec and refid only; the two-argument
 * constructor fills both inherited fields through their setters.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqFeedbackData extends ParamReqOrderRef {

    public ParamReqFeedbackData() {
    }

    public ParamReqFeedbackData(ParamReqAuthRec authrec, String refid) {
        setAuthrec(authrec);
        setRefid(refid);
    }

}
