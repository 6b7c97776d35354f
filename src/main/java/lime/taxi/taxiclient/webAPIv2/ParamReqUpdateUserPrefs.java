/*
 * Request body with an auth record and a free-form map of preference entries. Jackson binds it
 * through the accessors and skips unknown keys.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqUpdateUserPrefs {
    private ParamReqAuthRec authrec;
    /**
     * Starts as an empty HashMap, so callers can put entries straight away without calling the
     * setter first. A setter call with null removes that guarantee.
     */
    private Map<String, Object> userPreferencesMap = new HashMap<>();

    public ParamReqUpdateUserPrefs() {
    }

    public ParamReqUpdateUserPrefs(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    /**
     * Returns the live map and not a copy, so entries put into it go out with this request.
     */
    public Map<String, Object> getUserPreferencesMap() {
        return userPreferencesMap;
    }

    public void setUserPreferencesMap(Map<String, Object> userPreferencesMap) {
        this.userPreferencesMap = userPreferencesMap;
    }
}
