/*
 * Request for rateAuto: the inherited authrec and refid plus an int rating and a list of Integer
 * topics.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRateAuto extends ParamReqOrderRef {
    private int rating;
    /**
     * Stays null unless set, while rating defaults to 0.
     */
    private List<Integer> topics;

    public ParamReqRateAuto() {
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<Integer> getTopics() {
        return topics;
    }

    public void setTopics(List<Integer> topics) {
        this.topics = topics;
    }
}
