/*
 * Registration state that holds a user session and a pin set from outside. selectDistrict builds a
 * session for the chosen district from the stored phone and profile, then clears the stored user
 * info. onRegisterPin saves the phone and pin as user info and restarts loading, but only when the
 * session reports state 8.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.background.UserSession;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

public class RegistrationState extends ApplicationState {
    UserSession session;
    private String pin;

    public RegistrationState(ApplicationManager machine) {
        super(machine);
    }

    /**
     * Lazily creates an empty session, so callers, including clearSession, never get null.
     */
    public UserSession getSession(){
        if (session == null) {
            session = new UserSession("", "",null, new ReadUserProfile());
        }
        return session;
    }

    public String getPin() {
        return pin;
    }

    public void clearSession(){
        pin = null;
        getSession().reset();
    }

    public void setPin(String pin) {
        this.pin=pin;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        getService().getAnalytics().onRegistrationBegin();
    }

    public void selectDistrict(DistrictInfo idx) {
            ParamRespConfig config = getService().getSettings().getCurrentConfig();
            ParamRespConfig nullConfig = Settings.NullConfig;

            // A stored config for another district is replaced by the null config. The null check
            // compares by reference against Settings.NullConfig.
            if ((config != nullConfig) && (config.getDistrictInfo().getIdx()!= idx.getIdx())) {
                getService().getSettings().setAndSaveCurrentConfig(nullConfig);
            }

            UserInfo info =  getService().getSettings().getUserInfo() ;

            session = new UserSession(info.getPhone(),"", idx, info.getUserProfile());
            this.applyState();

            // Stored user info is reset only after the session has copied the phone and profile
            // from it.
            getService().getSettings().setAndSaveUserInfo(Settings.NullUserInfo);
    }

    @Override
    public void onRegisterPin(String phone, String pin) {
        // 8: session is ready for the SMS code
        if (getSession().getState() != 8) {
            return;
        }
        getService().getAnalytics().onRegistrationSuccess();
        UserInfo info = new UserInfo(phone, pin, null, 1, session.getProfile());
        getService().getSettings().setAndSaveUserInfo(info);
        machine.restartLoading();
    }
}
