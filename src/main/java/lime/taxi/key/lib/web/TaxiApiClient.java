/*
 * Implements TaxiApi by sending each call as an HTTP POST with a JSON body to a path named after
 * the call. The request goes to the first server URL that accepts the connection. The constructor
 * builds one RestTemplate over the HTTP client from WebClients, with a Jackson converter and an
 * error handler that share one lenient mapper. Every API method hands post its path segment, its
 * request object and the class the reply is read into. Only sendRequest does no I/O: it just
 * builds a URL. The URL list and the template are set once and used by every call.
 */
package lime.taxi.key.lib.web;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import lime.taxi.taxiclient.webAPIv2.ParamReqAddressInfoList;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqAutoImage;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindDelete;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindPay;
import lime.taxi.taxiclient.webAPIv2.ParamReqChangeOrderOptionToAlternate;
import lime.taxi.taxiclient.webAPIv2.ParamReqFeedbackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqFeedbackMessage;
import lime.taxi.taxiclient.webAPIv2.ParamReqMapRouting;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange;
import lime.taxi.taxiclient.webAPIv2.ParamReqRateAuto;
import lime.taxi.taxiclient.webAPIv2.ParamReqRegisterAsFriend;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;
import lime.taxi.taxiclient.webAPIv2.ParamReqSendRegistrationFcmToken;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdrDetail;
import lime.taxi.taxiclient.webAPIv2.ParamReqTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateClientInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespAddress;
import lime.taxi.taxiclient.webAPIv2.ParamRespCardBinds;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;
import lime.taxi.taxiclient.webAPIv2.ParamRespFeedbackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespMapRouting;
import lime.taxi.taxiclient.webAPIv2.ParamRespNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderHistory;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;

/**
 * The taxi server's client API over HTTPS (see README, "Wire format"): each call is a POST of its
 * request as JSON to {@code <serverURL>/<method>}, answered by its reply as JSON. The server URLs
 * are tried in turn while the connection fails.
 */
public class TaxiApiClient implements TaxiApi {
    /**
     * Base URLs in the order post tries them; the first is also the base of the photo URL in
     * sendRequest. The array is kept as passed, not copied.
     */
    private final String[] serverUrls;
    /**
     * Configured once in the constructor and reused for every request.
     */
    private final RestTemplate restTemplate;

    public TaxiApiClient(String[] serverUrls) {
        this.serverUrls = serverUrls;
        // With FAIL_ON_UNKNOWN_PROPERTIES off, a reply that carries fields its class lacks still
        // maps to that class instead of failing.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MappingJackson2HttpMessageConverter json = new MappingJackson2HttpMessageConverter();
        json.setObjectMapper(mapper);
        // The request factory wraps the client from WebClients.createHttpClient, so every call
        // goes through that client.
        restTemplate = new RestTemplate(false, new HttpComponentsClientHttpRequestFactory(WebClients.createHttpClient()));
        // Registering the converter lets postForObject write request objects as JSON and read
        // reply bodies into the requested class.
        restTemplate.getMessageConverters().add(json);
        // Responses that count as errors go to ProtocolErrorHandler, which is given the same
        // lenient mapper.
        restTemplate.setErrorHandler(new ProtocolErrorHandler(mapper));
    }

    /**
     * Tries serverUrls in order and returns the first reply it gets. Only ResourceAccessException,
     * which RestTemplate raises when the connection or I/O fails, moves on to the next URL. Any
     * other exception leaves at once without trying later servers. Example: with {A, B}, if A
     * refuses the connection and B answers, B's reply is returned; if both fail, B's exception is
     * thrown.
     */
    private <T> T post(String method, Object request, Class<T> replyType) {
        // Holds the latest connection failure, so it can be rethrown once every URL has failed.
        ResourceAccessException failure = null;
        for (String url : serverUrls) {
            try {
                // The endpoint is the base URL, a slash and the method name, e.g.
                // <server>/getConfig.
                return restTemplate.postForObject(url + "/" + method, request, replyType);
            } catch (ResourceAccessException e) {
                failure = e;
            }
        }
        // With an empty serverUrls the loop never runs and failure is still null, so throw null
        // raises a NullPointerException instead.
        throw failure;
    }

    /** The URL of the photo of the car that serves the order with this refid. */
    @Override
    public String sendRequest(String request) {
        // Uses the first server only, with no fallback; an empty serverUrls raises
        // ArrayIndexOutOfBoundsException here.
        return serverUrls[0] + "/autoPhoto/" + request;
    }

    @Override
    public ParamRespDistricts getDistricts() {
        // This call has no request object, so an empty map is posted, which Jackson writes as {}.
        return post("getDistricts", Collections.emptyMap(), ParamRespDistricts.class);
    }

    @Override
    public ParamRespConfig getConfig(ParamReqAuthRec authrec) {
        // Each string passed to post is the path segment on the server and does not depend on the
        // Java method name, so the literal decides which endpoint is called.
        return post("getConfig", authrec, ParamRespConfig.class);
    }

    @Override
    public ParamRespSucces requestPin(ParamReqRequestPin param) {
        return post("requestPin", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces registerPin(ParamReqAuthRec authrec) {
        return post("registerPin", authrec, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces sendRegistrationFcmToken(ParamReqSendRegistrationFcmToken param) {
        return post("sendRegistrationFcmToken", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param) {
        return post("updateClientInfo", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespUserPrefs getUserPrefences(ParamReqAuthRec authrec) {
        return post("getUserPrefences", authrec, ParamRespUserPrefs.class);
    }

    @Override
    public ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param) {
        return post("updateUserPreferences", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param) {
        return post("registerAsFriend", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespCheckOrder getCheckOrder(ParamReqOrder param) {
        return post("getCheckOrder", param, ParamRespCheckOrder.class);
    }

    @Override
    public ParamRespCreateOrder createOrder(ParamReqOrder param) {
        // Posts the same ParamReqOrder type as getCheckOrder, to its own path and reply class.
        return post("createOrder", param, ParamRespCreateOrder.class);
    }

    @Override
    public ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param) {
        return post("getCurrentOrderInfo", param, ParamRespOrderInfo.class);
    }

    @Override
    public ParamRespSucces doConfirm(ParamReqOrderAction param) {
        return post("doConfirm", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces doReject(ParamReqOrderAction param) {
        return post("doReject", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param) {
        return post("doConfirmAutoArrived", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces doConfirmTaxStartWait(ParamReqOrderAction param) {
        return post("doConfirmTaxStartWait", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces doChangeOrderOptionToAlternate(ParamReqChangeOrderOptionToAlternate param) {
        return post("doChangeOrderOptionToAlternate", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces changeOrder(ParamReqOrderChange param) {
        return post("changeOrder", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespTrackData getTrackData(ParamReqTrackData param) {
        return post("getTrackData", param, ParamRespTrackData.class);
    }

    @Override
    public ParamRespMapRouting mapRouting(ParamReqMapRouting param) {
        return post("mapRouting", param, ParamRespMapRouting.class);
    }

    @Override
    public ParamRespOrderHistory getOrderHistory(ParamReqAuthRec authrec) {
        return post("getOrderHistory", authrec, ParamRespOrderHistory.class);
    }

    @Override
    public ParamRespSucces deleteHistoryOrder(ParamReqOrderAction param) {
        return post("deleteHistoryOrder", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespSucces rateAuto(ParamReqRateAuto param) {
        return post("rateAuto", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespFeedbackData getFeedbackData(ParamReqFeedbackData param) {
        return post("getFeedbackData", param, ParamRespFeedbackData.class);
    }

    @Override
    public ParamRespSucces sendFeedbackMessage(ParamReqFeedbackMessage param) {
        return post("sendFeedbackMessage", param, ParamRespSucces.class);
    }

    @Override
    public byte[] getAutoImage(ParamReqAutoImage param) {
        // Unlike the other calls, the reply is asked for as a raw byte[] rather than a reply
        // object.
        return post("getAutoImage", param, byte[].class);
    }

    @Override
    public ParamRespCardBinds getCardBinds(ParamReqAuthRec authrec) {
        return post("getCardBinds", authrec, ParamRespCardBinds.class);
    }

    @Override
    public ParamRespRegisterCard registerCard(ParamReqAuthRec authrec) {
        return post("registerCard", authrec, ParamRespRegisterCard.class);
    }

    @Override
    public ParamRespSucces deleteBindCard(ParamReqCardBindDelete param) {
        return post("deleteBindCard", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespPayCardBind payBindCard(ParamReqCardBindPay param) {
        return post("payBindCard", param, ParamRespPayCardBind.class);
    }

    @Override
    public ParamRespSucces payByCash(ParamReqCardBindPay param) {
        // Takes the same request class as payBindCard but reads a plain success reply.
        return post("payByCash", param, ParamRespSucces.class);
    }

    @Override
    public ParamRespAddress getSuggestAdr(ParamReqSuggestAdr param) {
        // getSuggestAdr, getSuggestAdrDetail, getNearestAdr and getInfoAdr all read
        // ParamRespAddress and differ only in request class and path; getNearestMapAdr has its own
        // reply type.
        return post("getSuggestAdr", param, ParamRespAddress.class);
    }

    @Override
    public ParamRespAddress getSuggestAdrDetail(ParamReqSuggestAdrDetail param) {
        return post("getSuggestAdrDetail", param, ParamRespAddress.class);
    }

    @Override
    public ParamRespAddress getNearestAdr(ParamReqNearestAdr param) {
        return post("getNearestAdr", param, ParamRespAddress.class);
    }

    @Override
    public ParamRespAddress getInfoAdr(ParamReqAddressInfoList param) {
        return post("getInfoAdr", param, ParamRespAddress.class);
    }

    @Override
    public ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param) {
        return post("getNearestMapAdr", param, ParamRespNearestMapAdr.class);
    }
}
