package lime.taxi.key.lib.ngui;

import lime.taxi.key.lib.web.RegisterCardSBRFResp;

/**
 * Turns the bank's answer to a card registration (null when the call failed) into what
 * frmCardSetupAdd shows.
 */
public class frmCardSetupAddPresenter {

    public static class ResultRegisterCard {
        public final boolean success;
        public final String message;
        public final RegisterCardSBRFResp response;

        public ResultRegisterCard(boolean success, String message, RegisterCardSBRFResp response) {
            this.success = success;
            this.message = message;
            this.response = response;
        }
    }

    public ResultRegisterCard register(RegisterCardSBRFResp response) {
        if (response == null) {
            return new ResultRegisterCard(false, null, null);
        }
        return new ResultRegisterCard(response.isSuccess(), response.getMessage(), response);
    }
}
