package app.model;

import org.json.JSONObject;

/**
 * A bus route direction from the stop/route search, or from the recent searches.
 * hasSameDestination marks a route number that the search returned more than once.
 */
public class RouteChoice {

    public String routeNumber;
    public String routeName;
    public String origin;
    public String destination;
    public String mxdId;
    public boolean hasSameDestination;

    public String operatorName = "";
    public String overalldescsection = "";
    public String productNumber = "";
    public String description = "";

    public RouteChoice(String routeNumber, String origin, String destination, String mxdId, boolean hasSameDestination) {
        this.routeNumber = routeNumber;
        this.routeName = routeNumber;
        this.productNumber = routeNumber;
        this.origin = origin;
        this.destination = destination;
        this.mxdId = mxdId;
        this.hasSameDestination = hasSameDestination;
    }

    /** A BUS_ROUTE entry of the stops/routes search: label and payload. */
    public RouteChoice(JSONObject searchResult) {
        JSONObject payload = searchResult.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        routeNumber = payload.optString("service");
        routeName = searchResult.optString("label", routeNumber);
        productNumber = routeNumber;
        origin = payload.optString("origin");
        destination = payload.optString("destination");
        mxdId = payload.optString("mxd_route_id");
        operatorName = payload.optString("operator_name");
        overalldescsection = payload.optString("overall_desc_section");
        description = payload.optString("description");
    }
}
