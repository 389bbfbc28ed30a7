/*
 * Checks that events the app reports, and the SDK's own events, reach the test reporting server.
 * device() grants permissions, turns on Bluetooth and sets the position before each test. The test
 * then initialises the SDK, waits for a scan, plays a beacon advertisement, queues one trigger
 * event and twenty user events, and polls until the batch arrives. received() picks the first
 * event of this install with a given name, and the assertions check name prefixes, properties and
 * the attached location.
 */
package com.dorromex.tappoint.reporting;

import static com.dorromex.SdkTestSupport.APP_KEY;
import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.bluetooth;
import static com.dorromex.SdkTestSupport.hear;
import static com.dorromex.SdkTestSupport.iBeacon;
import static com.dorromex.SdkTestSupport.moveTo;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.config.Config;
import com.dorromex.tappoint.TapPoint;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class ReportingTest extends SdkTestBase {

    @Before
    public void device() {
        SdkTestSupport.grantLocationAndBluetooth();
        bluetooth().enable();
        // The assertion at the end expects this latitude in each event's context, to within 0.0001
        // degrees.
        moveTo(51.50992, -0.13428);
    }

    /** The first event of this app install that the server received with the given name, or null. */
    private static JSONObject received(String event) {
        // As in the consent lookup, a null id before registration matches nothing, so the method
        // returns null.
        String appId = Config.getConfigManager(app()).getRegistrationConfig().getApplicationId();
        for (JSONObject received : SdkTestSupport.server().events()) {
            // The first match is returned, which is enough here because all twenty "Ticket Bought"
            // events carry the same properties.
            if (received.optString("app_id").equals(appId) && received.optString("event").equals(event)) {
                return received;
            }
        }
        return null;
    }

    @Test
    public void theAppsEventsAndTheSdksOwnReachTheReportingServerInBatches() throws Exception {
        TapPoint.getTapPointManager(app()).initialise(APP_KEY, apiError -> {
            // Any initialisation error fails the test at once, with the error's name as the
            // message.
            throw new AssertionError(apiError.name());
        });
        // An active scan is the sign that initialisation got through; the beacon played next is
        // only useful once a scan is running.
        waitFor("the SDK to start scanning",
                () -> !shadowOf(bluetooth().getBluetoothLeScanner()).getActiveScans().isEmpty());
        // a fleet bus without a campaign: a member of a synced beacon network
        hear(iBeacon("0C:F3:EE:00:38:99", "6a1f3c52-8d4e-4b7a-9c21-5e0d7f3b8a14", 38, 99, -59, -70));

        ReportingManager reporting = Reporting.getReportingManager(app());
        // Set before any event is reported, so each event carries ext_user_ref, as checked below.
        reporting.setExternalUserReference("rider-42");
        // Reaches the server as "TapPoint.Notification Clicked", with the given text as its
        // triggerID.
        reporting.reportTriggerEvent(TriggerEventType.USER_SELECTED, "LX12 BUS");
        // the client sends a batch once 20 events are queued
        for (int i = 0; i < 20; i++) {
            // Twenty of these alone reach the batch size the comment above gives, so the send does
            // not depend on how many SDK events are already queued.
            reporting.reportUserEvent("Ticket Bought", Collections.singletonMap("route", "24"));
        }
        // Reported names arrive with a prefix: "Ticket Bought" becomes "TapPoint.User Ticket
        // Bought".
        waitFor("the batch at the server", () -> received("TapPoint.User Ticket Bought") != null);

        JSONObject ticket = received("TapPoint.User Ticket Bought");
        assertEquals("24", ticket.getJSONObject("properties").getString("route"));
        assertEquals("rider-42", ticket.getJSONObject("properties").getString("ext_user_ref"));
        JSONObject selected = received("TapPoint.Notification Clicked");
        assertEquals("LX12 BUS", selected.getJSONObject("properties").getString("triggerID"));
        // Comes from the network beacon played earlier, which has no campaign of its own.
        assertTrue(received("TapPoint.Network Beacon Entered") != null);
        // The SDK's own event from initialisation, sent in the same batches.
        assertTrue(received("TapPoint.Application Registered") != null);
        // sent with the device's position
        assertEquals(51.50992, ticket.getJSONObject("context").getJSONObject("location").getDouble("latitude"), 0.0001);
    }
}
