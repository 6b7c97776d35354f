/*
 * State of a single order as sent by the server: identity, status, times, addresses, cost
 * estimates, chosen options, the assigned car and cars on the map, and payment, coupon, bonus,
 * fiscal, completion and feedback details. Jackson binds it by accessor names, skips unknown keys,
 * and converts the two Date fields with custom classes. ParamRespOrderHistory carries a list of
 * these objects.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.List;

import lime.taxi.key.lib.utils.DateDeserializer;
import lime.taxi.key.lib.utils.DateSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespOrderInfo {
    private String refId;
    /**
     * The int and boolean primitives default to 0 and false when their keys are absent, so a
     * missing state reads as state 0.
     */
    private int idx;
    private int state;
    /**
     * Primitive long, so an absent timestamp reads as 0, not null.
     */
    private long timestamp;
    /**
     * Both directions go through DateSerializer and DateDeserializer, so the wire format of
     * createtime is set by those classes and not by Jackson's default Date handling. Changing one
     * side without the other breaks round trips.
     */
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    private Date createtime;
    /**
     * Uses the same serializer pair as createtime. It stays null when the JSON omits it, and it is
     * independent of the completed flag.
     */
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    private Date endtime;
    private boolean predvar;
    private List<ShortAddressInfo> addressList;
    /**
     * This and the next field share the EstimCostInfo type. needShowAlterOption is a separate flag
     * that is not tied to whether the alternative estimate is present.
     */
    private EstimCostInfo estimCostInfo;
    private EstimCostInfo alterEstimCostInfo;
    private boolean needShowAlterOption;
    /**
     * Integer ids of the chosen features. The list is null when the key is missing.
     */
    private List<Integer> choosedFeatures;
    private String comment;
    private String formComment;
    /**
     * Reuses the request form type inside this response, so a change to ParamReqFormData changes
     * both payloads.
     */
    private ParamReqFormData formData;
    /**
     * The single assigned car. autoOnMap is a separate list, and either can be null without the
     * other.
     */
    private AutoInfo autoinfo;
    private List<AutoInfo> autoOnMap;
    private boolean skipFoundAutoConfirm;
    private boolean stateAutodialAutoOnTheGoWait;
    private boolean statePaymentAutomatic;
    private TripInfo tripInfo;
    /**
     * The underscore name comes from the accessors and is part of the JSON key.
     */
    private String cancel_reason;
    private String dogovorname;
    private boolean withcardpayment;
    private String bindingid;
    private String tip;
    /**
     * Integer, so no coupon reads as null rather than 0.
     */
    private Integer couponid;
    /**
     * Read through getIsbonustrip/setIsbonustrip, so the JSON key keeps the "is" prefix:
     * isbonustrip.
     */
    private boolean isbonustrip;
    private String fiscalUrl;
    private boolean completed;
    /**
     * isHasFeedback exposes this as the key hasFeedback, because Jackson strips the leading "is".
     */
    private boolean hasFeedback;

    public ParamRespOrderInfo() {
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    /**
     * A "get" prefix on a boolean getter. Jackson accepts it and maps it to the key predvar.
     */
    public boolean getPredvar() {
        return predvar;
    }

    public void setPredvar(boolean predvar) {
        this.predvar = predvar;
    }

    public List<ShortAddressInfo> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ShortAddressInfo> addressList) {
        this.addressList = addressList;
    }

    public EstimCostInfo getEstimCostInfo() {
        return estimCostInfo;
    }

    public void setEstimCostInfo(EstimCostInfo estimCostInfo) {
        this.estimCostInfo = estimCostInfo;
    }

    public EstimCostInfo getAlterEstimCostInfo() {
        return alterEstimCostInfo;
    }

    public void setAlterEstimCostInfo(EstimCostInfo alterEstimCostInfo) {
        this.alterEstimCostInfo = alterEstimCostInfo;
    }

    public boolean isNeedShowAlterOption() {
        return needShowAlterOption;
    }

    public void setNeedShowAlterOption(boolean needShowAlterOption) {
        this.needShowAlterOption = needShowAlterOption;
    }

    public List<Integer> getChoosedFeatures() {
        return choosedFeatures;
    }

    public void setChoosedFeatures(List<Integer> choosedFeatures) {
        this.choosedFeatures = choosedFeatures;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFormComment() {
        return formComment;
    }

    public void setFormComment(String formComment) {
        this.formComment = formComment;
    }

    public ParamReqFormData getFormData() {
        return formData;
    }

    public void setFormData(ParamReqFormData formData) {
        this.formData = formData;
    }

    public AutoInfo getAutoinfo() {
        return autoinfo;
    }

    public void setAutoinfo(AutoInfo autoinfo) {
        this.autoinfo = autoinfo;
    }

    public List<AutoInfo> getAutoOnMap() {
        return autoOnMap;
    }

    public void setAutoOnMap(List<AutoInfo> autoOnMap) {
        this.autoOnMap = autoOnMap;
    }

    public boolean getSkipFoundAutoConfirm() {
        return skipFoundAutoConfirm;
    }

    public void setSkipFoundAutoConfirm(boolean skipFoundAutoConfirm) {
        this.skipFoundAutoConfirm = skipFoundAutoConfirm;
    }

    public boolean getStateAutodialAutoOnTheGoWait() {
        return stateAutodialAutoOnTheGoWait;
    }

    public void setStateAutodialAutoOnTheGoWait(boolean stateAutodialAutoOnTheGoWait) {
        this.stateAutodialAutoOnTheGoWait = stateAutodialAutoOnTheGoWait;
    }

    public boolean isStatePaymentAutomatic() {
        return statePaymentAutomatic;
    }

    public void setStatePaymentAutomatic(boolean statePaymentAutomatic) {
        this.statePaymentAutomatic = statePaymentAutomatic;
    }

    public TripInfo getTripInfo() {
        return tripInfo;
    }

    public void setTripInfo(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getDogovorname() {
        return dogovorname;
    }

    public void setDogovorname(String dogovorname) {
        this.dogovorname = dogovorname;
    }

    public boolean isWithcardpayment() {
        return withcardpayment;
    }

    public void setWithcardpayment(boolean withcardpayment) {
        this.withcardpayment = withcardpayment;
    }

    public String getBindingid() {
        return bindingid;
    }

    public void setBindingid(String bindingid) {
        this.bindingid = bindingid;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Integer getCouponid() {
        return couponid;
    }

    public void setCouponid(Integer couponid) {
        this.couponid = couponid;
    }

    public boolean getIsbonustrip() {
        return isbonustrip;
    }

    public void setIsbonustrip(boolean isbonustrip) {
        this.isbonustrip = isbonustrip;
    }

    public String getFiscalUrl() {
        return fiscalUrl;
    }

    public void setFiscalUrl(String fiscalUrl) {
        this.fiscalUrl = fiscalUrl;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isHasFeedback() {
        return hasFeedback;
    }

    public void setHasFeedback(boolean hasFeedback) {
        this.hasFeedback = hasFeedback;
    }
}
