/*
 * Card payment settings: a numeric tip mode, the tip variants and a message string. They are read
 * from JSON with unknown keys ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayByCardInfo {
    /**
     * Primitive int, so an absent key gives 0.
     */
    private int tipMode;
    /**
     * One String, not a list. This class does not split or check it, so any parsing happens where
     * it is read.
     */
    private String tipVariants;
    private String messageBeforeAddCard;

    public PayByCardInfo() {
    }

    public int getTipMode() {
        return tipMode;
    }

    public void setTipMode(int tipMode) {
        this.tipMode = tipMode;
    }

    public String getTipVariants() {
        return tipVariants;
    }

    public void setTipVariants(String tipVariants) {
        this.tipVariants = tipVariants;
    }

    public String getMessageBeforeAddCard() {
        return messageBeforeAddCard;
    }

    public void setMessageBeforeAddCard(String messageBeforeAddCard) {
        this.messageBeforeAddCard = messageBeforeAddCard;
    }
}
