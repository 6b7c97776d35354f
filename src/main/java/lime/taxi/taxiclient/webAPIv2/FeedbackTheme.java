/*
 * Holds one feedback theme as JSON, a title and a hint string, with unknown fields skipped on
 * reading; both stay null when absent.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackTheme {
    private String title;
    private String hint;

    public FeedbackTheme() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
