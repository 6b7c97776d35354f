/*
 * Checks that a ComposingOrderData, filled as the composer fills it, becomes the ParamReqOrder
 * that the server gets, and that the request serialises with Jackson. The order gets two custom
 * addresses, a check response with two cost estimates, a chosen option, features, a comment,
 * bonus, a coupon and card payment. It is then switched to contract payment.
 * getParamReqOrder(true) is used for the order itself and getParamReqOrder(false) for the check.
 */
package lime.taxi.key.lib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;

@RunWith(AppTestRunner.class)
public class ComposingOrderDataTest {

    @Before
    public void setUp() {
        // ClientApplication starts the service; only a bare application needs this
        if (ClientService.getInstance().getSettings() == null) {
            ClientService.getInstance().initialize(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Builds a feature entry as the order keeps it: its index and whether the user turned it on.
     */
    private static FeatureInfo feature(int idx, boolean value) {
        FeatureInfo f = new FeatureInfo();
        f.setIdx(idx);
        f.setValue(value);
        return f;
    }

    @Test
    public void composedOrderBecomesTheRequestTheServerGets() throws Exception {
        ComposingOrderData order = new ComposingOrderData("ref-1");
        order.setAddressByIdent(new CustomAddress(55.75, 37.61, "Home", 10), order.getNthIdent(1));
        order.setAddressByIdent(new CustomAddress(55.70, 37.50, "Work", 10), order.getNthIdent(2));
        EstimCostInfo economy = new EstimCostInfo();
        economy.setOptionid(2);
        economy.setCost(300);
        EstimCostInfo comfort = new EstimCostInfo();
        comfort.setOptionid(3);
        comfort.setCost(350);
        ParamRespCheckOrder check = new ParamRespCheckOrder();
        check.setEstimCostList(new ArrayList<>(java.util.Arrays.asList(economy, comfort)));
        check.setResponseErrorInfoList(new ArrayList<>());
        // The check response fills the order's option choice. Economy (option 2) is both first in
        // the list and cheaper, so the assertion below does not show which rule picks it.
        order.updateRespCheckOrder(check, false);
        assertEquals(2, (int) order.getChoosedOrderOptionId());

        // Choosing comfort replaces that choice, so the request carries option 3.
        order.setEstimCostInfoAndSync(comfort);
        order.getFeatureSavedValues().add(feature(5, true));
        order.getFeatureSavedValues().add(feature(6, false));
        order.setComment("gate 2");
        order.setWithbonus(true);
        order.setCouponId(11);
        CardBindInfo card = new CardBindInfo();
        card.setBindingId("b1");
        order.setPaymentType(new PaymentTypeCard(true, 11, card));
        order.setLastShowedCost(350.0);

        ParamReqOrder req = order.getParamReqOrder(true);
        assertEquals("ref-1", req.getRefid());
        assertEquals(2, req.getAddressList().size());
        assertEquals("custom", req.getAddressList().get(0).getType());
        assertEquals(3, req.getOptionid());
        // Only features saved with value true are sent: 5 goes in, 6 does not.
        assertEquals(Collections.singletonList(5), req.getChoosedFeatures());
        assertEquals("gate 2", req.getComment());
        assertFalse(req.getPredvar());
        // Card payment sets withcardpayment and passes the card's binding id; withdogovor stays
        // false until contract payment is set below.
        assertTrue(req.isWithcardpayment());
        assertEquals("b1", req.getBindingid());
        assertFalse(req.isWithdogovor());
        assertTrue(req.isWithbonus());
        assertEquals(11, (int) req.getCouponid());
        assertEquals(350.0, req.getLastShowedCost(), 0);
        // The check is on the serialised field name, not only the getter, since "refid" is the key
        // the JSON body carries.
        String json = new ObjectMapper().writeValueAsString(req);
        assertTrue(json, json.contains("\"refid\":\"ref-1\""));

        order.setPaymentType(new PaymentTypeContract());
        ParamReqOrder check2 = order.getParamReqOrder(false);
        assertTrue(check2.isWithdogovor());
        assertFalse(check2.isWithcardpayment());
        // With false the last shown cost is left out (null), while true above carried 350.
        assertNull(check2.getLastShowedCost());
    }
}
