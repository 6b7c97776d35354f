/*
 * Settings payload that gathers nested objects (district, bonus, card payment, client, rating),
 * several lists, and scalar options and flags. Jackson fills it by accessor names and skips
 * unknown keys. Nested objects and lists are null when absent. Primitive ints default to 0 and
 * booleans to false, so absence and an explicit zero or false look the same. For example, a
 * payload without pinCodeLength yields getPinCodeLength() == 0.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespConfig {
    private DistrictInfo districtInfo;
    private List<CouponInfo> couponList;
    /**
     * Null when the payload has no such object, whatever bonusEnabled says. The two fields are
     * read independently.
     */
    private BonusInfoRef bonusInfoRef;
    private PayByCardInfo payByCardInfo;
    private List<UrlAddInfo> urlAddInfoList;
    private List<FeedbackTheme> feedbackThemeList;
    private ClientInfo clientInfo;
    /**
     * RateConfig.getRateLevel searches this object's level list for an exact rating match. It
     * returns null when the list is null or when no level matches.
     */
    private RateConfig rateConfig;
    private List<String> countryISOList;
    /**
     * Integer, so a missing default city stays null instead of becoming 0.
     */
    private Integer defaultcityid;
    /**
     * The accessor pair is spelled getFCMSenderId/setFCMSenderId. Jackson takes the property name
     * from these accessors, not from the private field, so renaming either one changes the JSON
     * key this value is read from.
     */
    private String fcmSenderId;
    /**
     * Primitive int, so 0 when the key is absent. Check for 0 before using it as a length.
     */
    private int pinCodeLength;
    private String taxiphone;
    /**
     * The underscore is part of the property name that the accessors expose. Renaming to camel
     * case would stop older payloads binding.
     */
    private String url_abouttarrifs;
    private String userAgreementUrl;
    /**
     * Primitive int that defaults to 0 when missing, so it compares as lower than any positive
     * version number.
     */
    private int userAgreementVer;
    /**
     * The boolean flags from here on have "is" getters, so the JSON keys drop the prefix, for
     * example isBonusEnabled binds to bonusEnabled.
     */
    private boolean bonusEnabled;
    private boolean couponEnabled;
    private boolean chooseAutoEnabled;
    private boolean chooseCouponAutomatically;
    private boolean directDriverCall;
    private boolean needRequestCommentToAddress;
    /**
     * The accessor spelling "Registeration" is part of the key, so correcting it in the accessor
     * names would change the expected JSON key.
     */
    private boolean needRequestRegisterationFCMSecretKey;
    private boolean requiredBonusPay;

    public ParamRespConfig() {
    }

    public DistrictInfo getDistrictInfo() {
        return districtInfo;
    }

    public void setDistrictInfo(DistrictInfo districtInfo) {
        this.districtInfo = districtInfo;
    }

    public List<CouponInfo> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<CouponInfo> couponList) {
        this.couponList = couponList;
    }

    public BonusInfoRef getBonusInfoRef() {
        return bonusInfoRef;
    }

    public void setBonusInfoRef(BonusInfoRef bonusInfoRef) {
        this.bonusInfoRef = bonusInfoRef;
    }

    public PayByCardInfo getPayByCardInfo() {
        return payByCardInfo;
    }

    public void setPayByCardInfo(PayByCardInfo payByCardInfo) {
        this.payByCardInfo = payByCardInfo;
    }

    public List<UrlAddInfo> getUrlAddInfoList() {
        return urlAddInfoList;
    }

    public void setUrlAddInfoList(List<UrlAddInfo> urlAddInfoList) {
        this.urlAddInfoList = urlAddInfoList;
    }

    public List<FeedbackTheme> getFeedbackThemeList() {
        return feedbackThemeList;
    }

    public void setFeedbackThemeList(List<FeedbackTheme> feedbackThemeList) {
        this.feedbackThemeList = feedbackThemeList;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public RateConfig getRateConfig() {
        return rateConfig;
    }

    public void setRateConfig(RateConfig rateConfig) {
        this.rateConfig = rateConfig;
    }

    public List<String> getCountryISOList() {
        return countryISOList;
    }

    public void setCountryISOList(List<String> countryISOList) {
        this.countryISOList = countryISOList;
    }

    public Integer getDefaultcityid() {
        return defaultcityid;
    }

    public void setDefaultcityid(Integer defaultcityid) {
        this.defaultcityid = defaultcityid;
    }

    public String getFCMSenderId() {
        return fcmSenderId;
    }

    public void setFCMSenderId(String fcmSenderId) {
        this.fcmSenderId = fcmSenderId;
    }

    public int getPinCodeLength() {
        return pinCodeLength;
    }

    public void setPinCodeLength(int pinCodeLength) {
        this.pinCodeLength = pinCodeLength;
    }

    public String getTaxiphone() {
        return taxiphone;
    }

    public void setTaxiphone(String taxiphone) {
        this.taxiphone = taxiphone;
    }

    public String getUrl_abouttarrifs() {
        return url_abouttarrifs;
    }

    public void setUrl_abouttarrifs(String url_abouttarrifs) {
        this.url_abouttarrifs = url_abouttarrifs;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public int getUserAgreementVer() {
        return userAgreementVer;
    }

    public void setUserAgreementVer(int userAgreementVer) {
        this.userAgreementVer = userAgreementVer;
    }

    public boolean isBonusEnabled() {
        return bonusEnabled;
    }

    public void setBonusEnabled(boolean bonusEnabled) {
        this.bonusEnabled = bonusEnabled;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public void setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled;
    }

    public boolean isChooseAutoEnabled() {
        return chooseAutoEnabled;
    }

    public void setChooseAutoEnabled(boolean chooseAutoEnabled) {
        this.chooseAutoEnabled = chooseAutoEnabled;
    }

    public boolean isChooseCouponAutomatically() {
        return chooseCouponAutomatically;
    }

    public void setChooseCouponAutomatically(boolean chooseCouponAutomatically) {
        this.chooseCouponAutomatically = chooseCouponAutomatically;
    }

    public boolean isDirectDriverCall() {
        return directDriverCall;
    }

    public void setDirectDriverCall(boolean directDriverCall) {
        this.directDriverCall = directDriverCall;
    }

    public boolean isNeedRequestCommentToAddress() {
        return needRequestCommentToAddress;
    }

    public void setNeedRequestCommentToAddress(boolean needRequestCommentToAddress) {
        this.needRequestCommentToAddress = needRequestCommentToAddress;
    }

    public boolean isNeedRequestRegisterationFCMSecretKey() {
        return needRequestRegisterationFCMSecretKey;
    }

    public void setNeedRequestRegisterationFCMSecretKey(boolean needRequestRegisterationFCMSecretKey) {
        this.needRequestRegisterationFCMSecretKey = needRequestRegisterationFCMSecretKey;
    }

    public boolean isRequiredBonusPay() {
        return requiredBonusPay;
    }

    public void setRequiredBonusPay(boolean requiredBonusPay) {
        this.requiredBonusPay = requiredBonusPay;
    }
}
