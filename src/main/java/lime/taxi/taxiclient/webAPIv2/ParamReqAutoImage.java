/*
 * Request for getAutoImage, whose reply is raw bytes rather than a response object: a
 * ParamReqAuthRec plus an autoid and a pictureType.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqAutoImage {
    private ParamReqAuthRec authrec;
    /**
     * autoid and pictureType are boxed Integers, so either can be left null, unlike the primitive
     * ints of most other requests here.
     */
    private Integer autoid;
    private Integer pictureType;

    public ParamReqAutoImage() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public Integer getAutoid() {
        return autoid;
    }

    public void setAutoid(Integer autoid) {
        this.autoid = autoid;
    }

    public Integer getPictureType() {
        return pictureType;
    }

    public void setPictureType(Integer pictureType) {
        this.pictureType = pictureType;
    }
}
