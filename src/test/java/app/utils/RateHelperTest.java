/*
 * Drives RateHelper.onSignificantEvent against the shared preferences it reads, and checks whether
 * it starts RateAppActivity from a host activity. setUp empties the preferences and dates the
 * first session two hours back. Each test then seeds counters or flags, fires one event and reads
 * the started Intent, which is null when nothing was started.
 */
package app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teldera.buslondon.library.RateAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rating prompt HomeActivity asks for on every start. */
@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private Activity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // frozen is a static of RateHelper, so each test puts it back to false rather than leaving
        // it as an earlier test set it.
        RateHelper.frozen = false;
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // Mode 0 is MODE_PRIVATE; the helper reads this same file, so the values written here
        // decide each outcome.
        prefs = home.getSharedPreferences("AppRatingPreferences", 0);
        // Installed two hours ago.
        prefs.edit().clear().putLong("ratingPromptSessionDate", System.currentTimeMillis() - 2 * HOUR).commit();
    }

    @After
    public void forgetSdk() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
    }

    /**
     * getNextStartedActivity takes the next start the shadow recorded off its list, or gives null
     * if there is none.
     */
    private Intent startedAfterEvent(String location) {
        RateHelper.onSignificantEvent(home, location);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fifthSessionOnHomeShowsThePrompt() {
        prefs.edit().putInt("ratingPromptSessionCount", 5).commit();

        Intent prompt = startedAfterEvent("HomeActivity");

        assertEquals(RateAppActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("HomeActivity", prompt.getStringExtra("eventLocation"));
        assertEquals(1, prefs.getInt("numberOverallRatingShows", 0));
    }

    @Test
    public void fewerSessionsShowNothing() {
        // One session short of the previous test: with the install two hours old, 5 sessions show
        // the prompt and 4 do not.
        prefs.edit().putInt("ratingPromptSessionCount", 4).commit();

        assertNull(startedAfterEvent("HomeActivity"));
    }

    @Test
    public void secondStepComesAfterAJourneyPlan() {
        // No session count is written here, so the second step is reached through these two values
        // alone.
        prefs.edit().putBoolean("hasSeenInitialRating", true).putInt("numberIntermediateSessions", 2).commit();

        Intent prompt = startedAfterEvent("RoutePlanFragment");

        assertEquals("RoutePlanFragment", prompt.getStringExtra("eventLocation"));
        assertEquals(true, prefs.getBoolean("stepTwoHasBeenSeen", false));
    }

    @Test
    public void aRatingGivenThisYearKeepsThePromptAway() {
        // RateAppActivity records the answer and when it was given.
        prefs.edit().putInt("ratingPromptSessionCount", 9)
                .putBoolean("hasActionedRating", true)
                .putLong("checkedTime", System.currentTimeMillis() - 30 * 24 * HOUR).commit();

        assertNull(startedAfterEvent("HomeActivity"));
        // Declining to show the prompt leaves the stored answer in place.
        assertEquals(true, prefs.getBoolean("hasActionedRating", false));
    }

    @Test
    public void aYesIsFollowedByThePromptAgainAYearLater() {
        prefs.edit().putInt("ratingPromptSessionCount", 9).commit();
        Intent prompt = new Intent().putExtra("eventLocation", "HomeActivity");
        // setup() creates and resumes the prompt with an Intent carrying only the event location;
        // yesButtonClicked then records the answer and its time.
        Robolectric.buildActivity(RateAppActivity.class, prompt).setup().get().yesButtonClicked(null);
        long answered = prefs.getLong("checkedTime", 0);
        assertTrue(System.currentTimeMillis() - answered < HOUR);

        // a year and a day go by
        prefs.edit().putLong("checkedTime", answered - 366 * 24 * HOUR).commit();

        // These are the same 9 sessions as the previous test, but the answer is now 366 days old
        // instead of 30, so the prompt starts again.
        assertEquals(RateAppActivity.class.getName(), startedAfterEvent("HomeActivity").getComponent().getClassName());
    }
}
