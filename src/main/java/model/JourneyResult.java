package model;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One planned journey from the journey planner's journey_list: {duration (ms), leg_list}.
 * routeData keeps the JSON it was read from, and its exact_cost, so the journey can travel in
 * fragment arguments.
 */
public class JourneyResult {

    public JSONObject routeData;
    public ArrayList<JourneyLeg> legs = new ArrayList<>();
    /** Whole minutes. */
    public String duration;
    /** The bus fare in pence, once setExactCost gave it. */
    public String tickets;
    /** The fare as shown, e.g. "£1.75". */
    public String summary = "";

    /** Unreadable JSON gives a journey without legs. */
    public JourneyResult(String journeyJson) {
        try {
            routeData = new JSONObject(journeyJson);
        } catch (JSONException e) {
            routeData = new JSONObject();
        }
        JSONArray legList = routeData.optJSONArray("leg_list");
        if (legList != null) {
            for (int i = 0; i < legList.length(); i++) {
                JSONObject leg = legList.optJSONObject(i);
                if (leg != null) {
                    legs.add(new JourneyLeg(leg));
                }
            }
        }
        duration = String.valueOf(routeData.optLong("duration") / 60000L);
        if (routeData.has("exact_cost")) {
            setExactCost(routeData.optString("exact_cost"));
        }
    }

    /** The fare in pence, as the server's BUS ticket gives it ("175"); kept in routeData too. */
    public void setExactCost(String pence) {
        tickets = pence;
        try {
            routeData.put("exact_cost", pence);
            summary = "\u00A3" + new DecimalFormat("0.00").format(Double.parseDouble(pence) / 100);
        } catch (NumberFormatException | JSONException e) {
            summary = "";
        }
    }
}
