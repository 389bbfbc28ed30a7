/*
 * Opens the subscription dialog on a fresh activity after setting up BillingManager, then reads
 * the text of the tier buttons. open and show drain the main looper many times so that prices
 * queried after the dialog appears can reach its views. The tests check the default three tiers,
 * reopening after a close, the free-trial variant, and taps made before the prices load. After
 * each test, forgetSdk runs.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillingManager;
import config.BillingHelper;

/** The subscription screen as the More tab opens it, on an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private AppCompatActivity activity;

    @After
    public void forgetSdk() {
        com.dorromex.SdkTestSupport.forgetSdk(); // the beacon SDK the app's Application started ends with its process
    }

    /** Opens the screen as the More tab and onboarding do, with billing set up as HomeActivity does. */
    private View open(Bundle args) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The manager is discarded before init so that each test's dialog queries a newly set-up
        // billing manager.
        BillingManager.instance = null;
        BillingManager.init(activity, BillingHelper.getBillingKey(activity));
        // One drain lets billing setup finish before the dialog asks for prices.
        shadowOf(Looper.getMainLooper()).idle();
        return show(args);
    }

    private View show(Bundle args) {
        SubscriptionBaseFragment.newInstance(args).show(activity.getSupportFragmentManager(), SubscriptionBaseFragment.TAG);
        // A single idle may leave work that was posted while draining, such as price results
        // updating the views, so the looper is drained a fixed twenty times.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getView is read from the fragment found by tag, so a dialog that failed to show makes
        // this call throw.
        return activity.getSupportFragmentManager().findFragmentByTag(SubscriptionBaseFragment.TAG).getView();
    }

    @Test
    public void upsellShowsTheThreeTiersWithTheirPrices() {
        View dialog = open(new Bundle());

        Button upgrade = dialog.findViewById(R.id.sub_upgrade_button);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertEquals(activity.getString(R.string.upgrade_now), upgrade.getText().toString());
        // The default tiers: the one-off lifetime product, the annual and the monthly plan.
        assertEquals("£4.99", text(dialog, R.id.button_left, R.id.tier_title_text));
        assertEquals(activity.getString(R.string.time_one_off), text(dialog, R.id.button_left, R.id.tier_subtitle_text));
        assertEquals("£19.99", text(dialog, R.id.button_center, R.id.tier_title_text));
        assertEquals("£2.99", text(dialog, R.id.button_right, R.id.tier_title_text));
    }

    @Test
    public void aClosedUpsellShowsItsPricesAgainWhenOpenedASecondTime() {
        // Closing and draining dismisses the first dialog. show then builds a new one on the same
        // activity and billing manager.
        open(new Bundle()).findViewById(R.id.sub_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = show(new Bundle());

        assertEquals("£19.99", text(dialog, R.id.button_center, R.id.tier_title_text));
    }

    @Test
    public void trialOfferShowsItsDaysAndYearlyPrice() {
        Bundle args = new Bundle();
        // offerFreeTrial switches the dialog to its trial button in place of the tier list.
        args.putBoolean("offerFreeTrial", true);
        View dialog = open(args);

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.trial_upgrade_button).getVisibility());
        assertEquals("Try 3 days free", ((TextView) dialog.findViewById(R.id.trial_upgrade_button_top_text)).getText().toString());
        assertEquals("then £19.99 per year", ((TextView) dialog.findViewById(R.id.trial_upgrade_button_bottom_text)).getText().toString());
    }

    @Test
    public void tiersTappedBeforeThePricesArriveLeaveTheScreenShowingThem() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BillingManager.instance = null;
        BillingManager.init(activity, BillingHelper.getBillingKey(activity));
        // showNow commits at once, and nothing is drained after init, so the tiers below are
        // tapped before setup and the price queries have run.
        SubscriptionBaseFragment.newInstance(new Bundle()).showNow(activity.getSupportFragmentManager(), SubscriptionBaseFragment.TAG);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(SubscriptionBaseFragment.TAG).getView();

        dialog.findViewById(R.id.button_left).performClick();
        dialog.findViewById(R.id.button_center).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // After draining, the centre tier still shows the annual price despite the early taps.
        assertEquals("£19.99", text(dialog, R.id.button_center, R.id.tier_title_text));
    }

    private static String text(View dialog, int tier, int id) {
        View tierView = dialog.findViewById(tier);
        // Each tier must be visible before its text is read, so a hidden tier fails here instead
        // of passing on stale text.
        assertEquals(View.VISIBLE, tierView.getVisibility());
        return ((TextView) tierView.findViewById(id)).getText().toString();
    }
}
