/*
 * One rating level, with a feedback flag, caption, hint and topic list. RateConfig.getRateLevel
 * matches levels on their rating value. Unknown JSON keys are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * What the trip summary asks for one rating (1..5).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RateLevel {
    /**
     * RateConfig.getRateLevel compares this with == and returns the first level that matches. If
     * two levels share a rating, the later one is never found. A missing key gives 0.
     */
    private int rating;
    private boolean feedbackAllowed;
    private String caption;
    private String hint;
    /**
     * Null when absent, so readers must check for null before iterating.
     */
    private List<RateTopic> topics;

    public RateLevel() {
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isFeedbackAllowed() {
        return feedbackAllowed;
    }

    public void setFeedbackAllowed(boolean feedbackAllowed) {
        this.feedbackAllowed = feedbackAllowed;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<RateTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<RateTopic> topics) {
        this.topics = topics;
    }
}
