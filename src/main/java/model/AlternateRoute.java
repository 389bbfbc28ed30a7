package model;

import com.teldera.buslondon.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Another way to make a planned journey, listed after the bus journeys: an UNDERGROUND ticket of
 * the journey planner ({mode, exact_cost in pence}), type 2, which opens the tube app; or a
 * {"uber":[...]} wrapper, type 1.
 */
public class AlternateRoute {

    public static final int TYPE_TAXI = 1;
    public static final int TYPE_UNDERGROUND = 2;

    public int imageRes = R.drawable.menu_route_planner;
    public String title;
    public String subtitle = "";
    public String price = "";
    public String time = "";
    public int type;

    public AlternateRoute(JSONObject ticket) {
        if (ticket.has("uber")) {
            type = TYPE_TAXI;
            title = "Uber";
        } else {
            type = TYPE_UNDERGROUND;
            title = ticket.optString("mode");
            String pence = ticket.optString("exact_cost");
            try {
                price = "\u00A3" + new DecimalFormat("0.00").format(Double.parseDouble(pence) / 100);
            } catch (NumberFormatException e) {
                price = "";
            }
        }
    }
}
