/*
 * Feeds a RecyclerView with the departures for a stop. Callers fill the bus list and the
 * alternative list separately, then call combineResults, which merges them into one display list
 * (buses first, then alternatives), reports both counts to the optional section listener and
 * refreshes the view. Nothing changes on screen until combineResults runs. Every row uses one
 * layout and holder, but the binder fills only DepartureBus entries. Row and button taps go to the
 * DepartureClickListener, which gets a timetable or live-bus callback depending on whether the
 * departure has a vehicle id.
 */
package com.teldera.buslondon.library.adapters;

import app.utils.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teldera.buslondon.R;

import java.util.ArrayList;
import java.util.List;

import models.AlternativeResult;
import models.DepartureBus;

public class DepartureHomeStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The single view type: getItemViewType returns it for every position.
     */
    private static final int DEPARTURE_TYPE_BUS = 1;
    private final List<DepartureBus> busResults;
    private final List<AlternativeResult> alternativeResults;
    /**
     * Flattened list that positions index into; it mixes DepartureBus and AlternativeResult
     * objects and is rebuilt only by combineResults.
     */
    private final List<Object> dataList;
    private final Context context;
    private final DepartureClickListener clickListener;
    /**
     * Optional and settable after construction; while null, combineResults skips reporting section
     * counts.
     */
    private SectionListener sectionListener;

    public DepartureHomeStopAdapter(Context context, DepartureClickListener clickListener) {
        busResults = new ArrayList<>();
        alternativeResults = new ArrayList<>();
        dataList = new ArrayList<>();
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Returns null when pos is past the end, e.g. pos 3 on a three-item list; a negative pos still
     * reaches get and throws.
     */
    private Object getItemAt(int pos) {
        if (dataList.size() > pos) {
            return dataList.get(pos);
        }
        return null;
    }

    /**
     * Reads the item at click time rather than bind time. The size check ignores taps on positions
     * the list no longer has. The cast requires a DepartureBus at pos.
     */
    private void bindBusClick(int pos, View v) {
        if (pos < dataList.size()) {
            DepartureBus busResult = (DepartureBus) dataList.get(pos);
            // An empty vehicle id means no tracked vehicle, so the row opens the timetable instead
            // of the live bus.
            if (busResult.vehicleId.equals("")) {
                clickListener.onClickedDepartureBusTimeTable(busResult);
            } else {
                clickListener.onClickedDepartureBus(busResult);
            }
        }
    }

    /**
     * Uses the departure captured at bind time, not a lookup by position.
     */
    private void bindTimetableClick(DepartureBus busResult, View v) {
        clickListener.onClickedDepartureBusTimeTable(busResult);
    }

    /**
     * Always sends the live-bus callback, whatever the vehicle id.
     */
    private void bindShowBusClick(int pos, View v) {
        if (pos < dataList.size()) {
            DepartureBus busResult = (DepartureBus) dataList.get(pos);
            clickListener.onClickedDepartureBus(busResult);
        }
    }

    /**
     * Replaces rather than appends, so at most one alternative result is held.
     */
    public void addAlternativeResults(AlternativeResult alternativeResult) {
        alternativeResults.clear();
        alternativeResults.add(alternativeResult);
    }

    /**
     * Copies the caller's elements into this adapter's own list; later changes to the caller's
     * list do not reach the display.
     */
    public void addBusResults(ArrayList<DepartureBus> results) {
        busResults.clear();
        busResults.addAll(results);
    }

    /**
     * The order matters. With 4 buses and 1 alternative, the alternative sits at index 4 and the
     * listener gets (4, 1).
     */
    public void combineResults() {
        dataList.clear();
        dataList.addAll(busResults);
        dataList.addAll(alternativeResults);
        if (sectionListener != null) {
            sectionListener.setSectionHeaders(busResults.size(), alternativeResults.size());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        // Skips out-of-range positions and any entry that is not a DepartureBus, such as an
        // AlternativeResult, leaving that row unbound.
        if (dataList.size() <= pos || !(dataList.get(pos) instanceof DepartureBus)) {
            return;
        }
        // onCreateViewHolder only creates RouteViewHolder, so this check always passes for a bound
        // row.
        if (holder instanceof RouteViewHolder) {
            final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
            DepartureBus busResult = (DepartureBus) dataList.get(pos);

            //set expected time cell visibility and times
            if (busResult.getExpectedTime(context).equals(context.getString(R.string.no_live_bus))) {
                //no live departures
                routeViewHolder.timeText.setVisibility(View.GONE);
                routeViewHolder.additionalTimesText.setVisibility(View.GONE);
                routeViewHolder.dueAnimationLayout.setVisibility(View.GONE);
                routeViewHolder.noLiveBusInfo.setVisibility(View.VISIBLE);
                routeViewHolder.noLiveBusTimetables.setVisibility(View.VISIBLE);
            } else {
                // A live departure shows the time views and hides the no-live-bus notices, which
                // undoes whatever a reused holder showed before.
                routeViewHolder.timeText.setVisibility(View.VISIBLE);
                routeViewHolder.additionalTimesText.setVisibility(View.VISIBLE);
                routeViewHolder.dueAnimationLayout.setVisibility(View.VISIBLE);
                routeViewHolder.noLiveBusInfo.setVisibility(View.GONE);
                routeViewHolder.noLiveBusTimetables.setVisibility(View.GONE);
                //set expected time cell text
                routeViewHolder.timeText.setText("");
                routeViewHolder.timeText.append(busResult.getExpectedTime(context));
                routeViewHolder.additionalTimesText.setText("");
                // Non-empty additionalTimes win. Otherwise a "no live bus" or "no buses in 30 min"
                // expected time shows the see-timetable hint, and anything else leaves the text
                // empty. Inside this branch only the 30-minute case can match.
                routeViewHolder.additionalTimesText.append(
                        busResult.additionalTimes != null && !busResult.additionalTimes.equals("") ?
                                busResult.additionalTimes : busResult.getExpectedTime(context).equals(context.getString(R.string.no_live_bus)) || busResult.getExpectedTime(context).equals(context.getString(R.string.no_buses_found_30_min)) ?
                                context.getString(R.string.no_buses_found_see_timetable) : "");
                // With no vehicle id there is nothing to animate as due, so the animation is
                // hidden.
                if (busResult.vehicleId.equals("")) {
                    routeViewHolder.dueAnimation.setVisibility(View.GONE);
                } else {
                    routeViewHolder.dueAnimation.setVisibility(View.VISIBLE);
                }
            }
            routeViewHolder.routeNameText.setText(busResult.routeName);
            routeViewHolder.routeNumberImage.setImageBitmap(AppUtils.createRouteBadge(busResult.routeNumber, 64, 32));
            //onclick listeners
            routeViewHolder.itemView.setOnClickListener(view -> bindBusClick(pos, view));
            // Listeners are reassigned on every bind because holders are reused; pos is captured
            // as it was at bind time.
            routeViewHolder.choicesLayout.setVisibility(View.VISIBLE);
            routeViewHolder.timetableButton.setOnClickListener(view -> bindTimetableClick(busResult, view));
            routeViewHolder.showMapButton.setOnClickListener(view -> bindShowBusClick(pos, view));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ignores viewType and always inflates the single departure row layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.departure_list_item, parent, false);
        return new RouteViewHolder(v);
    }

    public void setSectionListener(SectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    @Override
    public int getItemViewType(int position) {
        return DEPARTURE_TYPE_BUS;
    }

    public interface DepartureClickListener {
        void onClickedDepartureBus(DepartureBus busData);

        void onClickedDepartureBusTimeTable(DepartureBus busData);
    }

    public interface SectionListener {
        /**
         * combineResults passes the bus count and then the alternative count. The bus count is
         * also the index where the alternatives start.
         */
        void setSectionHeaders(int startIndex, int startIndex2);
    }

    /**
     * Caches the child views of one departure row so binding does no lookups.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder {
        public final ImageView routeNumberImage;
        public final TextView routeNameText;
        public final TextView timeText;
        public final TextView additionalTimesText;
        public final RelativeLayout choicesLayout;
        public final LinearLayout dueAnimationLayout;
        public final Button timetableButton;
        public final Button showMapButton;
        public final LottieAnimationView dueAnimation;
        public final TextView noLiveBusInfo;
        public final TextView noLiveBusTimetables;

        public RouteViewHolder(View v) {
            super(v);
            routeNumberImage = v.findViewById(R.id.departure_route_number);
            routeNameText = v.findViewById(R.id.departure_route_name);
            timeText = v.findViewById(R.id.departure_time);
            dueAnimation = v.findViewById(R.id.departure_due_animation);
            additionalTimesText = v.findViewById(R.id.departure_additional_times);
            choicesLayout = v.findViewById(R.id.departure_choices_layout);
            dueAnimationLayout = v.findViewById(R.id.departure_due_animation_layout);
            timetableButton = v.findViewById(R.id.departure_timetable_button);
            showMapButton = v.findViewById(R.id.departure_show_map_button);
            noLiveBusInfo = v.findViewById(R.id.no_live_bus_info);
            noLiveBusTimetables = v.findViewById(R.id.no_live_bus_timetables);

        }
    }
}
