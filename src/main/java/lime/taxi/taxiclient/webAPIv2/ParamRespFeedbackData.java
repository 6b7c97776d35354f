/*
 * Response with a list of FeedbackMessage entries. The list is null when the JSON omits messages,
 * and unknown keys are skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespFeedbackData {
    private List<FeedbackMessage> messages;

    public ParamRespFeedbackData() {
    }

    public List<FeedbackMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<FeedbackMessage> messages) {
        this.messages = messages;
    }
}
