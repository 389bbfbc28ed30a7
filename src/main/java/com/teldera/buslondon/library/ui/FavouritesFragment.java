/*
 * Lists the user's favourite bus stops, routes and journeys held by FavouriteManager in a
 * RecyclerView, or an empty-state screen when all three lists are empty. refreshFavourites pushes
 * the three lists into FavouritesAdapter. It runs on creation, on resume, on return from the back
 * stack, after a removal, after a search result and after each server refresh. onResume reads the
 * saved stop and route lists from the "FavouriteManager" shared preferences, asks the server for
 * fresh details, and redraws once the shared ApiCallbacks have stored them. A tap opens
 * FavouritesEditFragment with an ID and type it can look up, a long press asks before removing,
 * and the search button starts SearchActivity, whose chosen stop or route onActivityResult adds.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.RateHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.SearchActivity;
import com.teldera.buslondon.library.adapters.FavouritesAdapter;
import com.teldera.buslondon.library.managers.ApiCallbacks;
import com.teldera.buslondon.library.managers.FavouriteManager;

import java.util.ArrayList;

import org.json.JSONArray;

import models.FavouriteJourney;
import models.FavouriteRoute;
import models.FavouriteStop;

public class FavouritesFragment extends BaseFragment implements FavouritesAdapter.TapListener {

    public static final String TAG = "FavouritesFragment";

    private RecyclerView favouritesRecyclerView;
    private Button favouritesAddMoreButton;
    private RelativeLayout noFavouritesSetEmptyView;
    private ImageView noFavouritesSetImage;
    private FavouritesAdapter adapter;
    /**
     * Set through setParent; when present, onCreateView removes the container's padding.
     */
    private BookmarksBaseFragment parent;

    /* Static constructor */
    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        if(parent != null){
            ((RelativeLayout)view.findViewById(R.id.main_bookmark_container)).setPaddingRelative(0,0,0,0);
        }

        favouritesRecyclerView = view.findViewById(R.id.favourites_recycler_view);
        favouritesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        favouritesAddMoreButton = (Button) view.findViewById(R.id.favourite_add_new_button);
        // Hidden here; refreshFavourites decides whether it shows.
        favouritesAddMoreButton.setVisibility(View.GONE);
        favouritesAddMoreButton.setOnClickListener(this::onSearchClick);

        // Empty view
        noFavouritesSetEmptyView = view.findViewById(R.id.favourites_empty_view);
        noFavouritesSetImage = view.findViewById(R.id.favourites_imageview);

        adapter = new FavouritesAdapter(getActivity(), this);
        favouritesRecyclerView.setAdapter(adapter);

        view.findViewById(R.id.favourite_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Search mode 3 and request code 10002 pair with onActivityResult, which handles
                // only request 10002. The referrer and prefix are recorded after the launch.
                intent.putExtra("search_mode", 3);
                startActivityForResult(intent, 10002);
                AppUtils.saveReferrer("favourites");
                AppUtils.setPrefix("Favourites");
            }
        });

        // Needs the adapter and views found above, since it fills the adapter and sets their
        // visibility.
        refreshFavourites(true);

        if(getHomeActivity().getSupportActionBar() != null){
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        return view;
    }

    // search
    private void onSearchClick(View v){
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_mode", 3);
        startActivityForResult(intent, 10002);
        AppUtils.saveReferrer("favourites");
        AppUtils.setPrefix("Favourites");
    }

    @Override
    public boolean onBackPressed() {
        if(getHomeActivity() != null){
            // Back on this tab moves the selection to the nearby tab and records a significant
            // event for RateHelper; the base class then decides the result.
            getHomeActivity().setActiveTab(R.id.action_nearby);
        }
        RateHelper.onSignificantEvent(getContext(), "FavouritesFragment");
        return super.onBackPressed();
    }

    @Override
    public void resumeFromBackStack() {
        // Returning to the top of the stack redraws without the entry animation, picking up any
        // edits made in FavouritesEditFragment.
        super.resumeFromBackStack();

        if(getHomeActivity() != null){
            if(getHomeActivity().getSupportActionBar() != null){
                getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        refreshFavourites(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu, so this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Load favourites. On the way back from the search, onActivityResult has added the chosen
    // stop or route by now, so the request asks for it too and the answer keeps it.
    @Override
    public void onResume() {
        super.onResume();

        // request fresh data for the saved stops
        ApiCallbacks stopCallbacks = ApiCallbacks.getInstance();
        Context context = getContext();
        Application application = BusLondonApplication.instance;
        String stopList = application.getSharedPreferences("FavouriteManager", 0).getString("FavouriteStopList", null);
        if (stopList != null) {
            try {
                JSONArray array = new JSONArray(stopList);
                StringBuilder builder = new StringBuilder("");
                for (int i = 0; i < array.length(); i++) {
                    builder.append(array.optJSONObject(i).optString(context.getString(R.string.fav_stop_atco)));
                    builder.append(",");
                }
                // The wrapper lets the shared stopsCallback store the answer before this screen
                // redraws.
                new CommsTask(redrawing(stopCallbacks.stopsCallback)).execute(ApiUrls.INSTANCE.stopCodeSearchUrl(builder.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // request fresh data for the saved routes
        ApiCallbacks routeCallbacks = ApiCallbacks.getInstance();
        Context routeContext = getContext();
        String routeList = BusLondonApplication.instance.getSharedPreferences("FavouriteManager", 0)
                .getString("FavouriteRouteList", null);
        if (routeList != null) {
            try {
                JSONArray array = new JSONArray(routeList);
                StringBuilder builder = new StringBuilder("");
                for (int i = 0; i < array.length(); i++) {
                    builder.append(array.optJSONObject(i).optString(routeContext.getString(R.string.fav_route_mxd_id)));
                    builder.append(",");
                }
                new CommsTask(redrawing(routeCallbacks.routesCallback)).execute(ApiUrls.INSTANCE.remoteRoutesUrl(builder.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Draws the current lists at once with animation; server answers arrive later and trigger
        // a redraw without animation.
        refreshFavourites(true);
    }

    /** Saves the server's fresh details through the given callback, then shows them. */
    private CommsTask.Callback redrawing(CommsTask.Callback saving) {
        // The saving callback runs first, so the redraw reads the updated manager lists. The
        // redraw is skipped once the fragment's view is gone, and failures are only forwarded.
        return new CommsTask.Callback() {
            @Override
            public void onSuccess(String response) {
                saving.onSuccess(response);
                if (getView() != null) {
                    refreshFavourites(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                saving.onFailure(e);
            }
        };
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_bookmarks);
    }

    /* refresh recyclerview */
    private void refreshFavourites(Boolean showLayoutAnimation) {
        ArrayList<FavouriteStop> favouriteStops = FavouriteManager.getInstance().stops;
        ArrayList<FavouriteRoute> favouriteRoutes = FavouriteManager.getInstance().routes;
        ArrayList<FavouriteJourney> favouriteJourneys = FavouriteManager.getInstance().journeys;
        ArrayList<Object> combinedResults = new ArrayList<>();

        combinedResults.add("");
        // The adapter receives all three lists, then combineResults merges them.
        if (adapter != null) {
            adapter.addSearchStops(favouriteStops);
            adapter.addSearchRoutes(favouriteRoutes);
            adapter.addSearchJourneys(favouriteJourneys);
            adapter.combineResults();
        }

        // Show actual stuff
        noFavouritesSetEmptyView.setVisibility(View.GONE);
        favouritesRecyclerView.setVisibility(View.VISIBLE);
        favouritesAddMoreButton.setVisibility(View.VISIBLE);

        // If favourites are empty
        if (favouriteStops != null && favouriteRoutes != null && favouriteJourneys != null && favouriteStops.isEmpty() && favouriteRoutes.isEmpty() && favouriteJourneys.isEmpty()) {
            // Show favourites empty screen
            noFavouritesSetEmptyView.setVisibility(View.VISIBLE);

            // The R.raw.btl_fav image is loaded through Glide only while an activity is attached.
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(R.raw.btl_fav)
                        .into(noFavouritesSetImage);
            }

            // Hide all the other stuff
            favouritesRecyclerView.setVisibility(View.GONE);
            favouritesAddMoreButton.setVisibility(View.GONE);
        }

        // true on creation, resume, removal and search results; false on return from the back
        // stack and on server refreshes.
        if (showLayoutAnimation) {
            runLayoutAnimation(favouritesRecyclerView);
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();

        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_downwards);

        // notifyDataSetChanged makes every row lay out again, and scheduleLayoutAnimation plays
        // R.anim.layout_animation_downwards on that layout; without an adapter nothing is
        // animated.
        if (recyclerView.getAdapter() != null) {
            recyclerView.setLayoutAnimation(controller);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public void onTappedObject(Object object) {
        if(getHomeActivity() != null){
            if(object instanceof FavouriteRoute){
                // The ID and type string must match what FavouritesEditFragment.onAttach compares:
                // the routeId, the ATCO code, or the two LatLng strings joined by
                // FAV_ID_JOURNEY_DIVIDER.
                String bookToEditId = ((FavouriteRoute) object).routeId;
                getHomeActivity().addFragment(FavouritesEditFragment.newInstance(bookToEditId,"FavouriteBusRoute"));
            } else if(object instanceof FavouriteStop){
                String bookToEditId = ((FavouriteStop) object).atco;
                getHomeActivity().addFragment(FavouritesEditFragment.newInstance(bookToEditId,"FavouriteBusStop"));
            } else if(object instanceof FavouriteJourney) {
                FavouriteJourney bookmark = ((FavouriteJourney) object);
                // For example, origin LatLng "A" and destination "B" give the ID "A__B".
                String ID = bookmark.from.getLatLng() + FavouritesEditFragment.FAV_ID_JOURNEY_DIVIDER + bookmark.to.getLatLng();
                getHomeActivity().addFragment(FavouritesEditFragment.newInstance(ID, "FavouriteBusJourney"));
            }
        }
    }

    /* remove */
    private void removeFavourite(Object favouriteObject) {
        if(favouriteObject instanceof FavouriteRoute){
            FavouriteRoute fav = (FavouriteRoute) favouriteObject;
            // Same removal rules as in FavouritesEditFragment, but here the screen stays and
            // redraws with animation.
            FavouriteManager.getInstance().removeRoute(fav.routeId);
        } else if (favouriteObject instanceof FavouriteStop){
            FavouriteStop fav = (FavouriteStop) favouriteObject;
            FavouriteManager manager = FavouriteManager.getInstance();
            String atco = fav.atco;
            fav.getFriendlyName();
            manager.removeStop(atco);
        } else if (favouriteObject instanceof FavouriteJourney){
            FavouriteJourney fav = (FavouriteJourney) favouriteObject;
            FavouriteManager.getInstance().removeJourney(fav);
        }

        refreshFavourites(true);
    }
    /* onclick */
    private void onRemoveConfirmed(Object object, DialogInterface dialog, int which) {
        // One listener serves both dialog buttons, so this check lets only the positive button
        // remove.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            removeFavourite(object);
        }
    }
    @Override
    public void onLongPressObject(Object object) {
        DialogInterface.OnClickListener listener = (dialog, which) -> onRemoveConfirmed(object, dialog, which);
        if(getActivity() != null) {
            // Shown only while attached to an activity.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.remove_bookmark))
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener)
                    .show();
        }
    }

    /* parent fragment */
    public void setParent(BookmarksBaseFragment parent){
        // Must be called before onCreateView for the padding change there to take effect.
        this.parent = parent;
    }

    /* results */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the search started with 10002 and confirmed with RESULT_OK are used.
        // Type 2 is a route, type 1 a stop, and any other type is ignored.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            if (data.getIntExtra("type", 0) == 2) {
                String route = data.getStringExtra("routeMxdId");
                String routeName = data.getStringExtra("name");
                String routeOrigin = data.getStringExtra("origin");
                String routeOriginAtco = data.getStringExtra("destination");

                // The extras are passed to the constructor in the order read, with an empty custom
                // name; addRoute gets false as its second argument.
                FavouriteRoute fav = new FavouriteRoute(route, routeName, routeOrigin, routeOriginAtco, "");
                FavouriteManager.getInstance().addRoute(fav, false);

                // ensure favs are refreshed
                refreshFavourites(true);
            } else if (data.getIntExtra("type", 0) == 1) {
                String stopAtco = data.getStringExtra("atco");
                String stopID = data.getStringExtra("indicator");
                String stopName = data.getStringExtra("name");

                // The stop is built from the ATCO code, name and indicator extras, again with an
                // empty custom name.
                FavouriteStop fav = new FavouriteStop(stopAtco, stopName, stopID, "");
                FavouriteManager.getInstance().addStop(fav, false);

                // ensure favs are refreshed
                refreshFavourites(true);
            }
        }
    }

    /* tags */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
