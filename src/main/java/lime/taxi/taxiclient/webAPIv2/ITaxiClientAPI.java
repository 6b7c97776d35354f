/*
 * Declares the client's server calls: each takes one request object from this package, or none for
 * getDistricts, and returns a typed response, except getAutoImage, which returns raw bytes. Many
 * requests carry a ParamReqAuthRec, either directly or through ParamReqOrderRef, whose refid names
 * the order the call acts on; requestPin and sendRegistrationFcmToken take no ParamReqAuthRec.
 */
package lime.taxi.taxiclient.webAPIv2;

/**
 * The calls of the taxi server's client API (web API v2): each takes one request and gives one reply.
 */
public interface ITaxiClientAPI {
    ParamRespDistricts getDistricts();

    ParamRespConfig getConfig(ParamReqAuthRec authrec);

    /**
     * requestPin carries only phone, configid and secret, while registerPin takes a full
     * ParamReqAuthRec, which has a pincode field.
     */
    ParamRespSucces requestPin(ParamReqRequestPin param);

    ParamRespSucces registerPin(ParamReqAuthRec authrec);

    ParamRespSucces sendRegistrationFcmToken(ParamReqSendRegistrationFcmToken param);

    ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param);

    ParamRespUserPrefs getUserPrefences(ParamReqAuthRec authrec);

    ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param);

    ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param);

    /**
     * getCheckOrder and createOrder take the same ParamReqOrder type, so one composed order object
     * can serve both calls.
     */
    ParamRespCheckOrder getCheckOrder(ParamReqOrder param);

    ParamRespCreateOrder createOrder(ParamReqOrder param);

    ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param);

    ParamRespSucces doConfirm(ParamReqOrderAction param);

    ParamRespSucces doReject(ParamReqOrderAction param);

    ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param);

    ParamRespSucces doConfirmTaxStartWait(ParamReqOrderAction param);

    ParamRespSucces doChangeOrderOptionToAlternate(ParamReqChangeOrderOptionToAlternate param);

    ParamRespSucces changeOrder(ParamReqOrderChange param);

    ParamRespTrackData getTrackData(ParamReqTrackData param);

    ParamRespMapRouting mapRouting(ParamReqMapRouting param);

    ParamRespOrderHistory getOrderHistory(ParamReqAuthRec authrec);

    ParamRespSucces deleteHistoryOrder(ParamReqOrderAction param);

    ParamRespSucces rateAuto(ParamReqRateAuto param);

    ParamRespFeedbackData getFeedbackData(ParamReqFeedbackData param);

    ParamRespSucces sendFeedbackMessage(ParamReqFeedbackMessage param);

    byte[] getAutoImage(ParamReqAutoImage param);

    ParamRespCardBinds getCardBinds(ParamReqAuthRec authrec);

    ParamRespRegisterCard registerCard(ParamReqAuthRec authrec);

    ParamRespSucces deleteBindCard(ParamReqCardBindDelete param);

    ParamRespPayCardBind payBindCard(ParamReqCardBindPay param);

    /**
     * payByCash takes the same ParamReqCardBindPay as payBindCard, so its request type also has
     * the binding and tip fields.
     */
    ParamRespSucces payByCash(ParamReqCardBindPay param);

    ParamRespAddress getSuggestAdr(ParamReqSuggestAdr param);

    ParamRespAddress getSuggestAdrDetail(ParamReqSuggestAdrDetail param);

    ParamRespAddress getNearestAdr(ParamReqNearestAdr param);

    /**
     * The request of getInfoAdr names its ParamReqAuthRec authRec rather than authrec as
     * elsewhere, so it travels under a different JSON key.
     */
    ParamRespAddress getInfoAdr(ParamReqAddressInfoList param);

    ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param);
}
