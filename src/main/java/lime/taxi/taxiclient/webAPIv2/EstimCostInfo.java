/*
 * Carries one tariff option's cost estimate as the server returns it: option and tariff names,
 * user-facing texts, a cost with an optional discounted cost, two flags, a form id, the option's
 * features and bonus data, with unknown JSON fields skipped. clone gives a shallow copy, so a
 * caller can change the scalar fields of the copy while the feature list and bonus object stay
 * shared with the original; FeatureInfo.createCopy can build separate features when those must
 * change too.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EstimCostInfo implements Cloneable {
    /**
     * Primitive, so it reads as 0 when the JSON has no optionid.
     */
    private int optionid;
    private String optionname;
    private String tariffname;
    private String optiondescruser;
    private String alterOptionUserInfo;
    private String descrUserAttention;
    private String icon;
    private String costStub;
    /**
     * cost is a primitive double and so always has a value, while costWithDiscount is a boxed
     * Double that stays null when the JSON omits it; callers must check it for null before
     * unboxing it.
     */
    private double cost;
    private Double costWithDiscount;
    private boolean fixedCost;
    private boolean requiredAddressTo;
    private String formId;
    /**
     * Stays null when the JSON has no feature list; clone copies only this reference, not the list
     * or its elements.
     */
    private List<FeatureInfo> featureInfoList;
    private BonusInfo bonusInfo;

    public EstimCostInfo() {
    }

    public int getOptionid() {
        return optionid;
    }

    public void setOptionid(int optionid) {
        this.optionid = optionid;
    }

    public String getOptionname() {
        return optionname;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public String getTariffname() {
        return tariffname;
    }

    public void setTariffname(String tariffname) {
        this.tariffname = tariffname;
    }

    public String getOptiondescruser() {
        return optiondescruser;
    }

    public void setOptiondescruser(String optiondescruser) {
        this.optiondescruser = optiondescruser;
    }

    public String getAlterOptionUserInfo() {
        return alterOptionUserInfo;
    }

    public void setAlterOptionUserInfo(String alterOptionUserInfo) {
        this.alterOptionUserInfo = alterOptionUserInfo;
    }

    public String getDescrUserAttention() {
        return descrUserAttention;
    }

    public void setDescrUserAttention(String descrUserAttention) {
        this.descrUserAttention = descrUserAttention;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCostStub() {
        return costStub;
    }

    public void setCostStub(String costStub) {
        this.costStub = costStub;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public Double getCostWithDiscount() {
        return costWithDiscount;
    }

    public void setCostWithDiscount(Double costWithDiscount) {
        this.costWithDiscount = costWithDiscount;
    }

    public boolean isFixedCost() {
        return fixedCost;
    }

    public void setFixedCost(boolean fixedCost) {
        this.fixedCost = fixedCost;
    }

    public boolean isRequiredAddressTo() {
        return requiredAddressTo;
    }

    public void setRequiredAddressTo(boolean requiredAddressTo) {
        this.requiredAddressTo = requiredAddressTo;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<FeatureInfo> getFeatureInfoList() {
        return featureInfoList;
    }

    public void setFeatureInfoList(List<FeatureInfo> featureInfoList) {
        this.featureInfoList = featureInfoList;
    }

    public BonusInfo getBonusInfo() {
        return bonusInfo;
    }

    public void setBonusInfo(BonusInfo bonusInfo) {
        this.bonusInfo = bonusInfo;
    }

    @Override
    public EstimCostInfo clone() {
        // Object.clone copies every field as it is, so featureInfoList and bonusInfo point at the
        // same objects in the clone and in the original.
        try {
            return (EstimCostInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the checked exception is
            // turned into an error so that clone need not declare it.
            throw new AssertionError(e);
        }
    }
}
