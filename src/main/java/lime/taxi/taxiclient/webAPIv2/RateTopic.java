/*
 * A topic as an index and a name, bound by Jackson. It lives in RateLevel's topic list.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RateTopic {
    private int idx;
    private String name;

    public RateTopic() {
    }

    /**
     * Fills both fields. Jackson instead uses the no-argument constructor and the setters.
     */
    public RateTopic(int idx, String name) {
        this.idx = idx;
        this.name = name;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
