/*
 * Runs the SDK's AuthManager against SdkTestSupport's server and records what an app's listener
 * hears through Outcome. Each test waits until Outcome reports a success or a failure. It then
 * checks the registration config that was or was not stored, the success broadcast, or the refusal
 * of a second call made while the first one runs.
 */
package com.dorromex.tappoint.auth;

import static com.dorromex.SdkTestSupport.APP_KEY;
import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;
import com.dorromex.config.Config;
import com.dorromex.config.RegistrationConfig;
import com.dorromex.tappoint.error.ApiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class AuthenticationTest extends SdkTestBase {

    /** What an app's AuthListener hears. */
    static class Outcome implements AuthListener {
        boolean success;
        ApiError failure;

        @Override
        public void onAuthSuccess() {
            success = true;
        }

        @Override
        public void onAuthFailure(ApiError apiError) {
            failure = apiError;
        }

        boolean done() {
            // Either callback ends the wait, so a failure does not look like a hang; waitFor still
            // fails after 20 seconds if neither arrives.
            return success || failure != null;
        }
    }

    @Test
    public void authenticateRegistersTheAppAndAnAnonymousConsumerWithTheServer() {
        final List<String> broadcasts = new ArrayList<>();
        // The receiver counts the registration broadcast, whose action starts with the package
        // name; RECEIVER_NOT_EXPORTED limits it to broadcasts from inside the app.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(app().getPackageName() + ".dorromex.sdk.tappointauth.APPLICATION_REGISTERED_SUCCESS"),
                Context.RECEIVER_NOT_EXPORTED);

        Outcome outcome = new Outcome();
        Authentication.getAuthManager(app()).authenticate(APP_KEY, outcome);
        waitFor("authentication", outcome::done);

        assertEquals(null, outcome.failure);
        assertTrue(outcome.success);
        RegistrationConfig registration = Config.getConfigManager(app()).getRegistrationConfig();
        assertEquals(APP_KEY, registration.getApplicationName());
        // The server's ids are checked by prefix only, and the token only by its length of 64
        // characters.
        assertTrue(registration.getApplicationId(), registration.getApplicationId().startsWith("app-"));
        assertEquals(64, registration.getApplicationToken().length());
        assertTrue(registration.getConsumerId(), registration.getConsumerId().startsWith("consumer-"));
        assertTrue(Config.getConfigManager(app()).isAuthenticated());
        // One successful authentication sends exactly one registration broadcast.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void anAppKeyTheServerDoesNotKnowFailsAsUnknownAppName() {
        Outcome outcome = new Outcome();
        Authentication.getAuthManager(app()).authenticate("no-such-app", outcome);
        waitFor("authentication", outcome::done);

        assertEquals(ApiError.UNKNOWN_APP_NAME, outcome.failure);
        // A failed registration leaves no application id in the stored config.
        assertEquals(null, Config.getConfigManager(app()).getRegistrationConfig().getApplicationId());
    }

    @Test
    public void aSecondAuthenticateWhileOneRunsIsRefused() {
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        AuthManager authManager = Authentication.getAuthManager(app());
        authManager.authenticate(APP_KEY, first);
        // The second call is made before waitFor has run the main looper even once, while the
        // first is still in progress, and its refusal is checked before any waiting.
        authManager.authenticate(APP_KEY, second);

        assertEquals(ApiError.AUTHENTICATION_ALREADY_IN_PROGRESS, second.failure);
        waitFor("the first authentication", first::done);
        assertTrue(first.success);
    }
}
