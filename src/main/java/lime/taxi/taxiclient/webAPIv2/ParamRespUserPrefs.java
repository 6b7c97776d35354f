/*
 * Response wrapping a ReadUserProfile, which is null when the JSON has no userProfile.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespUserPrefs {
    private ReadUserProfile userProfile;

    public ParamRespUserPrefs() {
    }

    public ReadUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(ReadUserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
