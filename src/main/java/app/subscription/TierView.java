/*
 * Holds one subscription tier's view and SKU data and renders them. formatPrice turns a currency
 * code and a price in micros into a localized amount. bind fills the title, subtitle, per-month
 * price and description from skuDetails, then styles the tier as selected or not by comparing its
 * SKU with the given selection. A selected tier is enlarged, brought to front, shows its extra
 * info and plays its Lottie animation; other tiers shrink and hide these. view and skuDetails must
 * be set before bind is called.
 */
package app.subscription;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.billing.BillingManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.teldera.buslondon.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class TierView {
    public View view;
    public String sku;
    /**
     * Reset on every bind from the SKU comparison; it drives the popular badge, info rows,
     * background and scale.
     */
    public boolean selected;
    public SkuDetails skuDetails;
    public String productName;

    public boolean popular;
    /**
     * Switched off when the period has no month length or the monthly price fails. Nothing in this
     * class sets it back to true, so later binds keep the per-month rows hidden.
     */
    public boolean monthlyEnabled = true;
    public LottieAnimationView animation;

    /**
     * Returns an empty string for a null code, and an unknown code makes Currency.getInstance
     * throw. The price is divided by a million and rounded half-up to the currency's default
     * number of decimals: GBP with 4990000 micros gives 4.99. The result is then formatted with
     * the default locale's currency format.
     */
    public static String formatPrice(String currencyCodeString, long priceMicros) {
        if (currencyCodeString == null) {
            return "";
        }
        Log.d("a", "currency code[" + currencyCodeString + "] price[" + priceMicros + "]");

        Currency currency = Currency.getInstance(currencyCodeString);
        Log.d("a", "currency matched[" + currency.getDisplayName() + "] symbol["
                + currency.getSymbol() + "]");
        int numberDecimals = currency.getDefaultFractionDigits();

        Log.d("a", "currency decimals[" + currency.getDefaultFractionDigits() + "]");

        BigDecimal million = new BigDecimal(1000000);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        decimalFormat.setCurrency(currency);

        // priceMicros is in millionths of the currency unit
        BigDecimal price = new BigDecimal(priceMicros).divide(million, numberDecimals, RoundingMode.HALF_UP);
        Log.d("a", "currency result[" + decimalFormat.format(price) + "]");
        return decimalFormat.format(price);
    }

    public void bind(SkuDetails selection) {

        // selection must be non-null; matching SKU strings mark this tier as selected.
        this.selected = skuDetails.getSku().equals(selection.getSku());
        Log.d("a", "price = " + skuDetails.getPrice());
        Log.d("a", "priceMicros = " + skuDetails.getPriceAmountMicros());

        String subs = skuDetails.getSubscriptionPeriod();
        // Stays 0 for a weekly or unrecognised period, which later turns the per-month price off.
        int subscriptionLengthMonths = 0;

        TextView txtSub = (TextView) view.findViewById(R.id.tier_subtitle_text);
        if ("P1M".equals(subs)) {
            subscriptionLengthMonths = 1;
            txtSub.setText(view.getContext().getString(R.string.time_monthly));
        } else if ("P3M".equals(subs)) {
            subscriptionLengthMonths = 3;
            txtSub.setText(view.getContext().getString(R.string.time_quarterly));
        } else if ("P6M".equals(subs)) {
            subscriptionLengthMonths = 6;
            txtSub.setText(view.getContext().getString(R.string.time_twice_yearly));
        } else if ("P1Y".equals(subs)) {
            subscriptionLengthMonths = 12;
            txtSub.setText(view.getContext().getString(R.string.time_yearly));

        } else if ("P1W".equals(subs)) {
            subscriptionLengthMonths = 0;
            txtSub.setText(view.getContext().getString(R.string.time_weekly));
        }

        // Any non-subscription type replaces the subtitle with the one-off text, whatever period
        // was set above.
        if (!BillingClient.SkuType.SUBS.equals(skuDetails.getType())) {
            txtSub.setText(view.getContext().getString(R.string.time_one_off));
        }

        TextView txtPrimaryPrice = (TextView) view.findViewById(R.id.tier_title_text);
        try {
            if (skuDetails.getPriceCurrencyCode() != null) {
                String priceString = skuDetails.getPrice();
                txtPrimaryPrice.setText(priceString);
                Log.d("a", "priceString = " + priceString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // price per month
        if (monthlyEnabled && BillingManager.isSubscription(skuDetails)) {
            if (subscriptionLengthMonths == 0) {
                monthlyEnabled = false;
            } else {
                try {
                    // This is integer division on micros. A yearly price of 23990000 micros over
                    // 12 months gives 1999166, which formatPrice rounds to 2.00 in a two-decimal
                    // currency.
                    long monthlyPrice = skuDetails.getPriceAmountMicros() / subscriptionLengthMonths;
                    if (skuDetails.getPriceCurrencyCode() != null) {
                        String monthlyPriceString = formatPrice(skuDetails.getPriceCurrencyCode(), monthlyPrice);
                        TextView txtMonthlyPrice = (TextView) view.findViewById(R.id.tier_monthly_price_text);
                        txtMonthlyPrice.setText(monthlyPriceString);
                        Log.d("a", "monthlyPriceString = " + monthlyPriceString);
                    }
                } catch (Exception e) {
                    monthlyEnabled = false;
                    e.printStackTrace();
                }
            }
        }

        Log.d("a", "sku title [" + skuDetails.getTitle() + "] desc [" + skuDetails.getDescription() + "]");

        TextView tierInfoDescription = (TextView) (view.findViewById(R.id.tier_info_description));
        tierInfoDescription .setVisibility(View.VISIBLE);
        // show the SKU description unless it is empty or repeats the title,
        // otherwise give the default text
        if (skuDetails.getDescription() == null
                || skuDetails.getDescription().length() == 0
                || skuDetails.getDescription().equals(skuDetails.getTitle())
                || (skuDetails.getTitle() != null
                && skuDetails.getTitle().contains(skuDetails.getDescription()))) {
            // The fallback text depends on whether BillingManager treats the SKU as a
            // subscription.
            if (BillingManager.isSubscription(skuDetails)) {
                tierInfoDescription.setText(R.string.subscription_default_text);
            } else {
                tierInfoDescription.setText(R.string.one_off_default_text_android);
            }
        } else {
            tierInfoDescription.setText(skuDetails.getDescription());
        }

        if (this.selected) {
            // The popular badge shows only on a tier that is both selected and popular.
            view.findViewById(R.id.tier_popular_text).setVisibility((this.popular ? View.VISIBLE : View.GONE));
        } else {
            (view.findViewById(R.id.tier_popular_text)).setVisibility(View.GONE);
        }

        if (selected) {
            view.findViewById(R.id.tier_info_bottom).setVisibility(View.VISIBLE);
            // A selected tier shows the description instead of the per-month rows when monthly
            // pricing is off or the SKU is not a subscription.
            if (!monthlyEnabled || !BillingClient.SkuType.SUBS.equals(skuDetails.getType())) {
                tierInfoDescription.setVisibility(View.VISIBLE);
                view.findViewById(R.id.tier_monthly_just).setVisibility(View.GONE);
                view.findViewById(R.id.tier_monthly_price_text).setVisibility(View.GONE);
                view.findViewById(R.id.tier_per_month).setVisibility(View.GONE);
            } else {
                tierInfoDescription.setVisibility(View.GONE);
                view.findViewById(R.id.tier_monthly_just).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tier_monthly_price_text).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tier_per_month).setVisibility(View.VISIBLE);

            }

        } else {
            view.findViewById(R.id.tier_info_bottom).setVisibility(View.GONE);
            view.findViewById(R.id.tier_monthly_just).setVisibility(View.GONE);
            view.findViewById(R.id.tier_monthly_price_text).setVisibility(View.GONE);
            view.findViewById(R.id.tier_per_month).setVisibility(View.GONE);
            tierInfoDescription.setVisibility(View.GONE);

        }

        // if our screen is bigger than average, we need to give items a
        // slightly larger scale so they don't look so shrunk.
        int screenSmallestDp = view.getResources().getConfiguration().smallestScreenWidthDp;
        // When the smallest width is 411 dp, the selected tier scales to 1.05 and the others to
        // 0.95. At 360 dp or less they use 1.00 and 0.80.
        float scaleSmall = screenSmallestDp > 360 ? 0.95f : 0.80f;
        float scaleLarge = screenSmallestDp > 360 ? 1.05f : 1.00f;
        if (selected) {
            view.setBackgroundResource(R.drawable.sub_tier_background_selected);
            view.setScaleX(scaleLarge);
            view.setScaleY(scaleLarge);
            // Brought to front so that the enlarged selected tier draws over its neighbours.
            view.bringToFront();

            if (animation != null) {
                animation.playAnimation();
                animation.setVisibility(View.VISIBLE);
            }
        } else {
            view.setBackgroundResource(R.drawable.sub_tier_background);
            view.setScaleX(scaleSmall);
            view.setScaleY(scaleSmall);

            if (animation != null) {
                animation.cancelAnimation();
                animation.setVisibility(View.GONE);
            }
        }
        // The tier is made visible only after all its content and styling are set.
        view.setVisibility(View.VISIBLE);
    }

}
