/*
 * Shows the bus timetable for one stop and route as an expandable list, one row per schedule, each
 * holding its departure hours and minutes. Arguments from newInstance are read in onAttach.
 * onCreateView binds the views, builds the callback and only then starts the CommsTask request, so
 * the callback exists when the request begins. The callback turns the JSON response into
 * TimetableRoute objects in timetableDataItems, and the nested adapter and view holder read that
 * shared list. Hours of 24 or more are wrapped back to a single-day clock before display.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.Logger;
import analytics.AnalyticsTracker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import model.TimetableHourSlot;
import model.TimetableRoute;

public class TimetableFragment extends BaseFragment {

    /**
     * Screen name passed to AnalyticsTracker each time the fragment resumes.
     */
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Timetable";
    public static final String TAG = "TimetableFragment";
    public TextView headerStopName, emptyView;
    public ImageView headerRouteNumberImage;
    public TimetableAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Filled from the arguments bundle in onAttach; they stay null if the fragment was built
     * without arguments.
     */
    private String mxdrouteid, stopId, towardsDestination, stopCode;

    private static final String ARG_STOP_ID = "timetable_stop_id";
    private static final String ARG_MXD_ROUTE_ID = "timetable_mxd_route_id";
    private static final String ARG_TOWARDS_DESTINATION = "timetable_towards_destination";
    private static final String ARG_STOP_CODE = "timetable_stop_code";
    /**
     * Shared by the response callback, which clears and refills it, and by the adapter and view
     * holder, which read it on the main thread.
     */
    public final ArrayList<TimetableRoute> timetableDataItems = new ArrayList<>();
    /**
     * Created in setupCommsObserver; getTimetables hands it to a new CommsTask, so it must be set
     * first.
     */
    private CommsTask.Callback commsObserver;

    /**
     * Expects an "HHMM"-style string; the first two characters are the hour and the rest are kept
     * as the minutes. For example, "2515" has hour 25, which becomes 1 and is prefixed with the
     * R.string.zero text before "15" is added back. Hours below 24 return the input unchanged.
     * Input shorter than two characters or with a non-numeric hour throws, and the caller's catch
     * block handles that.
     */
    private String filterJourneyTime(String unformattedTime){
        String timeMins = unformattedTime.substring(2);
        String timeHours = unformattedTime.substring(0, 2);
        int hours = Integer.parseInt(timeHours);

        if ( hours >= 24) {

            int timeForm = hours - 24;

            if (timeForm < 10){

                timeHours = getString(R.string.zero) + String.valueOf(timeForm);
            } else{

                timeHours = String.valueOf(timeForm);
            }

            return timeHours + timeMins;
        }

        return unformattedTime;
    }

    /**
     * Starts the request for this stop and route; the result arrives through commsObserver. If
     * building the URL or starting the task throws, the error is only printed, so the progress bar
     * stays visible.
     */
    private void getTimetables() {
        Logger.log(TAG, "Requesting timetable details");

        try {
            String url = ApiUrls.INSTANCE.stopTimetablesUrl(stopId, mxdrouteid);
            Logger.log(TAG, url);
            CommsTask commsTask = new CommsTask(commsObserver);
            commsTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Compares the raw hour prefixes before any wrapping. For first "0500" and last "2900", 29 - 5
     * = 24, so the schedule counts as running all day.
     */
    private boolean isJourney24Hours(String firstJourney, String lastJourney) {
        return Integer.parseInt(lastJourney.substring(0,2)) - Integer.parseInt(firstJourney.substring(0,2)) >= 24;
    }

    public TimetableFragment() {

    }

    /**
     * Arguments in order: stop id, mxd route id, destination text for the header, and the stop
     * code used for the route badge.
     */
    public static TimetableFragment newInstance(String param1, String param2, String param3, String param4 ) {
        TimetableFragment fragment = new TimetableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STOP_ID, param1);
        args.putString(ARG_MXD_ROUTE_ID, param2);
        args.putString(ARG_TOWARDS_DESTINATION, param3);
        args.putString(ARG_STOP_CODE, param4);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs the header views bound in onCreateView, so it runs from onCreateView, onResume and
     * resumeFromBackStack.
     */
    private void setCustomTitleView() {
        headerStopName.setText(getString(R.string.towards_caps, towardsDestination));
        // The badge is drawn from stopCode at 64 by 32.
        headerRouteNumberImage.setImageBitmap(AppUtils.createRouteBadge(stopCode, 64, 32));
    }

    private void setupCommsObserver() {
        commsObserver = new CommsTask.Callback() {
            // Parses the whole response into a fresh list. Any missing object along the path gives
            // a null, and the resulting exception is caught below.
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(TAG, response);
                    timetableDataItems.clear();
                    // Expected path is server_response, then timetable, then schedules, an array
                    // with one entry per displayed row.
                    JSONArray jsonArray = new JSONObject(response).optJSONObject("server_response")
                            .optJSONObject("timetable")
                            .optJSONArray("schedules");

                    for (int i=0; i< jsonArray.length(); i++){
                        TimetableRoute entry = new TimetableRoute();
                        entry.name = jsonArray.optJSONObject(i).optString("name");

                        String firstJourney = jsonArray.optJSONObject(i).optJSONObject("first_journey").optString("time");
                        String lastJourney = jsonArray.optJSONObject(i).optJSONObject("last_journey").optString("time");

                        // The all-day check must use the raw times, because filterJourneyTime
                        // would wrap "2900" to "0500" and the difference would be lost.
                        if (isJourney24Hours(firstJourney, lastJourney)) {

                            entry.timeRange = getString(R.string.allDayHrs);

                        } else {
                            firstJourney = filterJourneyTime(firstJourney);
                            lastJourney = filterJourneyTime(lastJourney);
                            entry.timeRange = firstJourney + " - " + lastJourney;
                        }

                        ArrayList<TimetableHourSlot> hourSlots = new ArrayList<>();

                        JSONObject schedule = jsonArray.optJSONObject(i).optJSONObject("times");
                        // Each key of "times" is an hour string. Slots appear in the order the
                        // keys() iterator yields them; they are not sorted here.
                        Iterator<String> keys = schedule.keys();

                        while (keys.hasNext()){
                            String key = keys.next().toString();
                            TimetableHourSlot hourly = new TimetableHourSlot();

                            // Same wrap as filterJourneyTime, applied to a bare hour key. For
                            // example, key "24" gives 0, which is shown as the zero text followed
                            // by "0".
                            if (Integer.parseInt(key) >= 24) {

                                int timeForm = Integer.parseInt(key) - 24;

                                if (timeForm < 10){
                                    hourly.hour = getString(R.string.zero) + String.valueOf(timeForm);
                                } else {
                                    hourly.hour = String.valueOf(timeForm);
                                }

                            } else {
                                hourly.hour = key;
                            }

                            JSONArray minutesArray = schedule.optJSONArray(key);
                            // Joins each entry's "min" value with ", " and adds no separator after
                            // the last one, so [05, 35] becomes "05, 35".
                            StringBuilder minutes = new StringBuilder("");

                            for (int j=0; j<minutesArray.length(); j++){
                                minutes.append(minutesArray.optJSONObject(j).optString("min"));
                                if (j != minutesArray.length() - 1){
                                    minutes.append(", ");
                                }
                            }
                            hourly.minutes = minutes.toString();
                            hourSlots.add(hourly);
                        }
                        entry.hourSlots = hourSlots;
                        timetableDataItems.add(entry);
                    }
                    // The empty view is hidden even when the schedules array had no entries.
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure discards any partly built entries, so the list never shows
                    // half a response.
                    timetableDataItems.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            // A network failure leaves timetableDataItems as it was and only swaps the spinner for
            // the empty message.
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    @Override
    public String getTitle() {
        return getString(R.string.timetables);
    }

    @Override
    public boolean handleHomeButton() {
        getHomeActivity().onBackPressed();
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are read before super.onAttach, so the fields are set before any view code
        // runs.
        if (getArguments() != null) {
            stopId = getArguments().getString(ARG_STOP_ID);
            mxdrouteid = getArguments().getString(ARG_MXD_ROUTE_ID);
            towardsDestination = getArguments().getString(ARG_TOWARDS_DESTINATION);
            stopCode = getArguments().getString(ARG_STOP_CODE);
        }
        super.onAttach(context);
    }

    // hide menu options
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner starts visible and the empty view hidden until the callback decides which
        // one to show.
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);
        progressBar = view.findViewById(R.id.timetable_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        emptyView = view.findViewById(R.id.timetable_empty_view_text);
        emptyView.setVisibility(View.GONE);
        headerRouteNumberImage = view.findViewById(R.id.timetable_route_number);
        headerStopName = view.findViewById(R.id.timetable_stop_name);

        recyclerView = view.findViewById(R.id.timetable_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new TimetableAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // The order matters: the observer must exist before getTimetables, and the adapter must
        // exist before any response can call notifyDataSetChanged.
        setupCommsObserver();
        getTimetables();
        setCustomTitleView();
        // At this point the list is normally still empty; rows appear once onSuccess refills it.
        adapter.notifyDataSetChanged();

        // Turns on the up arrow; handleHomeButton maps it to back navigation.
        if (getHomeActivity().getSupportActionBar() != null){
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
        // Re-applies the header each time the fragment resumes, in case the shared header views
        // were changed elsewhere.
        setCustomTitleView();
    }

    @Override
    public void resumeFromBackStack() {
        super.resumeFromBackStack();
        setCustomTitleView();
    }

    /**
     * Inner class so it reads the fragment's timetableDataItems directly; the item count always
     * follows that list.
     */
    public class TimetableAdapter extends RecyclerView.Adapter{

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            TimetableViewHolder timetableViewHolder = (TimetableViewHolder) holder;
            TimetableRoute dataItem = timetableDataItems.get(position);
            timetableViewHolder.headerText.setText(dataItem.name);
            timetableViewHolder.hourRangeText.setText(dataItem.timeRange);
            // Holders are recycled, so each bind collapses the row and resets the arrow. Without
            // this, a row expanded earlier would carry that state to another schedule.
            timetableViewHolder.childItemsLayout.setVisibility(View.GONE);
            timetableViewHolder.arrowImage.animate().cancel();
            timetableViewHolder.arrowImage.setRotation(0);

            // The hour and minute layouts are indexed in parallel. ensureRows first adds rows
            // when the holder has fewer than this item needs.
            int hourSlots = dataItem.hourSlots.size();
            timetableViewHolder.ensureRows(hourSlots);

            for (int i=0; i<hourSlots; i++){
                ((TextView) timetableViewHolder.childHourLayout.getChildAt(i)).setText(dataItem.hourSlots.get(i).hour);
                ((TextView) timetableViewHolder.childMinutesLayout.getChildAt(i)).setText(dataItem.hourSlots.get(i).minutes);
                // a recycled holder may have hidden these rows for a shorter schedule
                timetableViewHolder.childHourLayout.getChildAt(i).setVisibility(View.VISIBLE);
                timetableViewHolder.childMinutesLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }

            // Rows beyond this schedule's slot count stay in the layout but are hidden, keeping
            // both layouts the same length for later binds.
            int totalHours = timetableViewHolder.childHourLayout.getChildCount();

            if (totalHours > hourSlots){
                for (int i=hourSlots; i<totalHours; i++) {
                    timetableViewHolder.childHourLayout.getChildAt(i).setVisibility(View.GONE);
                    timetableViewHolder.childMinutesLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return timetableDataItems.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.timetable_parent_child_item, parent, false);
            return new TimetableViewHolder(v);
        }

        /**
         * Holds one schedule row: a header that toggles a hidden child section of paired hour and
         * minute text views.
         */
        public class TimetableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final RelativeLayout parentLayout, childItemsLayout;
            public final TextView headerText, hourRangeText;
            public final ImageView arrowImage;
            public final LinearLayout childHourLayout, childMinutesLayout;
            public final Context context;

            public TimetableViewHolder(@NonNull View itemView) {
                super(itemView);

                context = itemView.getContext();
                parentLayout = itemView.findViewById(R.id.tt_parent_layout);
                headerText = itemView.findViewById(R.id.tt_parent_header_text);
                hourRangeText = itemView.findViewById(R.id.tt_parent_hour_range_text);
                arrowImage = itemView.findViewById(R.id.tt_parent_arrow_image);
                childItemsLayout = itemView.findViewById(R.id.tt_child_items_layout);
                childItemsLayout.setVisibility(View.GONE);
                childHourLayout = itemView.findViewById(R.id.tt_child_hour_layout);
                childMinutesLayout = itemView.findViewById(R.id.tt_child_minutes_layout);

                // The number of rows is the largest slot count in timetableDataItems at the time
                // this holder is created. Rows are added afterwards only when a bound item needs
                // more, and are never removed.
                int hours = 0;
                // An empty list gives zero, so holders created before data arrives start with no
                // rows and rely on ensureRows during binding.
                for (int i=0; i<timetableDataItems.size(); i++){
                    int slot = timetableDataItems.get(i).hourSlots.size();
                    if (slot > hours) hours = slot;
                }

                parentLayout.setOnClickListener(this);
                ensureRows(hours);
            }

            /**
             * Starts at the current child count, so asking for fewer rows than already exist adds
             * nothing. It always adds an hour view and a minutes view together, which keeps the
             * two layouts indexed in parallel.
             */
            private void ensureRows(int hours) {
                for (int j=childHourLayout.getChildCount(); j<hours; j++){
                    LinearLayout.LayoutParams lpHour = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            AppUtils.dpToPx(52));
                    LinearLayout.LayoutParams lpMins = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            AppUtils.dpToPx(52));
                    lpHour.setMargins(0, 0, 0, 18);
                    lpMins.setMargins(0, 0, 0, 18);

                    TextView hour = new TextView(context);
                    // Both views of a pair get the row index as id, so neither matches the parent
                    // layout's id in onClick.
                    hour.setId(j);
                    hour.setPadding(24, 16, 24, 16);
                    hour.setGravity(Gravity.CENTER_VERTICAL);
                    hour.setTextColor(Color.WHITE);

                    // Any stop code containing "N" gets the night hour background.
                    if (stopCode.contains("N")) {
                        hour.setBackground(getContext().getDrawable(R.drawable.timetable_hour_background_night));
                    } else {
                        hour.setBackground(getContext().getDrawable(R.drawable.timetable_hour_background));
                    }
                    hour.setMaxLines(2);
                    // The row views share the holder's listener, but onClick only acts on the
                    // parent layout's id.
                    hour.setOnClickListener(this);
                    hour.setTextSize(20);
                    hour.setTypeface(hour.getTypeface(), Typeface.BOLD);

                    childHourLayout.addView(hour, lpHour);

                    TextView minutes = new TextView(context);
                    minutes.setId(j);
                    minutes.setPadding(16, 16, 16, 16);
                    minutes.setGravity(Gravity.CENTER_VERTICAL);
                    minutes.setTextColor(AppUtils.getColor(R.color.black));
                    minutes.setBackground(getContext().getDrawable(R.drawable.timetable_minutes_background));
                    minutes.setMaxLines(2);
                    minutes.setOnClickListener(this);
                    minutes.setTextSize(16);

                    childMinutesLayout.addView(minutes, lpMins);
                }
            }

            @Override
            public void onClick(View v) {

                // Toggles the child section and turns the arrow to 180 degrees when open and back
                // to 0 when closed. Its rotation is reset on every bind.
                if (v.getId() == R.id.tt_parent_layout) {

                    if (childItemsLayout.getVisibility() == View.VISIBLE) {
                        childItemsLayout.setVisibility(View.GONE);
                        arrowImage.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
                    } else {
                        childItemsLayout.setVisibility(View.VISIBLE);
                        arrowImage.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                }
            }
        }
    }

}
