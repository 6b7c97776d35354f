/*
 * Response with a list of CardBindInfo entries. The list is null when the key is absent, and
 * unknown keys are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCardBinds {
    private List<CardBindInfo> cardBindList;

    public ParamRespCardBinds() {
    }

    public List<CardBindInfo> getCardBindList() {
        return cardBindList;
    }

    public void setCardBindList(List<CardBindInfo> cardBindList) {
        this.cardBindList = cardBindList;
    }
}
