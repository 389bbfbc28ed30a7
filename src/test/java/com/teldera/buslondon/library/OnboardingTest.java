/*
 * Starts the home activity as a launcher would and follows where it sends the user: the consent
 * screen on a first start, the free path through a declined trial, the premium offer that billing
 * leaves unpaid, a lapsed subscription, and the what's-new pages of an unseen version. Each test
 * gets a new local server on a free port, points the app at it and sets a device location. It then
 * clears the app's static flags and singletons, because Robolectric keeps class statics between
 * tests. The started() and run() helpers poll by idling the main looper in 100 ms steps and
 * sleeping briefly, so answers from worker threads can arrive.
 */
package com.teldera.buslondon.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.onboarding.OnboardingActivity;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesActivity;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesManager;
import com.teldera.buslondon.library.onboarding.updates.OnboardingUpdatesWhatsNewFragment;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.ui.NearbyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.billing.BillingManager;
import app.location.OnboardingPrefs;
import standin.server.StandInServer;

/**
 * Onboarding as a user meets it: the consent screen on a first start once billing is set up, the
 * free and premium choices, and the "what's new" pages of a new version.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Created anew for each test in startServer and stopped in stopServer.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        server = StandInServer.start(0);
        StartApp.pointAppAt(server);
        StartApp.placeDeviceAt(51.5099, -0.1343); // Piccadilly Circus
        // the app's statics outlive a test's Application: start each test as a new process would
        OnboardingPrefs.onboardingShown = false;
        OnboardingPrefs.consentGiven = false;
        OnboardingPrefs.subscriptionPending = false;
        // Nulled so that the next use starts without state left by an earlier test.
        BillingManager.instance = null;
        OnboardingUpdatesManager.instance = null;
        HomeActivity.userDoesNotWantToUseLocation = false;
        com.teldera.buslondon.library.managers.FavouriteManager.instance = null;
    }

    @After
    public void stopServer() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
        server.stop();
    }

    @Test
    public void firstStartShowsConsentAndTheFreeChoiceCompletesOnboarding() {
        HomeActivity home = launch();
        // started() drains every start the home screen recorded and keeps the last one of the
        // asked class, so an earlier unrelated start does not hide it.
        Intent onboarding = started(home, OnboardingActivity.class);
        assertNotNull("onboarding opens once billing is set up", onboarding);

        // Robolectric records starts without launching them, so the recorded intent is replayed
        // into a real OnboardingActivity.
        Activity consent = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        TextView message = consent.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains(consent.getString(R.string.onboarding_privacy_terms_placeholder)));
        View free = consent.findViewById(R.id.privacy_free_button);
        // The free button's message is filled in asynchronously, so the test waits for text before
        // checking the buttons.
        run(() -> ((TextView) consent.findViewById(R.id.button_free_message)).getText().length() > 0);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertEquals(View.VISIBLE, consent.findViewById(R.id.privacy_vip_button).getVisibility());
        assertTrue(((TextView) consent.findViewById(R.id.button_free_message)).getText().toString()
                .startsWith(consent.getString(R.string.onboarding_free_version_1)));

        // Free offers the trial first; declining it goes on free, with ads.
        free.performClick();
        // dialogView waits for the fragment under the subscription TAG to exist and have a view.
        // The trial offer appears in that fragment.
        View trial = dialogView(consent);
        run(() -> trial.findViewById(R.id.trial_decline_button).getVisibility() == View.VISIBLE);
        trial.findViewById(R.id.trial_decline_button).performClick();
        // Declining ends onboarding by finishing the activity. Polling isFinishing covers work
        // posted to the looper or to other threads.
        run(consent::isFinishing);

        assertTrue(consent.isFinishing());
        assertTrue(OnboardingPrefs.isOnboardingComplete(consent));
        assertFalse(BillingManager.getInstance().hasPurchases());

        // The next start goes straight to the app, on Nearby.
        OnboardingPrefs.onboardingShown = false;
        HomeActivity again = launch();
        // A null result means started() used all 30 steps, which costs 3 s of looper time and
        // about 0.9 s of real sleep.
        assertNull(started(again, OnboardingActivity.class));
        // Idling runs the pending fragment transaction, so the container holds the first tab's
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = again.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof NearbyFragment);
    }

    @Test
    public void premiumOpensTheSubscriptionOfferAndAnUnpaidUserStaysInOnboarding() {
        HomeActivity home = launch();
        Activity consent = Robolectric.buildActivity(OnboardingActivity.class, started(home, OnboardingActivity.class)).setup().get();
        // Waits for the premium button's message before tapping it.
        run(() -> ((TextView) consent.findViewById(R.id.button_vip_message)).getText().length() > 0);

        consent.findViewById(R.id.privacy_vip_button).performClick();
        View offer = dialogView(consent);
        Button upgrade = offer.findViewById(R.id.sub_upgrade_button);
        // The upgrade button turns visible only once the offer has filled in, so the test waits
        // before reading its label.
        run(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals(consent.getString(R.string.upgrade_now), upgrade.getText().toString());

        // Billing answers unpaid: the purchase ends cancelled and closing the offer leaves the
        // user on the consent screen.
        upgrade.performClick();
        // A condition that is never true cannot end early, so this spends all 50 steps: 5 s of
        // looper time and about 1.5 s of real sleep for the purchase flow's answer.
        run(() -> false);
        ((DialogFragment) ((androidx.fragment.app.FragmentActivity) consent).getSupportFragmentManager()
                .findFragmentByTag(SubscriptionBaseFragment.TAG)).dismiss();
        // The same full wait lets the dismissal, and anything it triggers, run.
        run(() -> false);

        // Together these show that the cancelled purchase left no purchase, kept the consent
        // screen open and did not mark onboarding done.
        assertFalse(BillingManager.getInstance().hasPurchases());
        assertFalse(consent.isFinishing());
        assertFalse(OnboardingPrefs.isOnboardingComplete(consent));
    }

    @Test
    public void aSubscriberWhoseSubscriptionLapsedSeesOnboardingAgainAndFreeSkipsTheTrial() {
        // onboarding was finished as a subscriber; billing now finds no purchase
        Context app = RuntimeEnvironment.getApplication();
        // true records that onboarding finished as a subscriber. With billing finding no purchase,
        // the launch must reopen onboarding and set subscriptionPending.
        OnboardingPrefs.markOnboardingCompleted(app, true);

        HomeActivity home = launch();
        Intent onboarding = started(home, OnboardingActivity.class);
        assertNotNull(onboarding);
        assertTrue(OnboardingPrefs.subscriptionPending);

        Activity consent = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        run(() -> ((TextView) consent.findViewById(R.id.button_free_message)).getText().length() > 0);
        consent.findViewById(R.id.privacy_free_button).performClick();
        run(consent::isFinishing);

        assertTrue(consent.isFinishing());
        // No subscription fragment was added, because for a lapsed subscriber the free choice
        // finishes without offering the trial.
        assertNull(((androidx.fragment.app.FragmentActivity) consent).getSupportFragmentManager()
                .findFragmentByTag(SubscriptionBaseFragment.TAG));
        assertTrue(OnboardingPrefs.isOnboardingComplete(app));
        // The pending flag is cleared once the free choice completes onboarding.
        assertFalse(OnboardingPrefs.subscriptionPending);
    }

    @Test
    public void whatsNewOpensOnceForANewVersionWithItsPages() {
        // a returning user: onboarding done, this version's updates not yet seen
        Context app = RuntimeEnvironment.getApplication();
        // false records a finish without a subscription, so the remove-ads page is expected among
        // the pages.
        OnboardingPrefs.markOnboardingCompleted(app, false);

        HomeActivity home = launch();
        Intent updates = started(home, OnboardingUpdatesActivity.class);
        assertNotNull("what's new opens for a version not seen", updates);

        Activity whatsNew = Robolectric.buildActivity(OnboardingUpdatesActivity.class, updates).setup().get();
        // Idling lets the pager's adapter attach and create its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = whatsNew.findViewById(R.id.onboarding_updates_pager);
        // the asset's one screen, then the remove-ads pitch for a user without a purchase
        assertEquals(2, pager.getAdapter().getCount());
        TextView text = pager.findViewById(R.id.whats_new_text);
        assertTrue(text.getText().toString().startsWith("Bookmark your favourite stops"));
        assertNotNull(((ImageView) pager.findViewById(R.id.whats_new_image)).getDrawable());

        // false turns off the scroll animation, so the page change takes effect without frames
        // having to advance.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = pager.findViewById(R.id.remove_ads_title);
        assertEquals(whatsNew.getString(R.string.onboarding_remove_ads_title), title.getText().toString());
        Button keepAds = pager.findViewById(R.id.remove_ads_continue_button);
        assertEquals(whatsNew.getString(R.string.onboarding_dont_remove_ads_button), keepAds.getText().toString());

        // No thanks, then keep ads: the pitch closes
        keepAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, here the confirmation opened by
        // the keep-ads button.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(whatsNew.isFinishing());

        // and it does not open again
        OnboardingPrefs.onboardingShown = false;
        // This null result also waits out all 30 steps of started().
        assertNull(started(launch(), OnboardingUpdatesActivity.class));
    }

    @Test
    public void aWhatsNewPageWithoutAnImageShowsItsText() throws Exception {
        // A plain AppCompatActivity hosts the page, so only the fragment is tested, apart from the
        // updates activity.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The JSON has screenText and no image entry, the case in which the image view must stay
        // empty.
        Fragment page = OnboardingUpdatesWhatsNewFragment.newInstance(new JSONObject().put("screenText", "Live departures for your stops"));

        // commitNow runs the transaction synchronously, so getView() is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        assertEquals("Live departures for your stops", ((TextView) page.getView().findViewById(R.id.whats_new_text)).getText().toString());
        assertNull(((ImageView) page.getView().findViewById(R.id.whats_new_image)).getDrawable());
    }

    /**
     * The launcher category and explicit class mimic a tap on the app icon. setup() takes the
     * activity through create, start and resume.
     */
    private static HomeActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /** The activity of that class the given one starts within a few seconds, or null. */
    private static Intent started(Activity from, Class<?> activity) {
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        run(() -> {
            // Each getNextStartedActivity call consumes one recorded start, so the loop empties
            // the queue and starts of other classes are dropped for good.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Intents without a component are skipped rather than dereferenced.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                }
            }
            // Polling stops once a match is seen. With 30 steps, the wait is capped at 3 s of
            // looper time.
            return found[0] != null;
        }, 30);
        return found[0];
    }

    private static View dialogView(Activity activity) {
        run(() -> {
            Fragment dialog = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag(SubscriptionBaseFragment.TAG);
            // The view is required as well, since the fragment can be found by its tag before its
            // view is created.
            return dialog != null && dialog.getView() != null;
        });
        // If the wait ran out without the fragment, this line throws a NullPointerException that
        // fails the test.
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SubscriptionBaseFragment.TAG).getView();
    }

    private static void run(BooleanSupplier until) {
        // The default budget is 50 steps, that is 5 s of looper time.
        run(until, 50);
    }

    /** Runs the app for up to steps * 100 ms: answers arrive on other threads, timers on the main looper. */
    private static void run(BooleanSupplier until, int steps) {
        // The condition is checked before each step, so an already true condition costs nothing,
        // and the loop stops at the first true result.
        for (int i = 0; i < steps && !until.getAsBoolean(); i++) {
            // idleFor advances the paused main looper's clock by 100 ms and runs whatever falls
            // due, such as delayed timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep lets background threads, such as those waiting on the server,
                // post their answers, which advancing looper time alone does not do.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves the caller's assertions to judge the
                // state.
                return;
            }
        }
    }
}
