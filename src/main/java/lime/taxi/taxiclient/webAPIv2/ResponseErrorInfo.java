/*
 * Holds an error the server reports as three strings bound from JSON by Jackson. Unknown JSON
 * properties are skipped rather than failing the parse.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseErrorInfo {
    private String code;
    private String title;
    private String message;

    /**
     * Jackson creates the object through this no-argument constructor and then fills it through
     * the setters.
     */
    public ResponseErrorInfo() {
    }

    public ResponseErrorInfo(String code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
