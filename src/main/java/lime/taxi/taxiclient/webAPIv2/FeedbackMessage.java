/*
 * Holds one message of an order's feedback exchange as JSON, with unknown fields skipped: its
 * text, a long ts and a dispatcher flag.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackMessage {
    private String message;
    private long ts;
    /**
     * Reads as false when the JSON omits it, just as ts reads as 0.
     */
    private boolean dispatcher;

    public FeedbackMessage() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(boolean dispatcher) {
        this.dispatcher = dispatcher;
    }
}
