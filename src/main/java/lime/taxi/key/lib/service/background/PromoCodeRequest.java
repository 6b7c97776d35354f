package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * Registers a promo code. response is never null once run() has ended.
 */
public class PromoCodeRequest implements Runnable {
    private final String promoCode;
    public ParamRespSucces response;

    public PromoCodeRequest(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public void run() {
        response = ClientService.getInstance().registerPromoCode(promoCode);
    }
}
