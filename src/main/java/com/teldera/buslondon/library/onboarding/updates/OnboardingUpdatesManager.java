/*
 * Holds one shared instance that reads the onboarding JSON asset and turns it into the ordered
 * list of page types the pager shows. On the first getInstance call it loads the config and adds a
 * WHATS_NEW entry for each item in the screens array. If billing reports no purchases it then adds
 * REMOVE_ADS at the end. The config's versionNumber is the value the remove ads page stores when
 * onboarding closes.
 */
package com.teldera.buslondon.library.onboarding.updates;

import app.billing.BillingManager;
import app.utils.AppUtils;

import com.teldera.buslondon.library.BusLondonApplication;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingUpdatesManager {

    public enum ScreenType {
        WHATS_NEW,
        REMOVE_ADS
    }

    public static OnboardingUpdatesManager instance;

    public ArrayList<OnboardingUpdatesManager.ScreenType> screenTypes;

    public JSONObject config;
    public int versionNumber;

    public JSONArray screens;

    public static OnboardingUpdatesManager getInstance() {

        if (instance == null) {
            instance = new OnboardingUpdatesManager();

            try {
                instance.loadConfig();

                instance.screenTypes = new ArrayList<>();
                // Keeping the same order means screenTypes position i lines up with screens[i],
                // which the activity's adapter relies on.
                for (int i = 0; i < instance.screens.length(); i++) {
                    instance.screenTypes.add(OnboardingUpdatesManager.ScreenType.WHATS_NEW);
                }

                // Add Remove Ads page if there are no purchases.
                if (!BillingManager.getInstance().hasPurchases()) {
                    instance.screenTypes.add(OnboardingUpdatesManager.ScreenType.REMOVE_ADS);
                }
            } catch (Exception e) {
                // Any failure, such as a missing asset or a null screens array, is printed here.
                // The half-filled instance is kept, so later calls return it without loading
                // again.
                e.printStackTrace();
            }
        }

        return instance;
    }

    public final void loadConfig() throws JSONException, IOException {

        // The whole asset file is read into one string before it is parsed.
        String object = AppUtils.readStream(BusLondonApplication.getAppContext().getAssets().open("onboarding/onboardingUpdates.json"));
        JSONObject obj = new JSONObject(object);
        config = obj;

        // If the "version" object is missing, optJSONObject gives null and this line throws, and
        // getInstance catches it. A missing versionNumber inside that object gives 0.
        versionNumber = config.optJSONObject("version").optInt("versionNumber", 0);

        // If the key is absent this is null, and getInstance then fails at screens.length().
        screens = config.optJSONArray("screens");
    }

}
