/*
 * Reads the subscription screen layout from the remote config string subscription_screen_format, a
 * JSON object whose left, center and right entries each describe one tier. isValidConfig and
 * getChoice fetch and parse that string again on every call, and RemoteChoice wraps one entry with
 * accessors that fall back to defaults.
 */
package app.subscription;

import android.util.Log;

import config.RemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionConfig {

    public static boolean isValidConfig() {
        String config = getConfigJson();
        String tag = "k";
        // Valid only when the string is non-empty JSON, has at least one position key, and at
        // least one position object holds an android_id. For example, {"left":{}} fails, while
        // {"center":{"android_id":"x"}} passes even without left or right.
        if(config.length() > 0) {
            try {
                JSONObject root = new JSONObject(config);
                if(root.has("left") || root.has("center") ||
                        root.has("right")) {
                    Log.d(tag, "isValidConfiguration remotes are valid");
                    SubscriptionConfig.RemoteChoice left = SubscriptionConfig.getChoice("left");
                    SubscriptionConfig.RemoteChoice center = SubscriptionConfig.getChoice("center");
                    SubscriptionConfig.RemoteChoice right = SubscriptionConfig.getChoice("right");
                    if((left != null && left.hasAndroidId())) {
                        return true;
                    }
                    if((center != null && center.hasAndroidId())) {
                        return true;
                    }
                    if((right != null && right.hasAndroidId())) {
                        return true;
                    }
                }
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }
        Log.d(tag, "isValidConfiguration failed");
        return false;
    }

    public interface ChoiceMarker {
    }

    public static RemoteChoice getChoice(String key) {
        String config = getConfigJson();
        // Returns null when the string is empty, the key is absent, or its value is not a JSON
        // object, since getJSONObject throws in the last two cases.
        if(config.length() > 0) {
            RemoteChoice choice = new RemoteChoice();
            try {
                JSONObject root = new JSONObject(config);
                choice.json = root.getJSONObject(key);
                return choice;
            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static String getConfigJson() {
        return RemoteConfig.getInstance().getString("subscription_screen_format");
    }

    public static class RemoteChoice {
        public JSONObject json;

        /**
         * Missing keys give an empty string from optString and false from optBoolean, so an absent
         * field never throws.
         */
        public String getAnalyticId() {
            return json.optString("analytic_product_id");
        }

        public String getAndroidId() {
            return json.optString("android_id");
        }

        public boolean isShowMonthlyBreakdown() {
            return json.optBoolean("show_monthly_breakdown", false);
        }

        public boolean isShowPopular() {
            return json.optBoolean("show_popular", false);
        }

        public boolean isSelected() {
            return json.optBoolean("selected", false);
        }

        public boolean hasAndroidId() {
            // Checks only that the key exists, so an empty or non-string android_id still counts
            // as present.
            return json.has("android_id");

        }
    }
}
