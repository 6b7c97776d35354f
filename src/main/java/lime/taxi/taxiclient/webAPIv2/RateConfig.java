package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The rating levels of the config.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RateConfig {
    private List<RateLevel> rateLevels;

    public RateConfig() {
    }

    public List<RateLevel> getRateLevels() {
        return rateLevels;
    }

    public void setRateLevels(List<RateLevel> rateLevels) {
        this.rateLevels = rateLevels;
    }

    /** The level for this rating, or null when there is none. */
    public RateLevel getRateLevel(int rating) {
        if (rateLevels != null) {
            for (RateLevel level : rateLevels) {
                if (level.getRating() == rating) {
                    return level;
                }
            }
        }
        return null;
    }
}
