package lime.taxi.key.lib.service.background;

import de.greenrobot.event.EventBus;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

/**
 * The registration session: phone, PIN request, PIN check, user info. Each change of state is
 * posted as StateChangedEvent, each failure as ErrorEvent; server calls run on their own thread.
 * States: 2 phone entry, 3 phone sent, 4 waiting for the SMS code, 5 code sent, 6 code resent,
 * 7 user info entry, 8 done.
 */
public class UserSession {

    public static class ErrorEvent {
        public final String message;

        public ErrorEvent(String message) {
            this.message = message;
        }
    }

    public static class StateChangedEvent {
    }

    private String phone;
    private String password;
    private final DistrictInfo district;
    private ReadUserProfile profile;
    private volatile int state = 2;
    private long startTime = 0;

    public UserSession(String phone, String password, DistrictInfo district, ReadUserProfile profile) {
        this.phone = phone;
        this.password = password;
        this.district = district;
        this.profile = profile;
    }

    private void setState(int state) {
        this.state = state;
        EventBus.getDefault().post(new StateChangedEvent());
    }

    private void fail(int state, ParamRespSucces res) {
        setState(state);
        EventBus.getDefault().post(new ErrorEvent(res != null ? res.getMsg() : null));
    }

    public void submitPhone(String phone) {
        this.phone = phone;
        setState(3);
        new Thread(() -> requestPin(2)).start();
    }

    public void resendPinCode() {
        setState(6);
        new Thread(() -> requestPin(4)).start();
    }

    private void requestPin(int stateOnError) {
        ParamRespSucces res = ClientService.getInstance().requestPin2(phone, null);
        if (state != (stateOnError == 2 ? 3 : 6)) {
            return;
        }
        if (res != null && res.isSuccess()) {
            startTime = System.currentTimeMillis();
            setState(4);
        } else {
            fail(stateOnError, res);
        }
    }

    public void submitPinCode(String pin) {
        setState(5);
        new Thread(() -> {
            ParamRespSucces res = ClientService.getInstance().register(phone, pin);
            if (state != 5) {
                return;
            }
            if (res != null && res.isSuccess()) {
                password = pin;
                setState(7);
            } else {
                fail(4, res);
            }
        }).start();
    }

    /**
     * The user info is saved: the session is done and hands phone and PIN to the app states.
     */
    public void complete() {
        setState(8);
        ClientService.getInstance().getOrderController().applyOrderUpdate(phone, password);
    }

    /**
     * One step back, from the code to the phone or from the user info to the code. False when
     * there is no earlier step.
     */
    public boolean goBack() {
        if (state == 4 || state == 5 || state == 6) {
            setState(2);
            return true;
        }
        if (state == 7) {
            setState(4);
            return true;
        }
        return false;
    }

    public void reset() {
        password = "";
        startTime = 0;
        setState(2);
    }

    public int getState() {
        return state;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public DistrictInfo getDistrict() {
        return district;
    }

    public ReadUserProfile getProfile() {
        return profile;
    }

    public ReadUserProfile getUserProfile() {
        return profile;
    }

    public void setUserProfile(ReadUserProfile profile) {
        this.profile = profile;
    }
}
