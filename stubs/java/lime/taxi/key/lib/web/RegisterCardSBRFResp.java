// Stand-in for the bank's card gateway client (billing): its reply to a card registration.
package lime.taxi.key.lib.web;

public class RegisterCardSBRFResp {
    /** 0: accepted; else declined, with errorMessage. */
    public int errorCode;
    public String errorMessage;
    /** The 3-D Secure page to open when accepted. */
    public RegisterCard3dsInfo regCardInfo;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public String getMessage() {
        return errorMessage;
    }
}
