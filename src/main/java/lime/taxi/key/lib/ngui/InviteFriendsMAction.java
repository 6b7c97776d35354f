package lime.taxi.key.lib.ngui;

import lime.taxi.key.lib.service.ClientService;

/**
 * Reports to analytics that the user agreement was accepted, as frmRegisterPhone does when it
 * stores the agreed version.
 */
public final class InviteFriendsMAction {
    private InviteFriendsMAction() {
    }

    public static void update() {
        ClientService.getInstance().getAnalytics().onUserAgreementAccept();
    }
}
