/*
 * Response carrying one secret key string. It stays null when absent, and unknown keys are
 * ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespRegistrationSecretKey {
    private String secretKey;

    public ParamRespRegistrationSecretKey() {
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
