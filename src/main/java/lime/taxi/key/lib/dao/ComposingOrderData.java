package lime.taxi.key.lib.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.ui.main.format.Formatters;
import de.greenrobot.event.EventBus;
import kotlin.Pair;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.payment.PaymentType;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.formdata.FormDataManager;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;

/**
 * The order being composed, under its client-made refid: addresses, tariff option, wishes, form
 * data, comment, pre-order time, payment and the server's last check of it.
 */
public class ComposingOrderData extends AddressMapHelper {

    /** Posted when the data or its check result changed. */
    public static class ComposingOrderChangedEvent {
    }

    private String refid;
    private boolean addressFromCheckFailed;
    private boolean selectFromAddressOnMapFinished;
    private String comment;
    private Date endTime;
    /** Written by the check on the service's executor and read in a loop by the presenter's thread. */
    private volatile EstimCostInfo estimCostInfo;
    private Integer choosedOrderOptionId;
    private volatile ParamRespCheckOrder respCheckOrder;
    private Double lastShowedCost;
    /** When an increase over lastShowedCost was first seen; 0 when there is none. */
    private long lastTimeIncrCost;
    private Integer couponId;
    private boolean withbonus;
    private PaymentType paymentType = new PaymentTypeCash(false, null);
    private CardBindInfo card;
    private Integer toAutoId;
    private boolean suggestedUseBonus;
    private final List<FeatureInfo> featureSavedValues = new ArrayList<>();
    private final Map<String, String> formDataList = new HashMap<>();
    /** Counts check requests, so the reply of an older one is dropped. */
    private int checkSeq;

    public boolean isNeedApplyDiscountAutomatically = true;

    public ComposingOrderData(String refId) {
        this.refid = refId;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefId(String refId) {
        this.refid = refId;
    }

    public void setAddressFromCheckFailed(boolean failed) {
        addressFromCheckFailed = failed;
    }

    public boolean isSelectFromAddressOnMapFinished() {
        return selectFromAddressOnMapFinished;
    }

    public void setSelectFromAddressOnMapFinished(boolean finished) {
        selectFromAddressOnMapFinished = finished;
    }

    /**
     * true when the destination is not set.
     */
    public boolean checkAddressToAndSetCheckFailed() {
        List<Address> list = getAddressList();
        return list.size() < 2 || list.get(1) == Address.nullAddress;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /** A pre-order has a time set. */
    public boolean isPredvar() {
        return endTime != null;
    }

    public EstimCostInfo getEstimCostInfo() {
        return estimCostInfo;
    }

    /**
     * Chooses the tariff option of info and asks the server for a new check.
     */
    public void setEstimCostInfoAndSync(EstimCostInfo info) {
        estimCostInfo = info;
        if (info != null) {
            choosedOrderOptionId = info.getOptionid();
        }
        notifyComposingOrderDataChanged();
        checkOrderParamsAsyncWithoutNullable();
    }

    public Integer getChoosedOrderOptionId() {
        return choosedOrderOptionId;
    }

    public ParamRespCheckOrder getRespCheckOrder() {
        return respCheckOrder;
    }

    /**
     * Takes a check (or create) reply: the estimate of the chosen option (the first one when it is
     * not offered) and the cached option list.
     */
    public void updateRespCheckOrder(ParamRespCheckOrder resp, boolean notify) {
        respCheckOrder = resp;
        List<EstimCostInfo> list = resp.getEstimCostList();
        if (list != null && !list.isEmpty()) {
            EstimCostInfo chosen = list.get(0);
            for (EstimCostInfo info : list) {
                if (choosedOrderOptionId != null && info.getOptionid() == choosedOrderOptionId) {
                    chosen = info;
                }
            }
            estimCostInfo = chosen;
            choosedOrderOptionId = chosen.getOptionid();
            ClientService.getInstance().getSettings().setCacheEstimCostInfoList(list);
        }
        if (notify) {
            notifyComposingOrderDataChanged();
        }
    }

    /**
     * Clears the last check and starts a new one on the service's executor.
     */
    public void checkOrderParamsAsync() {
        respCheckOrder = null;
        estimCostInfo = null;
        notifyComposingOrderDataChanged();
        checkOrderParamsAsyncWithoutNullable();
    }

    /**
     * Starts a new check on the service's executor; the last result stays until the reply.
     */
    public void checkOrderParamsAsyncWithoutNullable() {
        final ClientService service = ClientService.getInstance();
        final int seq;
        synchronized (this) {
            seq = ++checkSeq;
        }
        service.getExecutor().execute(() -> {
            ParamReqOrder param = getParamReqOrder(false);
            param.setAuthrec(service.getSettings().getAuthRec());
            ParamRespCheckOrder res = service.getCheckOrder2(this, param);
            synchronized (this) {
                if (res == null || seq != checkSeq) {
                    return;
                }
                updateRespCheckOrder(res, false);
            }
            notifyComposingOrderDataChanged();
        });
    }

    /**
     * false when the estimate has risen above the cost last shown to the user (the option's cost
     * before any discount, as the option card records it).
     */
    public boolean checkTimeOutIncrCost() {
        if (estimCostInfo == null || lastShowedCost == null || estimCostInfo.getCost() <= lastShowedCost) {
            lastTimeIncrCost = 0;
            return true;
        }
        if (lastTimeIncrCost == 0) {
            lastTimeIncrCost = System.currentTimeMillis();
        }
        return false;
    }

    public void cleanLastTimeIncrCost() {
        lastTimeIncrCost = 0;
    }

    /**
     * The current estimate and its text, or null without an estimate.
     */
    public Pair<Number, String> getLastShowedCostData(Context context, Formatters.Money fmt) {
        EstimCostInfo info = estimCostInfo;
        if (info == null) {
            return null;
        }
        double cost = info.getCost();
        return new Pair<>(cost, context.getString(R.string.cost_exact, fmt.formatLong(cost)));
    }

    public Double getLastShowedCost() {
        return lastShowedCost;
    }

    public void setLastShowedCost(Double cost) {
        lastShowedCost = cost;
    }

    public Integer getCouponId() {
        return couponId;
    }

    /**
     * A coupon changes the price: the last check is cleared and a new one started in a later turn
     * of the main looper, so the payment screen that set it sees no estimate and waits for it.
     */
    public void setCouponId(Integer couponId) {
        synchronized (this) {
            checkSeq++; // a check in flight answers for the old coupon
            this.couponId = couponId;
            respCheckOrder = null;
            estimCostInfo = null;
        }
        notifyComposingOrderDataChanged();
        ClientService.getInstance().runOnUiThread(this::checkOrderParamsAsyncWithoutNullable);
    }

    public boolean getWithbonus() {
        return withbonus;
    }

    public void setWithbonus(boolean withbonus) {
        this.withbonus = withbonus;
    }

    public boolean getWithdogovor() {
        return paymentType instanceof PaymentTypeContract;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
        if (paymentType instanceof PaymentTypeCard && ((PaymentTypeCard) paymentType).getCardBindInfo() != null) {
            card = ((PaymentTypeCard) paymentType).getCardBindInfo();
        }
    }

    public CardBindInfo getCard() {
        return card;
    }

    public void setCard(CardBindInfo card) {
        this.card = card;
    }

    public boolean isSuggestedUseBonus() {
        return suggestedUseBonus;
    }

    public void setSuggestedUseBonus(boolean suggested) {
        suggestedUseBonus = suggested;
    }

    /** The car chosen for a direct order, or null for a search. */
    public Integer getToAutoId() {
        return toAutoId;
    }

    public void setToAutoId(Integer toAutoId) {
        this.toAutoId = toAutoId;
    }

    /** The wishes the user switched, kept across tariff options. */
    public List<FeatureInfo> getFeatureSavedValues() {
        return featureSavedValues;
    }

    /**
     * Sets the saved values into features (matched by idx).
     */
    public void syncFeaturesSavedValues(List<FeatureInfo> features) {
        for (FeatureInfo f : features) {
            for (FeatureInfo saved : featureSavedValues) {
                if (saved.getIdx() == f.getIdx()) {
                    f.setValue(saved.getValue());
                }
            }
        }
    }

    /**
     * The switched-on saved wishes that available (the chosen option's wishes) doesn't offer.
     */
    public List<FeatureInfo> getUnknownFeaturesList(List<FeatureInfo> available) {
        List<FeatureInfo> res = new ArrayList<>();
        for (FeatureInfo saved : featureSavedValues) {
            if (Boolean.TRUE.equals(saved.getValue()) && !contains(available, saved.getIdx())) {
                res.add(saved);
            }
        }
        return res;
    }

    public void removeUnknownFeaturesSaved(List<FeatureInfo> available) {
        featureSavedValues.removeAll(getUnknownFeaturesList(available));
    }

    private static boolean contains(List<FeatureInfo> list, int idx) {
        if (list != null) {
            for (FeatureInfo f : list) {
                if (f.getIdx() == idx) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Values of the option's extra form (cargo, minivan, loaders), by field name. */
    public Map<String, String> getFormDataList() {
        return formDataList;
    }

    public void notifyComposingOrderDataChanged() {
        EventBus.getDefault().post(new ComposingOrderChangedEvent());
    }

    /**
     * The order as the server gets it for a check (isSkip false: form defaults of every option
     * added) or for creation (isSkip true: only the chosen option's form fields, and the cost last
     * shown, so the server can report a changed cost). authrec is set by the caller.
     */
    public ParamReqOrder getParamReqOrder(boolean isSkip) {
        ParamReqOrder param = new ParamReqOrder();
        param.setRefid(refid);
        List<SerializedAddress> addressList = new ArrayList<>();
        for (Address address : getAddressList()) {
            addressList.add(address.toSerialized());
        }
        param.setAddressList(addressList);
        if (choosedOrderOptionId != null) {
            param.setOptionid(choosedOrderOptionId);
        }
        List<Integer> features = new ArrayList<>();
        for (FeatureInfo f : featureSavedValues) {
            if (Boolean.TRUE.equals(f.getValue())) {
                features.add(f.getIdx());
            }
        }
        param.setChoosedFeatures(features);
        param.setComment(comment);
        param.setPredvar(isPredvar());
        param.setEndtime(endTime);
        if (paymentType instanceof PaymentTypeCard) {
            CardBindInfo cardInfo = ((PaymentTypeCard) paymentType).getCardBindInfo();
            if (cardInfo == null) {
                cardInfo = card;
            }
            param.setWithcardpayment(true);
            param.setBindingid(cardInfo == null ? null : cardInfo.getBindingId());
        }
        param.setWithdogovor(getWithdogovor());
        param.setWithbonus(withbonus);
        param.setCouponid(couponId);
        param.setToAutoId(toAutoId);
        param.setFormData(FormDataManager.INSTANCE.createRequest(formDataList, isSkip));
        if (isSkip) {
            param.setLastShowedCost(lastShowedCost);
        }
        return param;
    }

    /**
     * The order info of this order in the given state, for when the server sent none.
     */
    public ParamRespOrderInfo asParamRespOrderInfo(int state) {
        ParamRespOrderInfo info = new ParamRespOrderInfo();
        info.setRefId(refid);
        info.setState(state);
        info.setTimestamp(-1);
        info.setCreatetime(new Date());
        info.setEndtime(endTime);
        info.setPredvar(isPredvar());
        List<ShortAddressInfo> list = new ArrayList<>();
        for (Address address : getAddressList()) {
            ShortAddressInfo sa = new ShortAddressInfo();
            sa.setAddress(address.getDisplayAddress().getFirstLine());
            sa.setCoord(address.toPoint());
            sa.setSerAddress(address.toSerialized());
            list.add(sa);
        }
        info.setAddressList(list);
        info.setEstimCostInfo(estimCostInfo);
        ParamReqOrder req = getParamReqOrder(true);
        info.setChoosedFeatures(req.getChoosedFeatures());
        info.setComment(comment);
        info.setFormData(req.getFormData());
        info.setWithcardpayment(req.isWithcardpayment());
        info.setBindingid(req.getBindingid());
        info.setCouponid(couponId);
        info.setIsbonustrip(withbonus);
        return info;
    }
}
