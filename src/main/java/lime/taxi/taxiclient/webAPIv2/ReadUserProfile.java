/*
 * User profile as read from the server: name, email and an email-confirmation flag. Unknown keys
 * are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadUserProfile {
    private String userName;
    private String email;
    /**
     * Primitive boolean, so it reads false when the key is absent.
     */
    private boolean needEmailConfirm;

    public ReadUserProfile() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNeedEmailConfirm() {
        return needEmailConfirm;
    }

    public void setNeedEmailConfirm(boolean needEmailConfirm) {
        this.needEmailConfirm = needEmailConfirm;
    }
}
