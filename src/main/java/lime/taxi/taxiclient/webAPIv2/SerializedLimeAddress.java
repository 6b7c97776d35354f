/*
 * Base of the city, place and building address kinds, each an int index plus a comment. Because
 * idx is primitive, it reads as 0 when the JSON omits it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SerializedLimeAddress extends SerializedAddress {
    private int idx;
    private String comment;

    public SerializedLimeAddress() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
