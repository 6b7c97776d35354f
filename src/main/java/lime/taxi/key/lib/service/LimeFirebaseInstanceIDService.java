/*
 * Reacts to a refreshed Firebase instance token: if the app is still registering, the registration
 * session and pin are cleared, and client info is then sent asynchronously in every case.
 */
package lime.taxi.key.lib.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

import lime.taxi.key.lib.service.appstates.RegistrationState;

public class LimeFirebaseInstanceIDService  extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        ClientService service = ClientService.getInstance();
        if (service.getOrderController().getCurrentState() instanceof  RegistrationState) {
            //сброс сессии для отправки новых данных по регистрации
            service.getOrderController().registrationState.clearSession();
        }
        service.sendClientInfoAsync();
    }


}
