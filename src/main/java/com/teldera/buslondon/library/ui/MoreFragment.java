/*
 * Builds the More screen: card rows that open other screens, a subscription area, a travel guide
 * row, and a list of promoted apps. onCreateView looks up the rows and routes all their clicks to
 * onClick. It sets the subscription rows from billing state and registers a billing listener that
 * re-runs that check. loadUI then binds the promo adapter, and showPromotionalSideMenu fills it
 * once remote config is ready. The promo list object is shared by the adapter, the click handler
 * and populatePromoItems, so it is refilled in place. onClick either opens subscription screens
 * itself or builds a BaseFragment for the home activity to push.
 */
package com.teldera.buslondon.library.ui;

import app.utils.AppLog;
import app.utils.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import app.billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.subscription.SubscriptionBaseFragment;
import com.teldera.buslondon.library.subscription.SubscriptionViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import config.RemoteConfig;
import analytics.AnalyticsTracker;
import drawer.MapwayDrawerAdapter;
import drawer.MapwayDrawerItem;

/**
 * A single onClick serves all six card rows, which register this fragment as their listener in
 * onCreateView.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener{
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "MoreFragment";
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "More";
    private static final String FIREBASE_ANALYTICS_MANAGE_SUBSCRIPTION = "About_ManageSub";
    private CardView removeAdsRow;
    private CardView manageSubscriptionRow;
    /**
     * Final and only ever cleared and refilled, never replaced, because the adapter holds this
     * same list object and sees changes after notifyDataSetChanged.
     */
    private final ArrayList<MapwayDrawerItem> melvovioDrawerItems = new ArrayList<MapwayDrawerItem>();
    private ListView melvovioListView;
    private ImageView melvovioImage;
    private MapwayDrawerAdapter melvovioDrawerAdapter;
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other fragments in that
     * activity; onClick reads the bar heights from it.
     */
    private SubscriptionViewModel subscriptionSizeViewModel;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return FIREBASE_ANALYTICS_SCREEN_NAME;
    }

    /**
     * Binds the adapter to the shared melvovioDrawerItems list, so populatePromoItems later only has
     * to notify it. The views must already be looked up, since toggleMelvovioApps touches both the
     * list and the logo.
     */
    private void loadMelvovioList()
    {
        melvovioDrawerAdapter = new MapwayDrawerAdapter(getActivity(), melvovioDrawerItems);
        melvovioListView.setAdapter(melvovioDrawerAdapter);

        toggleMelvovioApps();

        // Run after the visibility toggle; populatePromoItems repeats it after each refill.
        AppUtils.setListViewHeightToContent(melvovioListView);
    }

    private void loadUI(View v)
    {
        melvovioImage = v.findViewById(R.id.melvovio_drawer_logo);
        melvovioListView = v.findViewById(R.id.melvovio_apps_list);
        melvovioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Bounds check on the tapped row: with 3 items, a position of 3 or more is
                // ignored.
                if(melvovioDrawerItems.size() > position)
                {
                    MapwayDrawerItem melvovioItem = melvovioDrawerItems.get(position);
                    if(melvovioItem != null)
                    {
                        AppLog.log(TAG, "Promo Launch requested for " + melvovioItem.title);
                        AppUtils.openLink(getActivity(), melvovioItem.packageName, null);
                    }
                }
            }
        });

        // Must run after the lookups above, or loadMelvovioList would hit null views.
        loadMelvovioList();
    }

    public static MoreFragment newInstance(int sectionNumber) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared before super so no action items from a previously shown screen remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Replaces the whole list on each call. An empty input hides the list and logo. Missing JSON
     * fields become empty strings through optString. The subtitle is only set for apps that are
     * not installed; installed apps keep the item's default. This needs melvovioDrawerAdapter to
     * exist, so loadUI must have run first.
     */
    private void populatePromoItems(ArrayList<JSONObject> items)
    {
        // Clearing first makes each call a full replacement rather than an append.
        melvovioDrawerItems.clear();

        for(JSONObject jItem: items)
        {
            MapwayDrawerItem item = new MapwayDrawerItem();
            item.title = jItem.optString("title");
            item.packageName = jItem.optString("packageName");
            String subTitle = jItem.optString("subtitle");
            // Example: an installed package keeps the item's default subtitle, while a missing one
            // shows the configured subtitle.
            if(!AppUtils.isAppInstalled(item.packageName)){
                item.subtitle = subTitle;
            }

            item.iconUrl = jItem.optString("iconURL");
            melvovioDrawerItems.add(item);
        }

        melvovioDrawerAdapter.notifyDataSetChanged();

        toggleMelvovioApps();

        AppUtils.setListViewHeightToContent(melvovioListView);
    }

    /**
     * Any purchase hides the remove-ads row, and the manage row appears only if at least one
     * purchase auto-renews. Example: one non-renewing purchase leaves both rows hidden; no
     * purchases shows only remove-ads.
     */
    private void setSubscriptionButtonVisibility() {
        if (BillingManager.getInstance().hasPurchases()) {
            boolean hasRenewSubscription = false;
            for (Purchase purchase : BillingManager.getInstance().purchases) {
                if (purchase.isAutoRenewing()) {
                    hasRenewSubscription = true;
                    break;
                }
            }

            if (hasRenewSubscription) {
                manageSubscriptionRow.setVisibility(View.VISIBLE);
            } else {
                manageSubscriptionRow.setVisibility(View.GONE);
            }

            removeAdsRow.setVisibility(View.GONE);
        } else {
            manageSubscriptionRow.setVisibility(View.GONE);
            removeAdsRow.setVisibility(View.VISIBLE);
        }
    }

    private void showPromotionalSideMenu()
    {
        AppLog.log(TAG, "showPromotionalSideMenu");
        // The list is only filled when this callback runs, so until then the promo section stays
        // hidden.
        RemoteConfig.getInstance().onReady(new Runnable() {
            @Override
            public void run() {
                AppLog.log(TAG, "showPromotionalSideMenu whenReady");
                ArrayList<JSONObject> items = new ArrayList<JSONObject>();
                //read application promoted items
                //First, read the keys of the promoted items, then look each one up in the configuration
                final String appsPromotionMenu = RemoteConfig.getInstance().getString("apps_promotion_menu");
                // An empty key list still falls through to populatePromoItems with no items, which
                // hides the section.
                if(appsPromotionMenu.length() > 0){
                    // Example: "a,b" gives keys "a" and "b", each naming another config entry that
                    // holds one JSON object. split does not trim, so "a, b" gives the key " b".
                    String[] keys = appsPromotionMenu.split(",");
                    for (String promoItemKey : keys)
                    {
                        String promoItemValue = RemoteConfig.getInstance().getString(promoItemKey);
                        // Keys with an empty value are skipped without a log line.
                        if(promoItemValue.length() > 0) {
                            AppLog.log(TAG, "Promo item ["+promoItemKey+"] = "+ promoItemValue);
                            try {
                                // A value that fails to parse is skipped; the other items are
                                // still shown.
                                items.add(new JSONObject(promoItemValue));
                            } catch (JSONException e) {
                                AppLog.log(TAG, "Promo Item for key "+promoItemKey+"cannot be converted to JSON");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Called even with no items, so entries from an earlier fill are cleared.
                populatePromoItems(items);

                AppLog.log(TAG, "Promo item count = "+items.size());
            }
        });
    }

    /**
     * The list and its logo are shown or hidden together, based only on whether any item exists.
     */
    private void toggleMelvovioApps() {
        if (melvovioDrawerItems.size() > 0) {
            melvovioListView.setVisibility(View.VISIBLE);
            melvovioImage.setVisibility(View.VISIBLE);
        } else {
            melvovioListView.setVisibility(View.GONE);
            melvovioImage.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);

        if(getActivity() != null) {
            getActivity().setTitle(getString(R.string.menu_more));
        }
        CardView naptanRow = v.findViewById(R.id.more_row_fares);
        removeAdsRow = v.findViewById(R.id.more_row_upgrade);
        manageSubscriptionRow = v.findViewById(R.id.more_row_manage_subscription);
        CardView thingsToDoRow = v.findViewById(R.id.more_row_things_to_do);
        CardView aboutRow = v.findViewById(R.id.more_row_about);
        CardView themeRow = v.findViewById(R.id.more_row_theme);

        TextView titleThingsToDo = v.findViewById(R.id.titleThingsToDo);

        // The travel guide row is shown only when remote config has a non-empty title; otherwise
        // it is hidden, though the icon load below still runs.
        final String thingsToDoTitle = RemoteConfig.getInstance().getString("travel_guide_title");
        if (thingsToDoTitle.length() > 0) {
            titleThingsToDo.setText(RemoteConfig.getInstance().getString("travel_guide_title"));
        } else {
            thingsToDoRow.setVisibility(View.GONE);
        }

        subscriptionSizeViewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);

        String travelGuideIconUrl = RemoteConfig.getInstance().getString("travel_guide_icon");
        // Glide loads the configured icon into a 100 by 100 target and sets it as the title's left
        // drawable. While loading, the placeholder is tinted red; on failure, a built-in explore
        // icon is used instead.
        RequestBuilder<Drawable> rb = Glide.with(getActivity()).asDrawable().load(travelGuideIconUrl);
        rb.into(new CustomTarget<Drawable>(100,100) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Context can be null if the fragment is detached before the callback fires, so
                // the placeholder is skipped then.
                if (getContext() != null) {
                    Drawable placeholderIcon = getContext().getDrawable(R.drawable.promo_placeholder);
                    if (placeholderIcon != null) {
                        placeholderIcon.setTint(getResources().getColor(R.color.bus_london_red, null));
                        titleThingsToDo.setCompoundDrawablesWithIntrinsicBounds(placeholderIcon, null, null, null);
                    }
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                titleThingsToDo.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (getContext() != null) {
                    titleThingsToDo.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(R.drawable.baseline_explore_black_48dp), null, null, null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        naptanRow.setOnClickListener(this);
        removeAdsRow.setOnClickListener(this);
        manageSubscriptionRow.setOnClickListener(this);
        thingsToDoRow.setOnClickListener(this);
        themeRow.setOnClickListener(this);
        aboutRow.setOnClickListener(this);

        // Sets the rows from current billing data first. The listener then redoes this after
        // billing setup or a purchase update; its other callbacks do nothing.
        setSubscriptionButtonVisibility();

        BillingManager.getInstance().addListener(new BillingManager.PurchaseListener() {
            @Override
            public void onBillingSetup(boolean success) {
                setSubscriptionButtonVisibility();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                setSubscriptionButtonVisibility();
            }

            @Override
            public void onConsumed(boolean success) {

            }

            @Override
            public void onPurchaseError(int responseCode) {

            }

            @Override
            public void onUserCancelled() {

            }
        });

        loadUI(v);

        showPromotionalSideMenu();

        // No up arrow on this screen. resumeFromBackStack applies this again, since a pushed
        // screen such as NotificationUrlFragment turns it on.
        if(getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Back switches the home activity to the nearby tab before the default back handling.
        if (getHomeActivity() != null) {
            getHomeActivity().setActiveTab(R.id.action_nearby);
        }
        return super.onBackPressed();
    }

    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment = null;
        // Fares, about, things to do and theme produce a fragment that is pushed at the end. The
        // subscription cases act directly and leave fragment null.
        switch (v.getId()) {
            case R.id.more_row_fares:
                fragment = FaresFragment.newInstance();
                break;
            case R.id.more_row_about:
                fragment = AboutFragment.newInstance(0);
                break;
            case R.id.more_row_manage_subscription: {
                // open the Play Store subscription management screen
                Context context = getActivity();
                AppLog.log(BillingManager.TAG, "openSubManageScreen");
                // A view intent for the store's subscriptions web address; the system picks the
                // app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                context.startActivity(intent);
                AnalyticsTracker.logEvent(FIREBASE_ANALYTICS_MANAGE_SUBSCRIPTION);
                break;
            }
            case R.id.more_row_upgrade:
                Bundle bundle = new Bundle();
                // Passes the bar heights currently held by the shared view model as arguments to
                // the subscription sheet.
                bundle.putInt("statusBarHeight", subscriptionSizeViewModel.getStatusBarHeight().getValue());
                bundle.putInt("navigationBarHeight", subscriptionSizeViewModel.getNavigationBarBaseHeight().getValue());
                // Shown as a dialog through the home activity's fragment manager rather than
                // pushed with addFragment.
                SubscriptionBaseFragment.newInstance(bundle).show(getHomeActivity().getSupportFragmentManager(), SubscriptionBaseFragment.TAG);
                break;
            case R.id.more_row_things_to_do:
                fragment = ThingsToDoFragment.newInstance();
                break;
            case R.id.more_row_theme:
                fragment = ThemeFragment.newInstance();
                break;

        }
        if (fragment != null) {
            getHomeActivity().addFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to this screen counts as a new screen view.
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }
}
