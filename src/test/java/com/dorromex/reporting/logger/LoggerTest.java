/*
 * Authenticates against SdkTestSupport's server and checks that the SDK log holds the registration
 * message. It then finds the daily repeating alarm aimed at EraseLogReceiver, fires it, and waits
 * for the log to empty.
 */
package com.dorromex.reporting.logger;

import static com.dorromex.SdkTestSupport.app;
import static com.dorromex.SdkTestSupport.authenticate;
import static com.dorromex.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorromex.SdkTestBase;
import com.dorromex.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class) // the SDK alone: the app's Application would start the SDK itself
public class LoggerTest extends SdkTestBase {

    @Test
    public void theSdkLogCanBeReadAndItsDailyAlarmErasesIt() throws Exception {
        authenticate();

        String logs = Logger.getLogs();
        assertTrue(logs, logs.contains("App registration successful"));

        // a day later
        PendingIntent erase = null;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Each alarm's PendingIntent is unwrapped to its saved Intent, and alarms without a
        // component are skipped before the class name is compared.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(EraseLogReceiver.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                erase = alarm.operation;
            }
        }
        // Sending the PendingIntent delivers the alarm's broadcast at once, without advancing any
        // clock; if no such alarm was found, erase is still null and this call throws.
        erase.send();
        waitFor("the log to be erased", () -> Logger.getLogs().isEmpty());
    }
}
