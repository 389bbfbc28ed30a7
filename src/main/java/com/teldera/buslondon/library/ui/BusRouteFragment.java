/*
 * Shows one bus route as a vertical list of stops and as markers on a map, optionally tracking one
 * vehicle when both a stop ATCO code and a registration plate are supplied. Arguments written by
 * newInstance are read in onAttach, and onCreateView builds the views, configures the map, creates
 * the network callback and makes the first request. The callback parses the JSON reply into
 * busStopRoute and then refreshes the list adapter, the header and the map markers in that order.
 * The adapter and updateMap both read busStopRoute. The currentStops and currentMarkers maps link
 * map marker ids to stops and are used by info-window clicks and row clicks. In tracking mode a
 * countdown re-requests the route each time it runs out.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.MapCameraHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;
import com.teldera.buslondon.library.managers.FavouriteManager;

import services.ActivityChecks;
import analytics.AnalyticsTracker;
import app.model.BusStop;
import models.FavouriteRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusRouteFragment extends BaseFragment {
    private static final String TAG = "BusRouteFragment";
    /**
     * Bundle keys shared by the newInstance factories and onAttach; the ATCO and plate keys are
     * always written or omitted together.
     */
    private static final String ARG_MXD_ROUTE_ID = "mxd_route_id";
    private static final String ARG_ATCO_ID = "atco_id";
    private static final String ARG_REG_NUMBER = "reg_number";
    /**
     * The value stored under this key replaces the parsed "towards" text, but only when parsing a
     * vehicle-tracking response.
     */
    private static final String ARG_DESTINATION = "departing_to";
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Route";
    /**
     * Final so the adapter and updateMap always see the same instance; onSuccess refills it in
     * place with clear and addAll instead of reassigning it.
     */
    private final List<BusStop> busStopRoute = new ArrayList<>();
    private String mxdRouteId;
    private String atcoCode;
    private String regPlate;
    private String routeNumber;
    private String fromDestination;
    private String towardsDestination;
    /**
     * Keyed by Marker.getId() and rebuilt from scratch on every updateMap, so entries never
     * outlive the markers they point to; null until the first map update runs.
     */
    private HashMap<String, BusStop> currentStops;
    private HashMap<String, Marker> currentMarkers;
    private RouteStopAdapter adapter;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left on the countdown, from integer division of the remaining milliseconds; a
     * tap on the refresh text only takes effect while this is below 30.
     */
    private long remainingSeconds;
    private String destination;

    private MapView mapView;
    private RecyclerView routeListView;

    /**
     * Index in busStopRoute of the first stop matched by a prediction; stays 0 when no prediction
     * matches.
     */
    private int positionToScroll;

    /**
     * Starts true and is set false by a row tap, a refresh, or the absence of vehicle tracking;
     * once false, nothing in this class sets it back to true.
     */
    private boolean shouldScrollToPosition = true;
    /**
     * Reset to false at the start of each parse and set true when any stop is built without
     * prediction details.
     */
    private boolean routeHasNoPredictions = false;

    public TextView noConnectionTextView;

    private RelativeLayout headerMainView;
    private ImageView headerImage;
    private TextView headerTitle;
    private TextView headerRegistration;
    private ImageView headerRefreshImage;
    private TextView headerRefreshText;

    private CommsTask.Callback commsObserver;

    /**
     * ATCO code and plate are stored only when both are non-null and non-empty, so one missing
     * value drops tracking entirely and the plain route request is used.
     */
    public static BusRouteFragment newInstance(String mxd_route_id, String atco_id, String reg_number) {
        Bundle args = new Bundle();
        args.putString(ARG_MXD_ROUTE_ID, mxd_route_id);
        if (atco_id != null && !atco_id.equals("") && reg_number != null && !reg_number.equals("")) {
            args.putString(ARG_ATCO_ID, atco_id);
            args.putString(ARG_REG_NUMBER, reg_number);
        }
        BusRouteFragment fragment = new BusRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the three-argument form, atco_id and reg_number must be non-null here because equals
     * is called on them directly; empty strings still fall back to the plain route.
     */
    public static BusRouteFragment newInstance(String mxd_route_id, String atco_id, String reg_number, String departingTo) {
        Bundle args = new Bundle();
        args.putString(ARG_MXD_ROUTE_ID, mxd_route_id);
        args.putString(ARG_DESTINATION, departingTo);
        if (!atco_id.equals("") && !reg_number.equals("")) {
            args.putString(ARG_ATCO_ID, atco_id);
            args.putString(ARG_REG_NUMBER, reg_number);
        }
        BusRouteFragment fragment = new BusRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the vehicle-tracking URL only when both tracking values are present, otherwise the
     * plain route URL. The reply is delivered to commsObserver, so setupCommsObserver must have
     * run first. Any exception while building the request is only printed.
     */
    private void getLiveBusLocation() {
        AppLog.debug(TAG, "Requesting route details");

        try {
            String url = null;

            if (regPlate != null && atcoCode != null) {
                // Strips all whitespace from the plate, e.g. "AB12 CDE" becomes "AB12CDE".
                String vehiclePlate = regPlate.replaceAll("\\s+", "");
                url = ApiUrls.INSTANCE.liveRemoteRoutesUrl(mxdRouteId, atcoCode, vehiclePlate);
            } else {
                url = ApiUrls.INSTANCE.remoteRoutesUrl(mxdRouteId);
            }

            new CommsTask(commsObserver).execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchStopDetails(BusStop stop) {
        DeparturesFragment fragment = DeparturesFragment.newInstance(stop);
        getHomeActivity().addFragment(fragment);
    }

    /**
     * Resolves the tapped info window through currentStops. Markers added by a row tap are not
     * stored in that map, so tapping their windows does nothing.
     */
    private final GoogleMap.OnInfoWindowClickListener markerClickListener = new GoogleMap.OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {
            BusStop thisStop = currentStops.get(marker.getId());
            if (thisStop != null) {
                launchStopDetails(thisStop);
            }
        }
    };

    /**
     * Every row uses view type 1 and is bound from busStopRoute by position. selectedPosition is
     * -1 until a row is tapped, and the matching row's stop name is drawn bold.
     */
    public class RouteStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int selectedPosition = -1;

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        public class StopViewHolder extends RecyclerView.ViewHolder {
            public final ImageView legBusIcon;
            public final TextView legTopSegment;
            public final TextView legBottomSegment;
            public final ImageView stopImage;
            public final TextView stopName;
            public final TextView departureTime;
            public final LottieAnimationView departureAnimation;
            public final ImageView scheduledImage;
            public final View highlightView;

            public StopViewHolder(View itemView) {
                super(itemView);
                legBusIcon = itemView.findViewById(R.id.route_list_stop_leg_bus);
                legTopSegment = itemView.findViewById(R.id.route_list_stop_leg_segment_top);
                legBottomSegment = itemView.findViewById(R.id.route_list_stop_leg_segment_bottom);
                stopImage = itemView.findViewById(R.id.route_list_stop_image);
                stopName = itemView.findViewById(R.id.route_list_stop_name);
                departureTime = itemView.findViewById(R.id.route_list_departure_time);
                departureAnimation = itemView.findViewById(R.id.route_list_departure_animation);
                scheduledImage = itemView.findViewById(R.id.route_list_departure_scheduled_image);
                highlightView = itemView.findViewById(R.id.route_highlight_view);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_stop_list_item, parent, false);
            return new RouteStopAdapter.StopViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getActivity() == null) {
                return;
            }
            // getItemViewType returns 1 for every position, so this branch is always taken.
            if (holder.getItemViewType() == 1) {
                final BusStop stop = busStopRoute.get(position);
                final StopViewHolder stopHolder = (StopViewHolder) holder;
                if (stop.hasBus) {
                    stopHolder.legBusIcon.setVisibility(View.VISIBLE);
                } else {
                    stopHolder.legBusIcon.setVisibility(View.GONE);
                }

                if (stop.isHighlighted) {
                    stopHolder.highlightView.setVisibility(View.VISIBLE);
                } else {
                    stopHolder.highlightView.setVisibility(View.GONE);
                }

                // Both branches set every colour, alpha and visibility because holders are
                // recycled. A row reused from a passed stop would otherwise keep its grey,
                // half-transparent look.
                if (stop.isPassed) {
                    stopHolder.departureAnimation.setVisibility(View.GONE);
                    stopHolder.scheduledImage.setVisibility(View.GONE);
                    stopHolder.legTopSegment.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    stopHolder.legTopSegment.setAlpha(0.5f);
                    stopHolder.legBottomSegment.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    stopHolder.legBottomSegment.setAlpha(0.5f);
                    stopHolder.stopImage.setAlpha(0.5f);
                    stopHolder.departureTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                    stopHolder.stopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
                } else {
                    stopHolder.departureAnimation.setVisibility(View.VISIBLE);
                    stopHolder.scheduledImage.setVisibility(View.GONE);
                    stopHolder.legTopSegment.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bus_london_red));
                    stopHolder.legTopSegment.setAlpha(1f);
                    stopHolder.legBottomSegment.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bus_london_red));
                    stopHolder.legBottomSegment.setAlpha(1f);
                    stopHolder.stopImage.setAlpha(1f);
                    stopHolder.departureTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    stopHolder.stopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                }

                // Runs after the passed/upcoming branch, so the scheduled icon also appears on
                // passed stops. It shows when the time is null, empty or "30+ mins" (compared
                // ignoring case).
                if (stop.arrivalTime == null || stop.arrivalTime.equals("") || stop.arrivalTime.equalsIgnoreCase("30+ mins")) {
                    stopHolder.scheduledImage.setVisibility(View.VISIBLE);
                }

                // Both leg segments are reset to visible first, then the first row loses its top
                // segment and the last row its bottom one. A single-stop route hides both.
                stopHolder.legTopSegment.setVisibility(View.VISIBLE);
                stopHolder.legBottomSegment.setVisibility(View.VISIBLE);
                if (position == 0) {
                    stopHolder.legTopSegment.setVisibility(View.GONE);
                }

                if (position == busStopRoute.size() - 1) {
                    stopHolder.legBottomSegment.setVisibility(View.GONE);
                }
                stopHolder.stopImage.setImageBitmap(AppUtils.createStopIcon(stop.indicator, 32));
                stopHolder.stopName.setText(stop.name);
                // The whole arrival text is made bold; RelativeSizeSpan(1) keeps the normal size.
                // The text is cleared, the span appended, then a trailing space added.
                if (stop.arrivalTime != null) {
                    SpannableString ss = new SpannableString(stop.arrivalTime);
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
                    ss.setSpan(new RelativeSizeSpan(1), 0, ss.length(), 0);
                    stopHolder.departureTime.setText("");
                    stopHolder.departureTime.append(ss);
                    stopHolder.departureTime.append(" ");
                }

                // Applied last so it overrides the visibility choices above for every row while
                // the flag is set.
                if (routeHasNoPredictions) {
                    stopHolder.departureTime.setVisibility(View.GONE);
                    stopHolder.departureAnimation.setVisibility(View.GONE);
                    stopHolder.scheduledImage.setVisibility(View.GONE);
                }

                if (position == selectedPosition) {
                    stopHolder.stopName.setTypeface(null, Typeface.BOLD);
                } else {
                    stopHolder.stopName.setTypeface(null, Typeface.NORMAL);
                }

                // The listener captures the bind-time position. A tap stops auto-scrolling, moves
                // the bold highlight by rebinding all rows, and adds an extra marker for the stop,
                // leaving it in place until the next updateMap clears the map. It then centres the
                // camera at zoom 14 and opens the info window of the updateMap marker for the same
                // stop object.
                stopHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shouldScrollToPosition = false;
                        selectedPosition = position;
                        adapter.notifyDataSetChanged();
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {
                                Marker marker = googleMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(stop.latitude, stop.longitude))
                                        .icon(BitmapDescriptorFactory.fromBitmap(
                                                AppUtils.createStopBitmap(stop.indicator, 24, 1, true, false, stop.isPassed))).title(stop.name));
                                marker.setAnchor(1f, 1f);
                                marker.showInfoWindow();

                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stop.latitude, stop.longitude), 14));
                                googleMap.setIndoorEnabled(false);

                                try {
                                    for (String markerId : currentStops.keySet()) {
                                        // Compares by reference, so only a marker created from
                                        // this exact BusStop instance matches, not an equal stop
                                        // from another parse.
                                        if (currentStops.get(markerId) == stop) {
                                            currentMarkers.get(markerId).showInfoWindow();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return busStopRoute.size();
        }
    }

    /**
     * Arguments are copied into fields before super.onAttach and before onCreateView, which checks
     * atcoCode and regPlate to choose the tracking layout.
     */
    @Override
    public void onAttach(Context context) {
        if (getArguments() != null) {
            mxdRouteId = getArguments().getString(ARG_MXD_ROUTE_ID);
            if (getArguments().containsKey(ARG_ATCO_ID) && getArguments().containsKey(ARG_REG_NUMBER)) {
                atcoCode = getArguments().getString(ARG_ATCO_ID);
                regPlate = getArguments().getString(ARG_REG_NUMBER);
            }

            if (getArguments().containsKey(ARG_DESTINATION)) {
                destination = getArguments().getString(ARG_DESTINATION);
            }
        }

        super.onAttach(context);
    }

    /**
     * Order matters at the end: the map is set up, then the callback is created, then the first
     * request is sent with that callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_route, container, false);
        noConnectionTextView = view.findViewById(R.id.bus_route_no_internet_text);
        noConnectionTextView.setVisibility(View.GONE);
        mapView = (MapView) view.findViewById(R.id.bus_stop_mapView);
        // The MapView is created with no saved state.
        mapView.onCreate(null);
        headerMainView = view.findViewById(R.id.bus_stop_header_view);
        headerMainView.setVisibility(View.GONE);
        headerImage = view.findViewById(R.id.bus_stop_header_image);
        headerTitle = view.findViewById(R.id.bus_stop_header_name);
        headerRegistration = view.findViewById(R.id.bus_stop_header_registration);
        headerRefreshImage = view.findViewById(R.id.bus_stop_refresh_image);
        headerRefreshText = view.findViewById(R.id.bus_stop_refresh_text);

        // The refresh controls and countdown exist only in tracking mode. Without tracking,
        // auto-scroll is turned off because no bus position is being followed.
        if (atcoCode != null && regPlate != null) {
            headerRefreshImage.setVisibility(View.VISIBLE);
            headerRefreshText.setVisibility(View.VISIBLE);
            setupCountdownTimer();
        } else {
            shouldScrollToPosition = false;
            headerRefreshImage.setVisibility(View.GONE);
            headerRefreshText.setVisibility(View.GONE);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        adapter = new RouteStopAdapter();
        routeListView = view.findViewById(R.id.route_stop_list);
        routeListView.setLayoutManager(layoutManager);
        routeListView.setAdapter(adapter);

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Fires on every layout pass, not just once. While shouldScrollToPosition stays true, each
        // data refresh that re-lays out the list scrolls again to positionToScroll.
        routeListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (shouldScrollToPosition) {
                    routeListView.smoothScrollToPosition(positionToScroll);
                }
            }
        });

        setupMapView();
        // Must come before getLiveBusLocation, which passes the commsObserver field to CommsTask;
        // otherwise the task would be built with a null callback.
        setupCommsObserver();
        getLiveBusLocation();

        return view;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * One full turn in 500 ms at constant speed around the image centre. The pivot uses integer
     * halves, e.g. a 48 px wide image pivots at 24.
     */
    private void rotateRefreshImage() {
        RotateAnimation rotateAnimation =
                new RotateAnimation(
                        0,
                        360f,
                        headerRefreshImage.getWidth() / 2,
                        headerRefreshImage.getHeight() / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        headerRefreshImage.startAnimation(rotateAnimation);
    }

    /**
     * Everything from the first "(" onward is dropped from the destination, e.g. "Victoria (Stop
     * K)" becomes "Victoria " with its trailing space. The change is written back to the field, so
     * later calls and a saved favourite see the shortened text.
     */
    private void setCustomTitleView() {
        if (this.towardsDestination != null) {
            if (towardsDestination.contains("(")) {
                towardsDestination = towardsDestination.substring(0, towardsDestination.indexOf("("));
            }
            String towards = this.getString(R.string.towards_caps, towardsDestination);
            headerTitle.setText(towards);
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            headerTitle.setPaddingRelative(8, 0, 16, 0);
        }

        // The plate badge appears only when a non-empty plate was passed in; otherwise it is
        // hidden.
        if (regPlate != null && !regPlate.equals("")) {
            headerRegistration.setVisibility(View.VISIBLE);
            headerRegistration.setText(regPlate);
            headerRegistration.setBackgroundResource(R.drawable.vrn_background);
        } else {
            headerRegistration.setVisibility(View.GONE);
        }

        // The route badge is rebuilt on every call, even if routeNumber is still null because no
        // response has arrived yet.
        headerImage.setImageDrawable(new BitmapDrawable(BusLondonApplication.getAppContext().getResources(), AppUtils.createRouteBadge(this.routeNumber, 60, 36)));
        if (this.towardsDestination != null && this.regPlate != null && this.routeNumber != null){
            headerMainView.setVisibility(View.VISIBLE);
        }

        // The header becomes visible once both destination and route number are known. This method
        // never hides it again.
        if (this.towardsDestination != null && this.routeNumber != null){
            headerMainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onFailure shows the no-connection text only when no stops have been loaded yet, so a failed
     * refresh keeps showing the previous route. onSuccess treats any parsing exception as a
     * failure.
     */
    private void setupCommsObserver() {
        commsObserver = new CommsTask.Callback() {
            @Override
            public void onFailure(Exception ex) {
                if (busStopRoute.size() == 0) {
                    noConnectionTextView.setVisibility(View.VISIBLE);
                } else {
                    noConnectionTextView.setVisibility(View.GONE);
                }
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    List<BusStop> newList = new ArrayList<>();
                    JSONObject routeJSON;
                    // Two reply shapes are handled. The plain route reply nests the route under
                    // server_response.routes[0]. The tracking reply puts it under
                    // server_response.route and takes "towards" from the destination argument if
                    // given, else the first name in destination[0].destinations.
                    if (atcoCode == null && regPlate == null) {
                        JSONObject jObject = new JSONObject(response);
                        routeJSON = jObject.optJSONObject("server_response").optJSONArray("routes").optJSONObject(0);
                        routeNumber = routeJSON.optString("service");
                        fromDestination = routeJSON.optJSONArray("origin").optJSONObject(0).optString("stop_name");
                        towardsDestination = routeJSON.optJSONArray("destination").optJSONObject(0).optString("stop_name");
                    } else {
                        JSONObject jObject = new JSONObject(response);
                        routeJSON = jObject.optJSONObject("server_response").optJSONObject("route");
                        routeNumber = routeJSON.optString("service");
                        fromDestination = routeJSON.optJSONArray("origin").optJSONObject(0).optString("stop_name");
                        if (destination != null) {
                            towardsDestination = destination;
                        } else {
                            towardsDestination = routeJSON.optJSONArray("destination").optJSONObject(0).optJSONArray("destinations").optString(0);
                        }
                    }

                    // Stops without both geo_lat and geo_long are skipped entirely. The
                    // first/middle/last type (0/1/2) comes from the index in the JSON array, not
                    // the filtered list, so a skipped first stop leaves no type 0 entry.
                    final JSONArray stopsJSONArray = routeJSON.optJSONArray("stops_on_route");
                    boolean isFirstPrediction = true;
                    boolean hasCurrentBus = false;
                    routeHasNoPredictions = false;
                    for (int i = 0; i < stopsJSONArray.length(); i++) {
                        if (stopsJSONArray.getJSONObject(i).has("geo_lat") && stopsJSONArray.getJSONObject(i).has("geo_long")) {
                            int mStopType = 1;
                            if (i == 0) {
                                mStopType = 0;
                            } else if (i == stopsJSONArray.length() - 1) {
                                mStopType = 2;
                            }

                            // Every prediction with a matching stop_id is scanned; the last match
                            // supplies the arrival time. The first stop matched anywhere on the
                            // route sets positionToScroll and hasCurrentBus. Later matches clear
                            // hasCurrentBus. Stops with no match leave it unchanged, so it carries
                            // over from the previous match.
                            String mPrediction = "";
                            if (routeJSON.has("predictions")) {
                                JSONArray predictionsArray = routeJSON.optJSONArray("predictions");
                                for (int j = 0; j < predictionsArray.length(); j++) {
                                    if (predictionsArray.optJSONObject(j).optString("stop_id").equals(stopsJSONArray.optJSONObject(i).optString("stop_id"))) {
                                        if (isFirstPrediction) {
                                            positionToScroll = newList.size();
                                            hasCurrentBus = true;
                                            isFirstPrediction = false;
                                        } else {
                                            hasCurrentBus = false;
                                        }
                                        mPrediction = predictionsArray.optJSONObject(j).optString("arrival_time");
                                    }
                                }

                                // The details list holds five entries in a fixed order, and the
                                // BusStop constructor receives them positionally. For stops A, B,
                                // C with predictions only for B and C: A gets ("", true, false), B
                                // gets (timeB, false, true) with positionToScroll 1, and C gets
                                // (timeC, false, false).
                                ArrayList<Object> mDetails = new ArrayList<>();
                                mDetails.add(mPrediction);
                                mDetails.add(isFirstPrediction);
                                mDetails.add(hasCurrentBus);
                                mDetails.add(mStopType);
                                mDetails.add(stopsJSONArray.optJSONObject(i).optString("stop_id"));
                                newList.add(new BusStop(stopsJSONArray.optJSONObject(i), getContext(), mDetails));
                            } else {
                                // This is reset before each response is parsed. While it is true,
                                // the adapter hides times, animations and scheduled icons on every
                                // row.
                                routeHasNoPredictions = true;
                                newList.add(new BusStop(stopsJSONArray.optJSONObject(i), getContext(), null));
                            }
                        }
                    }

                    // The shared list is replaced in place and the adapter notified before the
                    // header and map are refreshed, so updateMap reads the new stops.
                    busStopRoute.clear();
                    busStopRoute.addAll(newList);
                    adapter.notifyDataSetChanged();
                    noConnectionTextView.setVisibility(View.GONE);
                    setCustomTitleView();
                    updateMap();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }
        };
    }

    /**
     * A 31-second timer ticking each second shows the seconds left in the header. When it finishes
     * it refetches, spins the icon and restarts, so it repeats until cancelled in onPause, onStop
     * or onDestroyView.
     */
    private void setupCountdownTimer() {
        headerRefreshText.setText(getString(R.string.default_countdown_time));
        headerRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh is accepted only when remainingSeconds is below 30, so taps
                // just after a restart are ignored. It follows the same steps as onFinish and
                // restarts the full countdown.
                if (remainingSeconds < 30) {
                    countDownTimer.cancel();
                    shouldScrollToPosition = false;
                    getLiveBusLocation();
                    rotateRefreshImage();
                    countDownTimer.start();
                }
            }
        });

        countDownTimer = new CountDownTimer(31000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 30999 ms left shows as 30.
                remainingSeconds = millisUntilFinished / 1000;
                headerRefreshText.setText(Objects.toString(remainingSeconds, ""));
            }

            public void onFinish() {
                countDownTimer.cancel();
                shouldScrollToPosition = false;
                getLiveBusLocation();
                rotateRefreshImage();
                countDownTimer.start();
            }
        }.start();
    }

    /**
     * Applies one-time map settings. It uses the dark style in night mode and starts at a fixed
     * point at zoom 14 until updateMap moves the camera. The my-location layer is enabled only if
     * fine or coarse location permission is granted.
     */
    private void setupMapView() {
        if (ActivityChecks.isAvailable(getActivity()) && mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    // getMapAsync can call back after the fragment has detached, and the steps
                    // below need an Activity and resources.
                    if (getActivity() == null) {
                        return;
                    }
                    MapsInitializer.initialize(getActivity());
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                    mMap.setIndoorEnabled(false);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mMap.setOnInfoWindowClickListener(markerClickListener);

                    boolean darkThemeEnabled = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    if (darkThemeEnabled) {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.dark_map));
                    }

                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.50, -0.13), 14));

                    // Returns before setMyLocationEnabled when neither location permission is
                    // granted.
                    if (ActivityCompat.checkSelfPermission(getHomeActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getHomeActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mMap.setMyLocationEnabled(true);
                }
            });
        }
    }

    /**
     * Rebuilds all markers and both id maps from busStopRoute, one marker per stop. The camera is
     * first fitted to every stop. If any stop is highlighted, it then zooms to 14 on the last
     * highlighted stop, whose info window is also opened.
     */
    private void updateMap() {
        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap mMap) {
                    mMap.setIndoorEnabled(false);
                    // Markers from the previous update are removed before the new set is added.
                    mMap.clear();
                    currentMarkers = new HashMap<>();
                    currentStops = new HashMap<>();
                    synchronized (busStopRoute) {
                        List<LatLng> mPositions = new ArrayList<>();
                        Double latitude = null;
                        Double longitude = null;
                        for (BusStop stop : busStopRoute) {
                            LatLng stopCoordinate = new LatLng(stop.latitude, stop.longitude);
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(stopCoordinate)
                                    .icon(BitmapDescriptorFactory.fromBitmap(
                                            AppUtils.createStopBitmap(stop.indicator, 24, 1, true, false, stop.isPassed))).title(stop.name));
                            marker.setAnchor(1f, 1f);
                            currentMarkers.put(marker.getId(), marker);
                            currentStops.put(marker.getId(), stop);

                            mPositions.add(stopCoordinate);
                            if (stop.isHighlighted) {
                                latitude = stop.latitude;
                                longitude = stop.longitude;
                                marker.showInfoWindow();
                            }
                        }
                        MapCameraHelper.moveCameraToBounds(mPositions, mMap, false);
                        if (latitude != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
                        }
                    }
                }
            });
        }
    }

    /**
     * The filled or outlined star reflects the current favourite state. The item title includes
     * mxdRouteId, which onOptionsItemSelected checks before toggling.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.route, menu);
        MenuItem favouriteItem = menu.findItem(R.id.action_route_favourite);
        Drawable icon;
        if (FavouriteManager.getInstance().isRouteFavourite(mxdRouteId)) {
            icon = AppUtils.getTintedDrawable(R.drawable.ic_star_white_24dp);
            favouriteItem.setTitle(getString(R.string.remove_favourite_item, mxdRouteId));
            favouriteItem.setTitleCondensed(getString(R.string.remove_favourite));
        } else {
            icon = AppUtils.getTintedDrawable(R.drawable.ic_star_border_white_24dp);
            favouriteItem.setTitle(getString(R.string.add_favourite, mxdRouteId));
        }
        favouriteItem.setIcon(icon);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is handled only when this fragment is visible and the item title contains
        // this route's id. Anything else goes to the superclass.
        if (item.getItemId() == R.id.action_route_favourite && isVisible() && item.getTitle().toString().contains(mxdRouteId)) {
            toggleFavourite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding stores the route number and endpoints parsed from the last successful response, so
     * these are null if none has arrived. Invalidating the options menu re-runs
     * onCreateOptionsMenu, which flips the star and title.
     */
    private void toggleFavourite() {
        if (FavouriteManager.getInstance().isRouteFavourite(mxdRouteId)) {
            AppLog.info(TAG, "Removed Favourite route " + mxdRouteId);
            FavouriteManager.getInstance().removeRoute(mxdRouteId);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("Route", mxdRouteId);
            AnalyticsTracker.logEvent("Remove_Favourite_Route", paramsMap);
        } else {
            AppLog.info(TAG, "Added Favourite route " + mxdRouteId + " " + routeNumber + " " + fromDestination + " " + towardsDestination);
            FavouriteRoute fav = new FavouriteRoute(mxdRouteId, routeNumber, fromDestination, towardsDestination, "");
            FavouriteManager.getInstance().addRoute(fav, false);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("Route", mxdRouteId);
            AnalyticsTracker.logEvent("Add_Favourite_Route", paramsMap);
        }

        getHomeActivity().invalidateOptionsMenu();
    }

    /**
     * The header is reapplied from the fields already parsed, since returning from the back stack
     * sends no new request.
     */
    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();
        setCustomTitleView();
    }

    /**
     * The countdown restarts from the full 31 seconds on every resume rather than continuing from
     * where it paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
        if (mapView != null) {
            mapView.onResume();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Stopping the timer while paused keeps it from triggering refetches in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Releases the MapView with the fragment's view and stops the timer so its callbacks do not
     * touch views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_route);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returning true tells the caller the home button was handled here by going back.
     */
    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }
}
