/*
 * Shows one planned journey as a header naming the start and end, a list of legs from
 * RoutePlanDetailAdapter, and a map with one polyline per leg. The start, the end and the route
 * travel in the fragment arguments, and onCreate rebuilds journey from the route string. When the
 * map is ready, setupMapView styles it, centres it on the first leg and calls showPolyLines.
 * showPolyLines fills polylines and routeBounds in leg order and then frames the camera through
 * showRouteBound. A tap on a list item sets currentBoundIndex and runs showRouteBound again, which
 * reads those shared arrays at that index.
 */
package com.teldera.buslondon.library.ui;

import app.utils.AppUtils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.adapters.RoutePlanDetailAdapter;

import services.ActivityChecks;

import java.util.ArrayList;

import analytics.AnalyticsTracker;

import model.JourneyLeg;
import model.JourneyResult;

/**
 * Displays detailed information on journeys
 */

public class RoutePlanDetailFragment extends BaseFragment implements RoutePlanDetailAdapter.RouteDetailClickListener {

    private static final String TAG = RoutePlanDetailFragment.class.getSimpleName();
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "JP - Summary";
    /**
     * Used as is when zooming to the journey's end point, and lowered by 4 to 14 for the wider
     * opening view in centreMapToDefault.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 18;
    /**
     * Padding in pixels kept around each bounds box passed to newLatLngBounds, so markers at the
     * edge of a leg are not drawn against the map border.
     */
    private static final int DEFAULT_BOUNDS_PADDING = 88;
    private static final int DEFAULT_POLYLINE_WIDTH = 15;
    /**
     * Base drawing order for every leg line; showRouteBound raises only the selected leg to 101 so
     * it draws over legs that overlap it.
     */
    private static final int POLY_LINE_Z_INDEX = 100;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String KEY_FROM = "key_from";
    private static final String KEY_TO = "key_to";
    private static final String KEY_ROUTE = "key_route";

    private String fromString;
    private String toString;
    private JourneyResult journey;
    private TextView summaryText;
    /**
     * Selects what showRouteBound frames: -1 is the whole journey, 0 to legs.size()-1 is that one
     * leg, and legs.size() is the journey's end point.
     */
    private int currentBoundIndex = -1;
    private MapView mapView;
    /**
     * One bounds box per leg, in the same order as journey.legs and polylines; null until
     * showPolyLines has run on a ready map.
     */
    public ArrayList<LatLngBounds> routeBounds;
    /**
     * Drawn leg lines indexed like journey.legs, so showRouteBound can find the selected leg's
     * line and raise it.
     */
    public Polyline[] polylines;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_route_planner_details);
    }

    /**
     * Sends the home/up button to the activity's back handling and returns true to report the
     * press as handled.
     */
    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }

    /**
     * The journey goes into the arguments as the string form of result.routeData, and onCreate
     * hands that string back to the JourneyResult constructor, so the route can be rebuilt
     * whenever the fragment is recreated from its arguments.
     */
    public static RoutePlanDetailFragment newInstance(String from, String to, JourneyResult result){
        RoutePlanDetailFragment fragment = new RoutePlanDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_FROM, from);
        bundle.putString(KEY_TO, to);
        bundle.putString(KEY_ROUTE, result.routeData.toString());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, journey stays null: the map then uses its fallback centre and draws
        // no lines, and adapter.addResults receives null.
        if (arguments != null) {
            fromString = arguments.getString(KEY_FROM);
            toString = arguments.getString(KEY_TO);
            journey = new JourneyResult(arguments.getString(KEY_ROUTE));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu before the superclass receives it, so items added to it before this
        // point are dropped from this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_plan_detail, container, false);

        // create map
        mapView = (MapView)view.findViewById(R.id.mapView);
        // A MapView must receive the fragment's lifecycle calls; this call pairs with onResume,
        // onPause and onDestroyView below and comes before setupMapView requests the map.
        mapView.onCreate(null);
        setupMapView();

        // add header details
        summaryText = (TextView) view.findViewById(R.id.journey_detail_summary);
        setHeaderView();

        // add detail items
        RoutePlanDetailAdapter adapter = new RoutePlanDetailAdapter(getContext(), this);
        RecyclerView itemList = (RecyclerView) view.findViewById(R.id.journeyRouteList);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemList.setAdapter(adapter);

        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        adapter.addResults(journey);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the map view that onCreateView created; the field keeps pointing at it until
        // onCreateView runs again.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
        mapView.onResume();
    }

    @Override
    public void onClickedBusRouteItemLayout(int selectedIndex) {
        // Stored before the map is requested because showRouteBound reads the field rather than
        // taking the index as an argument.
        currentBoundIndex = selectedIndex;

        if (mapView != null) {
            // getMapAsync hands the map to the callback once it is ready instead of returning it.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    showRouteBound(googleMap);
                }
            });
        }
    }

    private void setHeaderView() {
        // Builds text of the form "<buses_from> <from> <to> <to>" in which only the two place
        // names are bold; each StyleSpan covers its whole SpannableString, from 0 to its length.
        summaryText.setText(getString(R.string.buses_from) + " ");
        SpannableString fromSpan = new SpannableString(fromString);
        fromSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, fromSpan.length(), 0);
        summaryText.append(fromSpan);
        summaryText.append(" " + getString(R.string.to) + " ");
        SpannableString toSpan = new SpannableString(toString);
        toSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, toSpan.length(), 0);
        summaryText.append(toSpan);
    }

    private void setupMapView() {
        if(ActivityChecks.isActivityValid(getActivity())) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The callback can arrive after the fragment has left its activity, so the
                    // activity is checked again before it is used for initialisation and the
                    // permission checks.
                    if (getActivity() == null) {
                        return;
                    }
                    MapsInitializer.initialize(getActivity());
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);

                    // Masks uiMode down to its night bits; only UI_MODE_NIGHT_YES loads the dark
                    // style from R.raw.dark_map, and otherwise the default style stays.
                    int currentNightMode = getResources().getConfiguration().uiMode
                            & Configuration.UI_MODE_NIGHT_MASK;
                    boolean darkThemeEnabled = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
                    if (darkThemeEnabled) {
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                                getContext(), R.raw.dark_map));
                    }

                    // Either location permission is enough. Enabling the my-location layer
                    // without one throws a SecurityException.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }

                    // Centres first so the map has a starting view even when journey is null or
                    // drawing fails; showPolyLines then animates from this view to the route.
                    centreMapToDefault(googleMap);

                    if (journey != null) {
                        // An exception while drawing, such as from a coordinate string that
                        // Double.parseDouble rejects, is printed here and leaves on the map the
                        // legs drawn before it.
                        try {
                            showPolyLines(googleMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void centreMapToDefault(GoogleMap map) {
        // Each condition guards the next get(0): legs must exist and be non-empty, and the first
        // leg must have a first point that is not null.
        if (journey != null && journey.legs != null && journey.legs.size() > 0 && journey.legs.get(0).getPoints().size() > 0 && journey.legs.get(0).getPoints().get(0) != null) {
            LatLng startLatLng = journey.legs.get(0).getPoints().get(0);
            // Zooms to 18 - 4 = 14 on the first leg's first point; without one, the fixed
            // coordinate below is used at the same zoom.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, DEFAULT_ZOOM_LEVEL - 4));
        } else {
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(51.5, -0.13), DEFAULT_ZOOM_LEVEL - 4));
        }
    }

    private void showPolyLines(final GoogleMap map) {
        int index = 0;
        routeBounds = new ArrayList<>();
        // Sized to the leg count and filled at the same index as routeBounds, so index i refers to
        // leg i in both.
        polylines = new Polyline[journey.legs.size()];

        for (JourneyLeg leg : journey.legs) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // determine link colour
            int linkColour = ContextCompat.getColor(getActivity(), R.color.accent);
            // Walk legs, matched case-insensitively, get the walking colour, and every other mode
            // keeps the accent colour.
            if (leg.mode.equalsIgnoreCase("Walk")) {
                linkColour = ContextCompat.getColor(getActivity(), R.color.walking_link_colour);
            }

            // add first map item (pin or icon)
            double fromLat = Double.parseDouble(leg.from.latitude);
            double fromLon = Double.parseDouble(leg.from.longitude);
            LatLng fromPoint = new LatLng(fromLat, fromLon);
            // Every leg gets a marker at its start, and only the last leg also gets one at its
            // end, so a journey of n legs shows n + 1 markers.
            addMapLegIcons(map, fromPoint, leg.mode, leg.from.label);

            // only add final icon (pin or icon) if this is final journey leg
            if (index == journey.legs.size() -1) {
                double toLat = Double.parseDouble(leg.to.latitude);
                double toLon = Double.parseDouble(leg.to.longitude);
                LatLng toPoint = new LatLng(toLat, toLon);
                addMapLegIcons(map, toPoint, leg.mode, leg.to.label);
            }

            ArrayList<LatLng> points = leg.getPoints();

            // a leg without its own points gets a hidden line joining its neighbours
            boolean drawDotOnly = false;

            // add polyline
            PolylineOptions options = new PolylineOptions().width(DEFAULT_POLYLINE_WIDTH)
                    .color(linkColour);
            // This branch reads legs index-1 and index+1, falling back to the leg's own from/to
            // where there is no neighbour on that side.
            if(points.size() == 0){
                // The hidden line still gets two points and adds them to the bounds, so selecting
                // this leg frames the gap between its neighbours; for three legs where the middle
                // one has no points, it runs from leg 0's to point to leg 2's from point.
                drawDotOnly = true;

                LatLng startPoint = index > 0
                        ? new LatLng(Double.parseDouble(journey.legs.get(index-1).to.latitude), Double.parseDouble(journey.legs.get(index-1).to.longitude))
                        : fromPoint;
                options.add(startPoint);
                LatLng endPoint = index < journey.legs.size() - 1
                        ? new LatLng(Double.parseDouble(journey.legs.get(index+1).from.latitude), Double.parseDouble(journey.legs.get(index+1).from.longitude))
                        : new LatLng(Double.parseDouble(leg.to.latitude), Double.parseDouble(leg.to.longitude));
                options.add(endPoint);

                builder.include(startPoint);
                builder.include(endPoint);
            } else {
                for (LatLng ll : points) {
                    options.add(ll);
                    builder.include(ll);
                }
            }

            Polyline polyLine = map.addPolyline(options);
            // 100 is the unselected level; showRouteBound switches each line between this value
            // and 101.
            polyLine.setZIndex(POLY_LINE_Z_INDEX);
            polylines[index] = polyLine;

            // store bounds for the journey leg
            LatLngBounds bounds = builder.build();
            // build() has at least one point to work with here: either the two joining points or a
            // non-empty points list.
            routeBounds.add(bounds);

            // Hidden after it has been added, so its slot in polylines is still filled for the
            // z-index loop in showRouteBound.
            if(drawDotOnly){
                polyLine.setVisible(false);
            }

            index ++;
        }

        // Frames the current selection, which is the whole journey on first load unless a leg was
        // selected before the map was ready.
        showRouteBound(map);
    }

    private void addMapLegIcons(GoogleMap map, LatLng point, String legType, String stopNumber) {
        if(point == null){
            return;
        }

        MarkerOptions options = new MarkerOptions();
        // An anchor of (0.5, 0.5) puts the centre of the round icon on the point, not its bottom
        // edge.
        options.position(point)
                .anchor(0.5f, 0.5f);

        Bitmap bitmap;
        if(legType.equalsIgnoreCase("Walk")){
            int sizeDP = 24;
            bitmap = AppUtils.createWalkIcon(sizeDP);
        }else if(stopNumber != null && stopNumber.length() > 0 && !stopNumber.equals("null")){
            int sizeDP = 24;
            int sizePX = AppUtils.dpToPx(sizeDP);
            bitmap = Bitmap.createBitmap(sizePX, sizePX, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(AppUtils.getColor(R.color.bus_london_red));
            paint.setAntiAlias(true);
            // The filled circle's radius is half the bitmap width, so it fills the square; a 72 px
            // bitmap gives radius 36 centred at (36, 36).
            canvas.drawCircle(sizePX / 2, sizePX / 2, sizePX / 2, paint);
            paint = new Paint();
            paint.setColor(AppUtils.getColor(R.color.white));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The text size is 60% of the bitmap size, 43.2 px for a 72 px bitmap, and
            // Align.CENTER centres it horizontally on x = width / 2.
            paint.setTextSize(sizePX * 0.6f);
            int xPos = (canvas.getWidth() / 2);
            // ascent is negative and descent is positive, so subtracting their average from the
            // vertical centre moves the baseline down just enough to centre the glyphs in the
            // circle.
            int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(stopNumber, xPos, yPos, paint);
        }else{
            bitmap = AppUtils.createStopIconFlagged("", 24, false);
        }
        map.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    private void showRouteBound(GoogleMap map) {
        try {
            // Fits every leg's from and to points rather than the drawn line points, and does not
            // read routeBounds.
            if (currentBoundIndex == -1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (JourneyLeg leg : journey.legs) {
                    double fromLat = Double.parseDouble(leg.from.latitude);
                    double fromLon = Double.parseDouble(leg.from.longitude);
                    double toLat = Double.parseDouble(leg.to.latitude);
                    double toLon = Double.parseDouble(leg.to.longitude);
                    LatLng fromPoint = new LatLng(fromLat, fromLon);
                    LatLng toPoint = new LatLng(toLat, toLon);

                    builder.include(fromPoint);
                    builder.include(toPoint);
                }
                // With no legs the builder has no points and build() throws; the catch below
                // prints it.
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DEFAULT_BOUNDS_PADDING));
            } else if (currentBoundIndex != journey.legs.size()) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds.get(currentBoundIndex), DEFAULT_BOUNDS_PADDING));

                for (int i = 0; i < polylines.length; i++) {
                    Polyline polylineItem = polylines[i];
                    if (i == currentBoundIndex) {
                        polylineItem.setZIndex(POLY_LINE_Z_INDEX + 1);
                    } else {
                        polylineItem.setZIndex(POLY_LINE_Z_INDEX);
                    }
                }
            } else {
                // One past the last leg zooms to 18 on the last leg's final drawn point, and a
                // last leg without points falls back to its stored bounds at legs.size()-1.
                ArrayList<LatLng> points = journey.legs.get(journey.legs.size() - 1).getPoints();
                if (points.size() > 0) {
                    LatLng finalPoint = points.get(points.size() - 1);
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(finalPoint, DEFAULT_ZOOM_LEVEL));
                } else {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            routeBounds.get(currentBoundIndex - 1),
                            DEFAULT_BOUNDS_PADDING));
                }
            }
        }catch (Exception e){
            // Before showPolyLines has run, routeBounds and polylines are null, and indices
            // outside -1..legs.size() have no bounds, so these cases end here.
            e.printStackTrace();
        }
    }
}
