/*
 * Delivers push payloads to the app's FirebaseMessagingService as a started service and inspects
 * what it posts through the notification manager's shadow. Before each test,
 * configureLikeHomeActivity stores the intent, channel and scheme values in NotificationConfig and
 * creates the "main" channel. deliver builds a messaging intent with a type, id, title, body and
 * negative button text. The tests check that a SIMPLE message posts under its id and that tapping
 * it leads through PushNotificationHandler to InternalNotificationActivity, that two notifications
 * keep their own intents, that MONITOR lands on the main channel and group, and that ANALYTIC
 * posts nothing.
 */
package com.melvovio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.teldera.buslondon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.notifications.NotificationConfig;

/** A push message as Firebase delivers it to the app's push service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private Context context;
    private NotificationManager notifications;

    @Before
    public void configureLikeHomeActivity() {
        context = RuntimeEnvironment.getApplication();
        NotificationConfig.putString(context, "intent", "buslondon://");
        NotificationConfig.putString(context, "channel", "main");
        NotificationConfig.putString(context, "scheme", "buslondon");
        notifications = context.getSystemService(NotificationManager.class);
        // The "main" channel is created here, so MONITOR and other messages have a channel to post
        // on.
        notifications.createNotificationChannel(new NotificationChannel("main", "Main", NotificationManager.IMPORTANCE_DEFAULT));
    }

    private void deliver(String type, String id) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("mxd_type", type)
                .putExtra("mxd_msg_id", id)
                .putExtra("mxd_title", "Route 24 diverted")
                .putExtra("mxd_body", "Buses run via Whitehall")
                .putExtra("mx_negative_button", "Dismiss");
        // Runs the service's create and onStartCommand (flags 0, start id 1) synchronously, so the
        // notification already exists when deliver returns, and no test needs to wait.
        Robolectric.buildService(FirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void simpleMessageBecomesANotificationThatOpensTheMessageScreen() {
        deliver("SIMPLE", "42");

        // Looked up by notification id, so message id "42" must be used as the numeric
        // notification id.
        Notification shown = shadowOf(notifications).getNotification(42);
        assertNotNull(shown);
        assertEquals("Route 24 diverted", shown.extras.getString(Notification.EXTRA_TITLE));

        // Tapping it hands the app its intent; the app then opens the message screen.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        // A bare Activity serves as the host the handler starts the next screen from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // handleIntent must accept the tapped intent before executeAction can act on it.
        assertTrue(PushNotificationHandler.getInstance().handleIntent(home, tapped));
        PushNotificationHandler.getInstance().executeAction(home);
        // executeAction's effect shows up as the next started activity on the host.
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(InternalNotificationActivity.class.getName(), screen.getComponent().getClassName());

        // The message screen is built from the very intent the handler started, so its views show
        // that message's fields.
        Activity message = Robolectric.buildActivity(InternalNotificationActivity.class, screen).setup().get();
        assertEquals("Route 24 diverted", ((TextView) message.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Dismiss", ((TextView) message.findViewById(R.id.notification_button_negative)).getText().toString());
    }

    @Test
    public void theOlderOfTwoUntappedNotificationsOpensAndDismissesItsOwnMessage() {
        deliver("SIMPLE", "42");
        deliver("SIMPLE", "45");

        Notification older = shadowOf(notifications).getNotification(42);
        Intent tapped = shadowOf(older.contentIntent).getSavedIntent();
        // The older notification's tap intent must still carry 42, not the later 45.
        assertEquals("42", tapped.getBundleExtra("intentRemoteMessage").getString("mxd_msg_id"));
        // Its delete intent is still live after the second message arrives.
        assertFalse(shadowOf(older.deleteIntent).isCanceled());
    }

    @Test
    public void monitorMessageWithoutALineChannelShowsOnTheMainChannel() {
        deliver("MONITOR", "44");

        Notification shown = shadowOf(notifications).getNotification(44);
        // No line channel is configured, so the MONITOR message falls back to "main".
        assertEquals("main", shown.getChannelId());
        assertEquals("linestatus", shown.getGroup());
    }

    @Test
    public void analyticMessageShowsNothing() {
        deliver("ANALYTIC", "43");

        // Zero counts notifications of any id, not just 43.
        assertEquals(0, shadowOf(notifications).size());
    }
}
