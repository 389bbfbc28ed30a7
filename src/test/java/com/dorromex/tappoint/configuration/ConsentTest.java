/*
 * Checks that a consent status set through the configuration manager reaches the test server and
 * is also kept locally, and that a consent set before authentication waits for it and is sent
 * afterwards. recorded() scans every consent the server holds and keeps the last one whose app_id
 * matches this install's registration id. Because each result can arrive later, every test polls
 * with waitFor instead of asserting at once.
 */
package com.dorromex.tappoint.configuration;

import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.authenticate;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.config.Config;
import com.dorromex.tappoint.model.ConsentStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class ConsentTest extends SdkTestBase {

    /** The last consent the server recorded for this app install, or null. */
    private static JSONObject recorded() {
        // Before authentication the application id is null, and String.equals(null) is false, so
        // no consent can match and recorded() returns null.
        String appId = Config.getConfigManager(app()).getRegistrationConfig().getApplicationId();
        JSONObject last = null;
        for (JSONObject consent : SdkTestSupport.server().consents()) {
            if (consent.optString("app_id").equals(appId)) {
                // The loop keeps overwriting, so if this install sent several consents, the latest
                // one wins.
                last = consent;
            }
        }
        return last;
    }

    @Test
    public void aUsersOptOutIsSentToTheServerAndKept() throws Exception {
        // Authenticating first gives the install an application id for the server to file the
        // consent under.
        authenticate();
        ConfigurationManager configuration = Configuration.getConfigurationManager(app());

        configuration.setUserDataConsentStatus(ConsentStatus.OPT_OUT);
        // The server's record and the locally kept status are waited for separately, because
        // neither one implies the other.
        waitFor("the server to record the consent", () -> recorded() != null);
        waitFor("the consent to be kept", () -> configuration.getUserDataConsentStatus() == ConsentStatus.OPT_OUT);

        JSONObject consent = recorded();
        assertFalse(consent.getBoolean("user_data_consent"));
        assertEquals("aaid", consent.getString("id_type"));
        assertEquals("direct_sdk_request", consent.getString("consent_source"));
        // Only checks that some identifier value was sent, not which one.
        assertFalse(consent.getString("id_value").isEmpty());
    }

    @Test
    public void aConsentGivenBeforeAuthenticationWaitsForIt() throws Exception {
        // No authentication has happened yet, so the SDK has no registration to send under.
        Configuration.getConfigurationManager(app()).setUserDataConsentStatus(ConsentStatus.OPT_IN);
        // This gives the SDK time to send too early if it were going to; the null id checked next
        // proves that nothing could have been filed for this install.
        SdkTestSupport.settle(500);
        assertNull(Config.getConfigManager(app()).getRegistrationConfig().getApplicationId());

        authenticate();
        // The OPT_IN is never set again, so it can only arrive here if it was held until
        // authentication finished.
        waitFor("the queued consent at the server", () -> recorded() != null);

        assertTrue(recorded().getBoolean("user_data_consent"));
    }
}
