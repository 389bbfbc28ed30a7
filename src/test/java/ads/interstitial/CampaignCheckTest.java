/*
 * Runs the app-open interstitial check and the refresh timer, with events recorded by a listener.
 * Each test runs CampaignCheckThread directly and then drains the main looper so that posted
 * callbacks reach the listener. setUp resets the AdSettings flags, sets an interstitial id and
 * stores a last-campaign time three hours back, so every test starts with an interstitial due. The
 * tests then vary ad consent and the deep-link flag, and the last one checks that the refresher
 * stops counting ads once they are no longer allowed.
 */
package ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.melvovio.advertising.AdSettings;
import com.melvovio.advertising.ConsentChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The interstitial check HomeActivity runs when the app opens, on an unpaid user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampaignCheckTest {

    private Activity activity;
    /**
     * Listener callbacks are appended in arrival order, and the tests compare whole lists, so both
     * order and count matter.
     */
    private final List<String> events = new ArrayList<>();
    private final InterstitialListener listener = new InterstitialListener() {
        @Override public void onInterstitialDismissed(Context context) { events.add("dismissed"); }
        @Override public void onInterstitialFailed(InterstitialController.Callback callback) { events.add("failed"); }
        @Override public void onInterstitialShown(Context context) { events.add("shown"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flags are set before every test so that a change made by one test does not carry
        // into the next, such as the deep-link flag a check clears.
        AdSettings.getInstance().adsRemoved = false;
        AdSettings.getInstance().openedFromDeepLink = false;
        AdSettings.getInstance().inBackground = false;
        // What AdvertManager.applyAdConfig takes from the remote config defaults.
        AdConfig.interstitialId = "ca-app-pub-0000000000000000/0000000002";
        // The last interstitial was three hours ago: the two-hour back-off has passed.
        activity.getSharedPreferences("j", 0).edit()
                .putLong("LAST_CAMPAIGN_TIME", System.currentTimeMillis() - 3 * 60 * 60 * 1000L).commit();
    }

    private void runCheck() {
        // run() is called on the test thread rather than starting a thread, so the check finishes
        // before idle() runs what it posted to the main looper.
        new CampaignCheckThread(new InterstitialController(), activity, listener).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dueInterstitialIsLoadedAndShown() {
        ConsentChecker.getInstance().setConsent(activity, true);

        runCheck();

        // "shown" followed by "dismissed" means the ad was displayed and closed within one drained
        // looper pass.
        assertEquals(List.of("shown", "dismissed"), events);
    }

    @Test
    public void withoutAdConsentNothingIsShown() {
        ConsentChecker.getInstance().setConsent(activity, false);

        runCheck();

        assertTrue(events.isEmpty());
    }

    @Test
    public void openingFromADeepLinkSkipsOneCheck() {
        ConsentChecker.getInstance().setConsent(activity, true);
        AdSettings.getInstance().openedFromDeepLink = true;

        runCheck();
        assertTrue(events.isEmpty());
        // The deep-link flag is consumed: the first check skips and clears it, which is why the
        // second run shows the ad.
        assertFalse(AdSettings.getInstance().openedFromDeepLink);

        runCheck();
        assertEquals(List.of("shown", "dismissed"), events);
    }

    @Test
    public void noRefreshAdOnceAdsAreNoLongerAllowed() {
        // A one-element array lets the lambda read a value the test changes after the lambda is
        // created.
        boolean[] allowed = {true};
        InterstitialRefresher refresher = new InterstitialRefresher();
        refresher.activityRef = new WeakReference<>(activity);
        refresher.listener = () -> allowed[0];
        refresher.startTimer();

        allowed[0] = false; // the user subscribes during the countdown
        // Advancing the looper clock one second past refreshSeconds lets the timer fire. By then
        // the listener answers false, so no ad is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(refresher.refreshSeconds + 1));

        assertEquals(0, refresher.getAdCountForPeriod(activity));
    }
}
