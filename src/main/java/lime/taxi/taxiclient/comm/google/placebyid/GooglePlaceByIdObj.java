package lime.taxi.taxiclient.comm.google.placebyid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A reply of the Google place details API (place/details/json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GooglePlaceByIdObj {
    private Result result;

    public GooglePlaceByIdObj() {
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
