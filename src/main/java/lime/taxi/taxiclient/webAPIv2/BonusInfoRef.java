/*
 * Five referral bonus texts sent by the server, which Jackson fills through the setters while
 * ignoring unknown keys. Each field is null when its key is absent.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusInfoRef {
    /**
     * Each field name is also its JSON key, so renaming a field and its accessors changes which
     * key it binds to.
     */
    private String refBonusFriendInfo;
    private String refBonusInviteInfoSubj;
    private String refBonusInviteInfoBody;
    private String refBonusInviterInfo;
    private String refBonusInviterInfoShort;

    public BonusInfoRef() {
    }

    public String getRefBonusFriendInfo() {
        return refBonusFriendInfo;
    }

    public void setRefBonusFriendInfo(String refBonusFriendInfo) {
        this.refBonusFriendInfo = refBonusFriendInfo;
    }

    public String getRefBonusInviteInfoSubj() {
        return refBonusInviteInfoSubj;
    }

    public void setRefBonusInviteInfoSubj(String refBonusInviteInfoSubj) {
        this.refBonusInviteInfoSubj = refBonusInviteInfoSubj;
    }

    public String getRefBonusInviteInfoBody() {
        return refBonusInviteInfoBody;
    }

    public void setRefBonusInviteInfoBody(String refBonusInviteInfoBody) {
        this.refBonusInviteInfoBody = refBonusInviteInfoBody;
    }

    public String getRefBonusInviterInfo() {
        return refBonusInviterInfo;
    }

    public void setRefBonusInviterInfo(String refBonusInviterInfo) {
        this.refBonusInviterInfo = refBonusInviterInfo;
    }

    public String getRefBonusInviterInfoShort() {
        return refBonusInviterInfoShort;
    }

    public void setRefBonusInviterInfoShort(String refBonusInviterInfoShort) {
        this.refBonusInviterInfoShort = refBonusInviterInfoShort;
    }
}
