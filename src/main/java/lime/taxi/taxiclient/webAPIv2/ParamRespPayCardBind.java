/*
 * Card-binding outcome kept in two public fields that Jackson binds directly, with no accessors.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespPayCardBind {
    /**
     * An int, not a boolean, and 0 when the key is absent.
     */
    public int success;
    public String errorMessage;

    public ParamRespPayCardBind() {
    }
}
