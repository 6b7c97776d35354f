/*
 * Success flag with a message, Serializable and Jackson-bound. ParamRespRegisterCard nests it as
 * its result.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespSucces implements Serializable {
    private boolean success;
    private String msg;

    public ParamRespSucces() {
    }

    /**
     * Builds a filled instance in one call. The no-argument constructor leaves success false and
     * msg null.
     */
    public ParamRespSucces(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
