/*
 * Shows the bus stops around a location both as a list and as tappable map markers, and lets the
 * user open a stop's departures, start a search, or pick a new point by long-pressing the map. On
 * resume, findUser or initLocationRequest calls requestLocation, which checks location providers
 * and permissions and then either asks for permission, falls back to the default central London
 * coordinates, or reads the device's last known location. Each of these ends in
 * requestStopsForLocation, whose CommsTask hands the server reply to the callback built in
 * setupCommsListener. That callback fills nearbyStops, refreshes NearbyAdapter and calls updateMap
 * to redraw the markers. Several pieces of state are shared across these calls: nearbyStops, the
 * marker-id maps, the long-press point and launchLocation. onCreateView must run first, because it
 * creates the views, the map and the observer that later requests use.
 */
package com.teldera.buslondon.library.ui;

import app.utils.AppUtils;
import app.utils.ApiUrls;
import app.utils.CommsTask;
import app.utils.Logger;
import app.utils.MapCameraHelper;
import app.utils.PermissionUtils;
import app.location.OnboardingPrefs;
import services.ActivityChecks;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.HomeActivity;
import com.teldera.buslondon.library.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import app.model.BusStop;

/**
 * The fragment forwards its lifecycle calls (create, start, resume, pause, stop, destroy) to
 * mapView, as a MapView embedded in a fragment requires.
 */
public class NearbyFragment extends BaseFragment {
    public static final String TAG = "NearbyFragment";
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Nearby";
    /**
     * Request code that onRequestPermissionsResult matches; permission results carrying any other
     * code are ignored.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 6;
    /**
     * Request code for the app-details settings screen; onActivityResult matches it and runs
     * requestLocation again when the user comes back.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 738;
    /**
     * Holds the last parsed stops. The comms callback replaces the contents under this list's own
     * lock, and updateMap reads it under the same lock, so the map never sees the gap between
     * clear and addAll. Iteration over a copy-on-write list walks a snapshot.
     */
    public final CopyOnWriteArrayList<Object> nearbyStops = new CopyOnWriteArrayList<>();
    /**
     * Handler for the button inside locationLayout. Unless the permission should not show a
     * rationale and PermissionUtils reports it as permanently denied, it asks for fine and coarse
     * location again. Otherwise it sends the user to this app's settings page so the permission
     * can be granted by hand.
     */
    public final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) || !PermissionUtils.isPermanentlyDenied(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionUtils.isPermanentlyDenied(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_LOCATION_PERMISSION);
                }
            } else {
                // user has previously rejected requests to use permission, open the app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package" URI with this app's package name, which points the
                // details-settings intent at this app rather than a list of apps.
                Uri uri = Uri.fromParts("package",
                        getActivity().getPackageName(), null);
                intent.setData(uri);
                // Started for a result so that onActivityResult can reload location once the
                // settings screen closes, whatever the user did there.
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            }
        }
    };
    /**
     * Set by an in-bounds long press. While it is true, requestLocation does not fetch the device
     * location, so the chosen point is not overwritten, and the rationale branch reloads the
     * long-pressed point. Nothing in this class sets it back to false.
     */
    private boolean hasLongClickedToNewLocation = false;
    /**
     * Both maps are keyed by marker id, created together on the first updateMap and cleared
     * together afterwards, so a marker's id always finds the stop it was drawn for.
     */
    private HashMap<String, Marker> currentMarkers;
    private HashMap<String, BusStop> currentStops;
    /**
     * Written together with hasLongClickedToNewLocation; the rationale branch reads it only when
     * that flag is true, so it is non-null there.
     */
    private LatLng longClickLatLng;
    /**
     * Returning true consumes the click, so the map skips its default behaviour of moving the
     * camera and showing the marker's info window.
     */
    private final GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers exist only after updateMap has created currentStops, so the map is non-null
            // by the time a marker can be clicked; an unknown id is ignored.
            BusStop markerStop = currentStops.get(marker.getId());
            if (markerStop != null) {
                launchDeparturesFragment(markerStop);
            }
            return true;
        }
    };
    private final GoogleMap.OnMapLongClickListener longClickListener = new GoogleMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            handleLongClick(latLng);
        }
    };
    private MapView mapView;
    private NearbyAdapter adapter;
    private TextView noStopsTextView;
    private TextView noConnectionTextView;
    private RecyclerView nearbyRecyclerView;
    private ProgressBar nearbyProgressBar;
    /**
     * Created in setupCommsListener during onCreateView; every CommsTask started by
     * requestStopsForLocation reports to this one observer.
     */
    private CommsTask.Callback nearbyStopsObserver;
    private CoordinatorLayout coordinatorLayoutView;
    /**
     * Optional fixed location, supplied through newInstance or set from a place search. When it is
     * non-null, findUser loads stops around it and does not start the device-location flow.
     */
    public Location launchLocation;
    private RelativeLayout locationLayout;

    public static NearbyFragment newInstance(Location launchLocation) {
        NearbyFragment fragment = new NearbyFragment();
        fragment.launchLocation = launchLocation;

        return fragment;
    }

    public static NearbyFragment newInstance() {
        NearbyFragment fragment = new NearbyFragment();

        return fragment;
    }

    /**
     * Moves the camera without animation to the default centre at zoom 14; setupMapView calls it
     * once, and updateMap later refits the camera to the stops.
     */
    private void centreMapToDefault(GoogleMap map) {
        // default to central London
        LatLng latLng = new LatLng(51.50, -0.13);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
    }

    /**
     * Checks the activity first because requestLocation dereferences getActivity() without a null
     * check.
     */
    private void initGoogleApi() {
        Logger.debug(TAG, "initGoogleApi");

        if (getActivity() != null) {
            requestLocation();
        }
    }

    /**
     * Logs the pressed coordinates and whether they fall inside the London bounds. A point inside
     * loads stops there and is remembered, so later requestLocation calls keep it; a point outside
     * only shows the out-of-bounds snackbar and changes nothing.
     */
    private void handleLongClick(LatLng latLng) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Coordinates", latLng.toString());

        if (isPointInDefaultBounds(latLng)) {
            params.put("In_Bounds", "true");
            requestStopsForLocation(latLng.latitude, latLng.longitude);
            hasLongClickedToNewLocation = true;
            longClickLatLng = latLng;
        } else {
            params.put("In_Bounds", "false");
            showSnackBarMessage(R.string.out_of_map_bounds);
        }

        AnalyticsTracker.logEventWithParams("Long_Press_Nearby_Map", params);
    }

    /**
     * Used for taps on a list row or a map marker; logs the stop code and opens departures built
     * from the full BusStop.
     */
    private void launchDeparturesFragment(BusStop busStop) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Stop", busStop.stopCode);
        AnalyticsTracker.logEventWithParams("Selected_Stop", params);

        DeparturesFragment departuresFragment = DeparturesFragment.newInstance(busStop);
        getHomeActivity().addFragment(departuresFragment);
    }

    /**
     * Used for search results, which return only an id; departures are built from the id alone.
     */
    private void launchDeparturesFragment(String stopId) {
        Bundle params = new Bundle();
        params.putString("stop_id", stopId);
        AnalyticsTracker.logBundleEvent("Search_Selected_Stop", params);
        DeparturesFragment departuresFragment = DeparturesFragment.newInstance(stopId);
        getHomeActivity().addFragment(departuresFragment);
    }

    /**
     * Opens the route screen for the id returned by search, passing empty strings for its other
     * two arguments.
     */
    private void launchRoute(String mxdRid, boolean hasSameDestination) {
        Bundle params = new Bundle();
        params.putString("route_id", mxdRid);
        params.putString("has_same_destination", String.valueOf(hasSameDestination));
        AnalyticsTracker.logBundleEvent("Search_Selected_Route", params);
        BusRouteFragment busRouteFragment = BusRouteFragment.newInstance(mxdRid, "", "");
        getHomeActivity().addFragment(busRouteFragment);
    }

    /**
     * Clears the back stack to the root before opening search, so this fragment is on top when the
     * result comes back under request code 10002, which onActivityResult matches.
     */
    private void launchSearch() {
        getHomeActivity().clearBackStackToRoot();

        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        startActivityForResult(searchIntent, 10002);
        AppUtils.saveReferrer("nearby");
        AppUtils.setPrefix(FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    /**
     * Picks one of several outcomes. If both providers are off, it loads the default coordinates.
     * With either permission granted, it reads the device location (unless a long-press point is
     * set) and turns on the my-location layer. If a rationale is due, it shows locationLayout and
     * loads the default or long-pressed point. Otherwise, once onboarding is complete, it asks for
     * permission. It always registers the my-location button listener.
     */
    private void requestLocation() {
        Logger.debug("Location", "requesting location");
        // make sure user wants to use location
        LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // A null LocationManager skips every branch, so no stops are requested and only the button
        // listener below is set.
        if (service != null) {
            boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean enabledWiFi = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Example: GPS off and network location off means no prompt; stops load around the
            // default centre straight away.
            if (!enabledGPS && !enabledWiFi) {
                Logger.debug(TAG, "should location alert");
                // default to central London
                requestStopsForLocation(51.50, -0.13);
            } else {
                if (getActivity() != null) {
                    // Coarse-only permission is enough here; fine location is not required.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(TAG, "request location updates");
                        locationLayout.setVisibility(View.GONE);
                        // we have permission to access location
                        if (!hasLongClickedToNewLocation) {
                            requestLocationUpdates();
                        }

                        if (mapView != null) {
                            // Permission is checked again inside the callback because the map is
                            // delivered asynchronously. setMyLocationEnabled throws a
                            // SecurityException when neither location permission is held.
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    googleMap.setMyLocationEnabled(true);
                                }
                            });
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // user has previously denied the permission but we should show a rationale first
                        Logger.debug(TAG, "should show rationale");
                        // Showing locationLayout exposes the button wired to
                        // locationClickListener, so the user can ask for the permission again.
                        locationLayout.setVisibility(View.VISIBLE);

                        if (!hasLongClickedToNewLocation) {
                            requestStopsForLocation(51.50, -0.13);
                        } else {
                            requestStopsForLocation(longClickLatLng.latitude, longClickLatLng.longitude);
                        }
                    } else {
                        // get permission straight away
                        Logger.debug(TAG, "request permission");
                        // only load location stops after onboarding is complete
                        if (getActivity() != null && OnboardingPrefs.getInstance().isOnboardingComplete(getActivity())) {
                            locationLayout.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                }, REQUEST_LOCATION_PERMISSION);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                }, REQUEST_LOCATION_PERMISSION);
                            }
                        }
                    }
                }
            }
        }

        // A new button listener is set on every call and replaces the previous one. Returning
        // false lets the map still perform its own move to the user's location after the alert
        // check.
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            if (getActivity() == null) {
                                return false;
                            }
                            LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                            if (service != null) {
                                boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                boolean enabledWiFi = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                                // The enable-location alert appears when either provider is off,
                                // not only when both are.
                                if (!enabledGPS || !enabledWiFi) {
                                    // show alert dialog before we request location
                                    showAlertEnableLocation();
                                }
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the fused provider's last known location once per call. With no cached location the
     * success value is null and nothing is requested, so the list keeps whatever it showed before.
     */
    private void requestLocationUpdates() {
        Logger.debug(TAG, "requestLocationUpdates");
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Permission is checked through the application context, so the check works even while the
        // fragment has no activity; without permission the method returns silently.
        if (ContextCompat.checkSelfPermission(BusLondonApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BusLondonApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (getActivity() != null) {
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        // A fix outside the London bounds is moved to the default centre in place.
                        // For example, a last location far outside London shows the snackbar and
                        // then loads stops around the default coordinates.
                        if (!MapCameraHelper.isWithinLondon(location.getLatitude(), location.getLongitude())) {
                            // if location is outside of our defined bounds, default to
                            // central London
                            showSnackBarMessage(R.string.out_of_map_bounds);
                            location.setLatitude(51.50);
                            location.setLongitude(-0.13);
                        }
                        Logger.info(TAG, "Location changed to " + location.toString());
                        requestStopsForLocation(location.getLatitude(), location.getLongitude());
                    }
                }
            });
        }
    }

    /**
     * Builds the request URL from the resolved base URL, the nearby_search format string filled
     * with the coordinate text, and ApiUrls.extraParams, then runs it; the reply goes to
     * nearbyStopsObserver, which must already exist.
     */
    private void requestStopsForLocation(double lat, double lon) {
        CommsTask task = new CommsTask(nearbyStopsObserver);
        String latitude = String.valueOf(lat);
        String longitude = String.valueOf(lon);

        if (String.valueOf(lat).contains(",") && String.valueOf(lon).contains(",")) {
            latitude = String.valueOf(lat).replace(",", ".");
            longitude = String.valueOf(lon).replace(",", ".");
        }

        // The format string is resolved through the application context, so building the URL does
        // not depend on the fragment being attached.
        task.execute(ApiUrls.INSTANCE.resolveBaseUrl() + BusLondonApplication.getAppContext().getString(R.string.nearby_search, latitude, longitude) + ApiUrls.extraParams);
    }

    /**
     * Loads the downward layout animation and schedules it, so the rows animate in on the next
     * layout pass; it runs for every non-empty result.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_downwards);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Builds the single callback shared by all stop requests; onCreateView calls this before any
     * request can be made.
     */
    private void setupCommsListener() {
        nearbyStopsObserver = new CommsTask.Callback() {
            @Override
            public void onSuccess(String result) {
                nearbyProgressBar.setVisibility(View.GONE);
                noConnectionTextView.setVisibility(View.GONE);
                // Stops are collected locally first, so a failure partway keeps what was parsed
                // before it. Example: if the third of five items fails, two stops are shown and
                // the snackbar appears.
                final ArrayList<Object> locationStops = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject serverResponse = jsonObject.getJSONObject("server_response");
                    JSONArray stopsJson = serverResponse.getJSONArray("stops");
                    for (int i = 0; i < stopsJson.length(); i++) {
                        JSONObject itemJson = stopsJson.getJSONObject(i);
                        locationStops.add(new BusStop(itemJson, getContext(), null));
                    }

                } catch (Exception e) {
                    Logger.error(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                    // Any failure shows the out-of-bounds message, whether the server_response or
                    // stops key is missing or an item is bad.
                    showSnackBarMessage(R.string.out_of_map_bounds);
                }
                // Clear and addAll run under the lock as one step, so updateMap, which locks the
                // same list, never sees it empty in between.
                synchronized (nearbyStops) {
                    nearbyStops.clear();
                    nearbyStops.addAll(locationStops);
                }
                // The adapter copies the items into its own list, so later changes to nearbyStops
                // do not reach the rows until the next updateStops call.
                adapter.updateStops(nearbyStops);
                // An empty result swaps the list for the no-stops text and skips the row
                // animation.
                if (nearbyStops.size() == 0) {
                    noStopsTextView.setVisibility(View.VISIBLE);
                    nearbyRecyclerView.setVisibility(View.GONE);
                } else {
                    noStopsTextView.setVisibility(View.GONE);
                    nearbyRecyclerView.setVisibility(View.VISIBLE);
                    runLayoutAnimation(nearbyRecyclerView);
                }
                // Markers are redrawn only after a successful reply; onFailure does not call this.
                updateMap();
            }

            @Override
            public void onFailure(Exception e) {
                // Only nearbyStops is cleared here. The adapter and the map are not refreshed, so
                // they keep showing the previous stops while the no-connection text appears.
                nearbyStops.clear();
                noConnectionTextView.setVisibility(View.VISIBLE);
                nearbyProgressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        };
    }

    /**
     * Runs only when ActivityChecks.isMapSupported allows it. Configures the map once and starts at the
     * default centre.
     */
    private void setupMapView() {
        // only load the map view when it can be shown
        if (ActivityChecks.isMapSupported(getActivity())) {

            // Sets up the map's UI, listeners and night style on first delivery of the map; the
            // marker and long-press listeners attached here depend on currentStops and
            // handleLongClick.
            if (mapView != null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        if (getActivity() != null) {
                            MapsInitializer.initialize(getActivity());
                            googleMap.setIndoorEnabled(false);
                            googleMap.getUiSettings().setAllGesturesEnabled(true);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            // Padding is converted from dp to pixels: 16dp at the top and 8dp on
                            // the left, right and bottom.
                            int statusBarHeight = AppUtils.dpToPx(16.0f);

                            int edgePadding = AppUtils.dpToPx(8.0f);

                            googleMap.setPadding(edgePadding, statusBarHeight, edgePadding, edgePadding);
                            googleMap.setOnMarkerClickListener(markerClickListener);
                            googleMap.setOnMapLongClickListener(longClickListener);
                            // When the UI is in night mode, the dark_map raw style is loaded onto
                            // the map.
                            if ((getResources().getConfiguration().uiMode
                                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),
                                        R.raw.dark_map));
                            }
                            // A plain tap shows the long-press hint at most three times per app
                            // version. The count and the version are kept in the "longpress"
                            // preferences.
                            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    try {
                                        final SharedPreferences prefs = getActivity().getSharedPreferences("longpress", 0);
                                        int count = prefs.getInt("showpopupcount", 0);
                                        int ver = prefs.getInt("ver", 0);
                                        PackageInfo pinfo = getActivity().getPackageManager()
                                                .getPackageInfo(getActivity().getPackageName(), 0);
                                        int version = pinfo.versionCode;
                                        // Example: stored ver 5 and current versionCode 6 reset
                                        // count to 0; the hint then shows and count 1 is saved
                                        // with ver 6. When count reaches 3 the hint stops until
                                        // the next version.
                                        if (ver < version) {
                                            count = 0;
                                        }
                                        if (count < 3) {
                                            showSnackBarMessage(R.string.nearby_map_touch_explanation);
                                            count++;
                                        }
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putInt("showpopupcount", count);
                                        edit.putInt("ver", version);
                                        edit.apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            // Starts at the default centre; updateMap later moves the camera to
                            // fit the stops it draws.
                            centreMapToDefault(googleMap);
                        }
                    }
                });
            }
        }
    }

    /**
     * The yes button opens the system location-source settings; no and cancel do nothing. The
     * fragment receives no result from the settings screen.
     */
    private void showAlertEnableLocation() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        alertDialog.setTitle(getString(R.string.enable_location_title));

        alertDialog.setMessage(getString(R.string.enable_location_message));

        alertDialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        alertDialog.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.create().show();
    }

    /**
     * Uses coordinatorLayoutView, which is assigned in onCreateView; the message is a string
     * resource id.
     */
    private void showSnackBarMessage(int message) {
        Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Stores the point as launchLocation, so later findUser calls reload this searched place
     * instead of starting the device-location flow.
     */
    private void showStopsForLocation(double latitude, double longitude) {
        launchLocation = new Location("");
        launchLocation.setLatitude(latitude);
        launchLocation.setLongitude(longitude);
        requestStopsForLocation(latitude, longitude);
    }

    /**
     * Removes every old marker, then adds one marker per BusStop that has coordinates, recording
     * both maps under the new marker's id for markerClickListener.
     */
    private void updateMap() {
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    if (currentMarkers == null) {
                        currentMarkers = new HashMap<>();
                        currentStops = new HashMap<>();
                    } else {
                        for (Marker marker : currentMarkers.values()) {
                            marker.remove();
                        }
                        currentMarkers.clear();
                        currentStops.clear();
                    }
                    synchronized (nearbyStops) {
                        ArrayList<LatLng> latLngs = new ArrayList<>();
                        for (Object obj : nearbyStops) {
                            if (obj instanceof BusStop) {
                                BusStop stop = (BusStop) obj;
                                // A stop whose latitude and longitude are both exactly zero gets
                                // no marker and no bounds point.
                                if (stop.latitude == 0d && stop.longitude == 0d) {
                                    continue;
                                }
                                LatLng newLatLng = new LatLng(stop.latitude, stop.longitude);
                                latLngs.add(newLatLng);

                                // Map icons are drawn at size 24; list rows use size 32.
                                Bitmap bitmap = AppUtils.createStopIcon(stop.indicator, 24);
                                MarkerOptions markerOptions = new MarkerOptions().position(newLatLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(stop.getDisplayName());
                                Marker marker = googleMap.addMarker(markerOptions);
                                currentMarkers.put(marker.getId(), marker);
                                currentStops.put(marker.getId(), stop);
                            }

                            // This call sits inside the loop, so it runs for each item that is not
                            // skipped, using the points gathered so far; the last such call covers
                            // all of them.
                            MapCameraHelper.moveCameraToBounds(latLngs, googleMap, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing until onCreateView has set locationLayout. Without a launch location, it starts
     * the location flow only while OnboardingPrefs.onboardingShown is false and the home activity
     * has a top fragment. With a launch location, it loads stops there.
     */
    public void findUser() {
        Logger.info(TAG, "findUser");

        if (locationLayout != null) {
            locationLayout.setVisibility(View.GONE);

            if (launchLocation == null && OnboardingPrefs.onboardingShown == false && getHomeActivity().peekFragment() != null) {
                initLocationRequest();
            } else {
                if (launchLocation != null) {
                    Logger.info(TAG, "requesting location for intent launched area");
                    requestStopsForLocation(launchLocation.getLatitude(), launchLocation.getLongitude());
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.tab_nearby);
    }

    /**
     * HomeActivity.userDoesNotWantToUseLocation is a static flag set in
     * onRequestPermissionsResult; once it is true, only the default centre is loaded.
     */
    public void initLocationRequest() {
        Logger.debug(TAG, "initLocationRequest");
        if (!HomeActivity.userDoesNotWantToUseLocation) {
            requestLocation();
        } else {
            // load default London
            Logger.debug(TAG, "initLocationRequest user rejected");
            requestStopsForLocation(51.50, -0.13);
        }

    }

    /**
     * Delegates to MapCameraHelper.isWithinLondon, the same check requestLocationUpdates uses for
     * device fixes.
     */
    public boolean isPointInDefaultBounds(LatLng point) {
        return MapCameraHelper.isWithinLondon(point.latitude, point.longitude);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from the settings screen is handled for any resultCode, because only the
        // current permission state matters.
        if (requestCode == REQUEST_LOCATION_SETTINGS && getActivity() != null) {
            locationLayout.setVisibility(View.GONE);
            requestLocation();
        } else if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            // Search type 1 opens a stop by its "atco" extra, 2 opens a route, and 3 loads stops
            // around a chosen place. Any other value does nothing, and missing lat or lon default
            // to 0.
            int searchMode = data.getIntExtra("type", 0);
            switch (searchMode) {
                case 1:
                    String atco = data.getStringExtra("atco");
                    launchDeparturesFragment(atco);
                    break;

                case 2:
                    String mxdRid = data.getStringExtra("routeMxdId");
                    boolean hasSameDestination = data.getBooleanExtra("has_same_destination", false);
                    launchRoute(mxdRid, hasSameDestination);
                    break;

                case 3:
                    double lat = data.getDoubleExtra("lat", 0);
                    double lon = data.getDoubleExtra("lon", 0);
                    showStopsForLocation(lat, lon);
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items left by other fragments from piling up next to this
        // fragment's home menu.
        menu.clear();
        inflater.inflate(R.menu.home, menu);
        Drawable searchDrawable = AppUtils.getTintedDrawable(R.drawable.ic_search_black_24dp);
        menu.findItem(R.id.action_search).setIcon(searchDrawable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Views are looked up first, then setupMapView and setupCommsListener run, so the map and
     * observer exist before onResume can trigger a stop request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        nearbyProgressBar = view.findViewById(R.id.nearby_progress_bar);
        noConnectionTextView = view.findViewById(R.id.nearbyNoConnection);

        // Sets the initial connectivity view only; it is not updated when the connection changes
        // later.
        if (AppUtils.isNetworkConnected()) {
            noConnectionTextView.setVisibility(View.GONE);
        } else {
            nearbyProgressBar.setVisibility(View.GONE);
            noConnectionTextView.setVisibility(View.VISIBLE);
        }

        noStopsTextView = view.findViewById(R.id.nearbyNoStops);
        coordinatorLayoutView = (CoordinatorLayout) view.findViewById(R.id.snackbar_layout);
        locationLayout = view.findViewById(R.id.location_layout);

        Button locationButton = view.findViewById(R.id.location_button);
        locationButton.setOnClickListener(locationClickListener);

        mapView = view.findViewById(R.id.nearbyMapView);
        // Passes null as the map's saved state, so the map starts fresh each time the view is
        // created.
        mapView.onCreate(null);

        setupMapView();
        setupCommsListener();

        // setup recycler
        nearbyRecyclerView = view.findViewById(R.id.nearbyRecyclerView);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getActivity(), CustomLinearLayoutManager.VERTICAL, false);
        nearbyRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NearbyAdapter();
        nearbyRecyclerView.setAdapter(adapter);

        // override scroll behaviour so the app bar cannot be dragged
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        // The cast assumes the app bar's parent is a CoordinatorLayout. Replacing the behaviour
        // with one whose drag callback returns false stops the app bar from being dragged by
        // touch.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as not handled by this fragment.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            AnalyticsTracker.logEvent("Search_Selected");
            launchSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * The result is treated as granted if either entry is granted; index 0 is fine and index 1 is
     * coarse, matching the order of the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "permission results received");
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            AnalyticsTracker.trackPermissionState(getActivity());
            Logger.debug(TAG, "permission is location");
            // location permission request
            HashMap<String, String> params = new HashMap<>();

            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Logger.debug(TAG, "granted location");
                    params.put("Status", "Granted");
                    locationLayout.setVisibility(View.GONE);
                    requestLocation();
                } else {
                    // request location with the default London
                    Logger.debug(TAG, "denied location");
                    params.put("Status", "Denied");

                    if (getActivity() != null) {
                        // Records under the fine-location permission name in "PermissionPrefs"
                        // that the permission has been denied before.
                        SharedPreferences prefs = getActivity().getSharedPreferences("PermissionPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                        editor.apply();

                        // A denial that no longer asks for a rationale marks the user as not
                        // wanting location, which sends initLocationRequest straight to the
                        // default centre from then on.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // user has probably denied permission forever
                            Logger.debug(TAG, "user has probably denied forever");
                            HomeActivity.userDoesNotWantToUseLocation = true;
                            locationLayout.setVisibility(View.GONE);
                        }
                    }

                    // After any denial, stops load around the default centre so the screen is not
                    // left empty.
                    requestStopsForLocation(51.50, -0.13);
                }

                AnalyticsTracker.logEventWithParams("Location_Permission", params);
            } else {
                // An empty result array also sets the flag but loads no stops.
                Logger.debug(TAG, "no grant results - auto deny?");
                HomeActivity.userDoesNotWantToUseLocation = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.setCurrentScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
        Logger.info(TAG, "onResume");

        if (mapView != null) mapView.onResume();
        // Only fine location is checked here, so with coarse-only permission locationLayout keeps
        // its current visibility.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationLayout.setVisibility(View.GONE);
        }

        // Each resume runs findUser unless the user has opted out of location, so returning from
        // system settings can reload stops.
        if (!HomeActivity.userDoesNotWantToUseLocation) {
            findUser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapView != null) mapView.onStop();

        // Hides the no-stops text; the next empty reply shows it again.
        noStopsTextView.setVisibility(View.GONE);
    }

    /**
     * Runs when this fragment returns to the top of the back stack. It hides the up arrow and
     * restarts the location flow under the same conditions findUser uses when there is no launch
     * location.
     */
    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();

        Logger.info(TAG, "resumeFromBackStack");

        if (getHomeActivity().getSupportActionBar() != null) {
            // disable back nav
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (getHomeActivity() != null && launchLocation == null && OnboardingPrefs.onboardingShown == false && getHomeActivity().peekFragment() != null) {
            initLocationRequest();
        }
    }

    /**
     * A single row type; rows read from the adapter's own copy of the stops, not from nearbyStops
     * directly.
     */
    public class NearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_STOP = 0;

        private ArrayList<Object> adapterStops = new ArrayList<>();

        @Override
        public int getItemCount() {
            return adapterStops.size();
        }

        /**
         * Returns null for a position past the end, and onBindViewHolder then leaves that row
         * unbound.
         */
        private Object getItemAt(int position) {
            if (adapterStops.size() > position) {
                return adapterStops.get(position);
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_STOP;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof StopViewHolder) {
                StopViewHolder holder = (StopViewHolder) viewHolder;
                // The cast holds because the comms callback adds only BusStop objects to the list.
                BusStop busStop = (BusStop) getItemAt(position);
                if (busStop != null) {
                    Bitmap bitmap = AppUtils.createStopIcon(busStop.indicator, 32);
                    holder.stopIconView.setImageBitmap(bitmap);
                    holder.stopNameView.setText(busStop.getDisplayName());
                    // A towards value equal to the text "null" hides the towards line.
                    if (busStop.towards.equals("null")) {
                        holder.stopTowardsView.setVisibility(View.GONE);
                    } else {
                        holder.stopTowardsView.setVisibility(View.VISIBLE);
                        holder.stopTowardsView.setText(busStop.towards);
                    }

                    // Example: a distance of "120" shows as a bold, 1.2x-size 120, then a space,
                    // then the R.string.metres text.
                    SpannableString spannableContent = new SpannableString(busStop.distance);
                    spannableContent.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableContent.length(), 0);
                    spannableContent.setSpan(new RelativeSizeSpan(1.2f), 0, spannableContent.length(), 0);

                    holder.stopDistanceView.setText("");
                    holder.stopDistanceView.append(spannableContent);
                    holder.stopDistanceView.append(" ");
                    holder.stopDistanceView.append(getString(R.string.metres));

                    // Rows are recycled, so route chips from an earlier binding are removed before
                    // new ones are added.
                    holder.stopRouteContainer.removeAllViews();
                    // Routes are split on single spaces, and empty tokens from repeated spaces are
                    // skipped. Example: "N9  12 N15" gives N9, an empty token, 12 and N15, which
                    // display as 12, N9, N15.
                    String[] testRoutes = busStop.routes.split(" ");

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins, padding and the 150 width are raw pixels, not dp.
                    params.setMargins(0, 12, 16, 12);

                    ArrayList<TextView> dayRoutes = new ArrayList<>();
                    ArrayList<TextView> nightRoutes = new ArrayList<>();
                    for (int i = 0; i < testRoutes.length; i++) {
                        if (!testRoutes[i].equals("")) {
                            TextView textView = new TextView(getContext());
                            textView.setLayoutParams(params);
                            textView.setPadding(14, 16, 14, 16);
                            textView.setTextAppearance(R.style.route_text_style);
                            textView.setText(testRoutes[i]);
                            textView.setWidth(150);
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                            // A token containing the letter N anywhere gets the night background;
                            // every other token gets the red one.
                            if (testRoutes[i].contains("N")) {
                                textView.setBackground(getContext().getDrawable(R.drawable.route_background_night));
                                nightRoutes.add(textView);
                            } else if (!testRoutes[i].contains("N")) {
                                textView.setBackground(getContext().getDrawable(R.drawable.route_background_red));
                                dayRoutes.add(textView);
                            }
                        }
                    }
                    // Day routes come first and night routes follow, each group keeping the order
                    // it had in the string.
                    dayRoutes.addAll(nightRoutes);

                    for (int i = 0; i < dayRoutes.size(); i++) {
                        holder.stopRouteContainer.addView(dayRoutes.get(i));
                    }

                    // The click handler uses the position captured at bind time and checks it
                    // against the current list size, so a list that has shrunk does not cause an
                    // exception.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adapterStops.size() > 0 && adapterStops.size() > position) {
                                launchDeparturesFragment((BusStop) adapterStops.get(position));
                            }
                        }
                    });
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nearby_stop_item, viewGroup, false);

            return new StopViewHolder(v);
        }

        /**
         * Copies the given items into the adapter's own list and redraws every row.
         */
        public void updateStops(List<Object> stops) {
            adapterStops.clear();
            adapterStops.addAll(stops);
            notifyDataSetChanged();
        }

        /**
         * Looks up the five row views once per inflated row, so binding does not search the view
         * tree again.
         */
        public class StopViewHolder extends RecyclerView.ViewHolder {
            public final ImageView stopIconView;
            public final TextView stopNameView;
            public final TextView stopTowardsView;
            public final TextView stopDistanceView;
            public final FlexboxLayout stopRouteContainer;

            public StopViewHolder(View itemView) {
                super(itemView);
                stopIconView = itemView.findViewById(R.id.stop_id_view);
                stopNameView = itemView.findViewById(R.id.stop_name_view);
                stopTowardsView = itemView.findViewById(R.id.stop_towards_view);
                stopRouteContainer = itemView.findViewById(R.id.stop_route_view);
                stopDistanceView = itemView.findViewById(R.id.stop_distance_view);
            }
        }
    }
}
