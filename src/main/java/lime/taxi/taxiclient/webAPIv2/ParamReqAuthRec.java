/*
 * Identifies the client on each authenticated call: phone, pincode, configid and device, OS and
 * app details, sent as JSON with unknown fields skipped. The no-argument constructor and setters
 * serve Jackson, and the all-field constructor lets a caller build a complete record in one step;
 * no field is checked here.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqAuthRec {
    private String phone;
    private String pincode;
    /**
     * Primitive int, so an absent configid reads as 0; ParamReqRequestPin and
     * ParamReqSendRegistrationFcmToken carry an int configid as well.
     */
    private int configid;
    private String deviceid;
    private String deviceModel;
    private String osVersion;
    private String appVersion;

    public ParamReqAuthRec() {
    }

    /**
     * Six of the seven parameters are Strings, so the compiler cannot catch two swapped arguments;
     * keep the order phone, pincode, configid, deviceid, deviceModel, osVersion, appVersion.
     */
    public ParamReqAuthRec(String phone, String pincode, int configid, String deviceid, String deviceModel, String osVersion, String appVersion) {
        this.phone = phone;
        this.pincode = pincode;
        this.configid = configid;
        this.deviceid = deviceid;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public int getConfigid() {
        return configid;
    }

    public void setConfigid(int configid) {
        this.configid = configid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
