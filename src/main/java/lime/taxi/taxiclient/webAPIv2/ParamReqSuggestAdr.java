/*
 * Request for getSuggestAdr: a ParamReqAuthRec, a template string, two filter ids and a limit,
 * sent as JSON with unknown fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqSuggestAdr {
    private ParamReqAuthRec authrec;
    private String template;
    /**
     * filterulicaid is a primitive int that is always present, 0 when unset, while filtercityid is
     * a boxed Integer that can be null, so the two filters show an absent value differently.
     */
    private int filterulicaid;
    private Integer filtercityid;
    /**
     * Primitive as well, so an unset limit is sent as 0.
     */
    private int limit;

    public ParamReqSuggestAdr() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getFilterulicaid() {
        return filterulicaid;
    }

    public void setFilterulicaid(int filterulicaid) {
        this.filterulicaid = filterulicaid;
    }

    public Integer getFiltercityid() {
        return filtercityid;
    }

    public void setFiltercityid(Integer filtercityid) {
        this.filtercityid = filtercityid;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
