// Stand-in for Google Play Billing's SkuDetails (billing 4.x): a product's details, held as the
// JSON Play would send. With no Play Store here, the BillingClient stand-in makes them from the
// product id (forId): the title is the id's words ("v2_annual" -> "V2 Annual"); an id naming a
// period (week, month, quarter, annual/year) or a trial is a subscription of that period (a trial
// without a period is yearly, with a 3-day free trial); any other id is an in-app product. The
// price in GBP is made up from the period: 0.99 a week, 2.99 a month, 6.99 a quarter, 19.99 a
// year, 4.99 for an in-app product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SkuDetails {

    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    static SkuDetails forId(String sku) {
        String id = sku.toLowerCase(Locale.ROOT);
        boolean trial = id.contains("trial");
        String period = id.contains("week") ? "P1W"
                : id.contains("month") ? "P1M"
                : id.contains("quarter") ? "P3M"
                : id.contains("annual") || id.contains("year") || trial ? "P1Y"
                : null;
        long micros = period == null ? 4_990_000L
                : period.equals("P1W") ? 990_000L
                : period.equals("P1M") ? 2_990_000L
                : period.equals("P3M") ? 6_990_000L
                : 19_990_000L;
        StringBuilder title = new StringBuilder();
        for (String word : sku.split("_")) {
            if (word.isEmpty()) continue;
            if (title.length() > 0) title.append(' ');
            title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", period == null ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                    .put("title", title.toString())
                    .put("description", "")
                    .put("price", String.format(Locale.UK, "£%.2f", micros / 1_000_000.0))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "GBP");
            if (period != null) {
                json.put("subscriptionPeriod", period).put("freeTrialPeriod", trial ? "P3D" : "");
            }
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
