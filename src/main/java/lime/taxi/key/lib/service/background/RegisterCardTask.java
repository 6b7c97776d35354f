package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

/**
 * Without card data: asks the taxi server to start a card registration (response). With card
 * data: sends the card to the bank gateway named in that registration; request holds the
 * gateway's reply (null on an error).
 */
public class RegisterCardTask implements Runnable {
    public ParamRespRegisterCard response;
    public RegisterCardSBRFResp request;
    private final String cardNumber;
    private final String month;
    private final String year;
    private final String cvv;

    public RegisterCardTask() {
        this(null, null, null, null, null);
    }

    public RegisterCardTask(ParamRespRegisterCard registerCardResponse, String cardNumber, String month, String year, String cvv) {
        this.response = registerCardResponse;
        this.cardNumber = cardNumber;
        this.month = month;
        this.year = year;
        this.cvv = cvv;
    }

    @Override
    public void run() {
        if (cardNumber == null) {
            response = ClientService.getInstance().registerCard2();
        } else {
            request = ClientService.getInstance().registerCardSbrf(response, cardNumber, year + month, cvv, "");
        }
    }
}
