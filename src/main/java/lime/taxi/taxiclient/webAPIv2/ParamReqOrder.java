/*
 * Carries every choice of an order on top of the inherited authrec and refid: the address list,
 * optionid, chosen feature ids, comment, the predvar flag and endtime, payment flags and binding,
 * coupon, target auto, form data and the last shown cost. Unknown JSON fields are skipped, and
 * endtime is written and read through the DateSerializer and DateDeserializer pair. The class only
 * stores values; no field is checked or derived here.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.List;

import lime.taxi.key.lib.utils.DateDeserializer;
import lime.taxi.key.lib.utils.DateSerializer;

/**
 * An order as composed on the client: checked (getCheckOrder) or placed (createOrder) under its client-made refid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrder extends ParamReqOrderRef {
    private List<SerializedAddress> addressList;
    /**
     * Primitive int, so an order built without calling setOptionid goes out with optionid 0.
     */
    private int optionid;
    private List<Integer> choosedFeatures;
    private String comment;
    /**
     * Its getter is named getPredvar rather than isPredvar; Jackson still maps it to the JSON key
     * predvar.
     */
    private boolean predvar;
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    private Date endtime;
    /**
     * withcardpayment, withdogovor and withbonus are primitive flags that default to false,
     * whereas couponid, toAutoId and lastShowedCost are boxed, so each of them can be left null.
     */
    private boolean withcardpayment;
    private String bindingid;
    private boolean withdogovor;
    private boolean withbonus;
    private Integer couponid;
    private Integer toAutoId;
    /**
     * setFormData stores the reference, so later edits to the same ParamReqFormData, or to its
     * map, show up in this order.
     */
    private ParamReqFormData formData;
    private Double lastShowedCost;

    public ParamReqOrder() {
    }

    public List<SerializedAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<SerializedAddress> addressList) {
        this.addressList = addressList;
    }

    public int getOptionid() {
        return optionid;
    }

    public void setOptionid(int optionid) {
        this.optionid = optionid;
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

    public boolean getPredvar() {
        return predvar;
    }

    public void setPredvar(boolean predvar) {
        this.predvar = predvar;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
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

    public boolean isWithdogovor() {
        return withdogovor;
    }

    public void setWithdogovor(boolean withdogovor) {
        this.withdogovor = withdogovor;
    }

    public boolean isWithbonus() {
        return withbonus;
    }

    public void setWithbonus(boolean withbonus) {
        this.withbonus = withbonus;
    }

    public Integer getCouponid() {
        return couponid;
    }

    public void setCouponid(Integer couponid) {
        this.couponid = couponid;
    }

    public Integer getToAutoId() {
        return toAutoId;
    }

    public void setToAutoId(Integer toAutoId) {
        this.toAutoId = toAutoId;
    }

    public ParamReqFormData getFormData() {
        return formData;
    }

    public void setFormData(ParamReqFormData formData) {
        this.formData = formData;
    }

    public Double getLastShowedCost() {
        return lastShowedCost;
    }

    public void setLastShowedCost(Double lastShowedCost) {
        this.lastShowedCost = lastShowedCost;
    }
}
