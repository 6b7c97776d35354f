// Stand-in for the bank's card gateway client (billing): it binds no card and declines every
// registration, unless a test sets approved (tests alone do); then it hands back the gateway's
// 3-D Secure page to open, with the card's masked number and expiry.
package lime.taxi.key.lib.web;

import java.util.HashMap;
import java.util.Map;

public class SbrfCardClient {
    /** Set by tests only: the gateway accepts the card. */
    public static volatile boolean approved = false;

    public RegisterCardSBRFResp register(String path, String morder, String accountNumber, String expiredDate,
                                         String cvc2, String cvPin) {
        RegisterCardSBRFResp resp = new RegisterCardSBRFResp();
        if (!approved) {
            resp.errorCode = 1;
            resp.errorMessage = "Банк отклонил карту";
            return resp;
        }
        Map<String, String> params = new HashMap<>();
        params.put("MD", morder);
        // the gateway binds the card it was given: its masked number and its expiry (MM/YY of yyyyMM)
        params.put("PAN", accountNumber.substring(0, 6) + "******" + accountNumber.substring(accountNumber.length() - 4));
        params.put("EXPIRY", expiredDate.substring(4) + "/" + expiredDate.substring(2, 4));
        resp.regCardInfo = new RegisterCard3dsInfo(path, params);
        return resp;
    }
}
