/*
 * Response to an order check. It holds error entries, cost estimates, coordinates and nearby cars,
 * plus flags and a suggested-contract id, name and comment. ParamRespCreateOrder wraps it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCheckOrder {
    /**
     * The only list that starts non-null. When the JSON omits this key, Jackson never calls the
     * setter and callers see an empty list. An explicit JSON null replaces it with null.
     */
    private List<ResponseErrorInfo> responseErrorInfoList = new ArrayList<>();
    /**
     * This list and the next two stay null when their keys are missing, so readers must check for
     * null rather than for empty.
     */
    private List<EstimCostInfo> estimCostList;
    private List<Point> coords;
    private List<AutoInfo> nearestAutos;
    /**
     * The two primitive booleans default to false when their keys are absent, so a missing key
     * cannot be told apart from an explicit false.
     */
    private boolean ispredvar;
    /**
     * Integer, so an absent id stays null rather than 0.
     */
    private Integer predlagdogovorid;
    private String predlagdogovorname;
    private String predlagdogovorcomment;
    private boolean predlagdogovorblock;

    public ParamRespCheckOrder() {
    }

    public List<ResponseErrorInfo> getResponseErrorInfoList() {
        return responseErrorInfoList;
    }

    public void setResponseErrorInfoList(List<ResponseErrorInfo> responseErrorInfoList) {
        this.responseErrorInfoList = responseErrorInfoList;
    }

    public List<EstimCostInfo> getEstimCostList() {
        return estimCostList;
    }

    public void setEstimCostList(List<EstimCostInfo> estimCostList) {
        this.estimCostList = estimCostList;
    }

    public List<Point> getCoords() {
        return coords;
    }

    public void setCoords(List<Point> coords) {
        this.coords = coords;
    }

    public List<AutoInfo> getNearestAutos() {
        return nearestAutos;
    }

    public void setNearestAutos(List<AutoInfo> nearestAutos) {
        this.nearestAutos = nearestAutos;
    }

    /**
     * A boolean getter named with "get", which Jackson accepts. The JSON key follows from the
     * accessor name, so renaming it changes the wire format.
     */
    public boolean getIspredvar() {
        return ispredvar;
    }

    public void setIspredvar(boolean ispredvar) {
        this.ispredvar = ispredvar;
    }

    public Integer getPredlagdogovorid() {
        return predlagdogovorid;
    }

    public void setPredlagdogovorid(Integer predlagdogovorid) {
        this.predlagdogovorid = predlagdogovorid;
    }

    public String getPredlagdogovorname() {
        return predlagdogovorname;
    }

    public void setPredlagdogovorname(String predlagdogovorname) {
        this.predlagdogovorname = predlagdogovorname;
    }

    public String getPredlagdogovorcomment() {
        return predlagdogovorcomment;
    }

    public void setPredlagdogovorcomment(String predlagdogovorcomment) {
        this.predlagdogovorcomment = predlagdogovorcomment;
    }

    public boolean getPredlagdogovorblock() {
        return predlagdogovorblock;
    }

    public void setPredlagdogovorblock(boolean predlagdogovorblock) {
        this.predlagdogovorblock = predlagdogovorblock;
    }
}
