/*
 * Bonus payment settings from the server: a flag for paying with bonus, a flag for showing the
 * offer, and three message strings. Jackson binds them and ignores unknown keys.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusInfo {
    /**
     * Primitive, so a missing key reads as false.
     */
    private boolean bonusPayEnabled;
    /**
     * Boxed, so a missing key leaves null. Code reading it must handle null apart from false,
     * since unboxing null throws.
     */
    private Boolean bonusShowOffer;
    private String bonusPayErrorMsg;
    private String bonusPayInfo;
    private String bonusAccInfo;

    public BonusInfo() {
    }

    public boolean getBonusPayEnabled() {
        return bonusPayEnabled;
    }

    public void setBonusPayEnabled(boolean bonusPayEnabled) {
        this.bonusPayEnabled = bonusPayEnabled;
    }

    public Boolean getBonusShowOffer() {
        return bonusShowOffer;
    }

    public void setBonusShowOffer(Boolean bonusShowOffer) {
        this.bonusShowOffer = bonusShowOffer;
    }

    public String getBonusPayErrorMsg() {
        return bonusPayErrorMsg;
    }

    public void setBonusPayErrorMsg(String bonusPayErrorMsg) {
        this.bonusPayErrorMsg = bonusPayErrorMsg;
    }

    public String getBonusPayInfo() {
        return bonusPayInfo;
    }

    public void setBonusPayInfo(String bonusPayInfo) {
        this.bonusPayInfo = bonusPayInfo;
    }

    public String getBonusAccInfo() {
        return bonusAccInfo;
    }

    public void setBonusAccInfo(String bonusAccInfo) {
        this.bonusAccInfo = bonusAccInfo;
    }
}
