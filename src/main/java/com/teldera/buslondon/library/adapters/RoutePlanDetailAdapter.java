/*
 * Shows one planned journey as a vertical timeline, one row per leg, bound from the JourneyResult
 * handed to addResults. onBindViewHolder treats a leg as walking or riding by its mode and fills
 * the start stop and time. For rides with a route number it builds one TextView per intermediate
 * stop and sets an explicit row height that depends on whether the row is expanded. Two fields are
 * shared by all rows: mExpandedPosition, so at most one leg shows its stops at a time, and
 * lineHeight, which feeds the height estimate. Only the last row shows the end stop, and tapping a
 * row reports its position to RouteDetailClickListener.
 */
package com.teldera.buslondon.library.adapters;

import app.utils.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;

import datetime.DateTimeFormatter;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import model.JourneyLeg;
import model.JourneyResult;

public class RoutePlanDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pixels added to each intermediate stop's line height when estimating an expanded row's
     * height; unlike the other heights here it is not converted from dp.
     */
    private static final int LEG_HEIGHT_PADDING = 16;

    private final Context context;
    private final RouteDetailClickListener clickListener;
    private JourneyResult journey;

    /**
     * Index of the only leg whose intermediate stops are shown, or -1 when none is. Because one
     * field serves every row, expanding a row collapses whichever row was open before.
     */
    private int mExpandedPosition = -1;

    /**
     * Line height in pixels of the most recently created intermediate stop TextView, kept across
     * binds. It is refreshed in the stop-building loop just before the height calculation that
     * reads it.
     */
    private int lineHeight;

    public RoutePlanDetailAdapter(Context context, RouteDetailClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    /**
     * Replaces the whole journey and rebinds every row. This must run before the RecyclerView asks
     * for a count, since getItemCount reads journey.legs directly.
     */
    public void addResults(JourneyResult journey) {
        this.journey = journey;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per leg.
        return journey.legs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final RouteDetailViewHolder vh = (RouteDetailViewHolder) holder;
        JourneyLeg leg = journey.legs.get(position);

        // Cached so the last-row checks below can compare against size - 1.
        final int size = journey.legs.size();

        Date date = leg.startStop.time;
        vh.startTime.setText(DateTimeFormatter.format(date, context));
        // The start stop name is forced onto one line and auto-sized uniformly to fit, instead of
        // wrapping.
        vh.startStop.setLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(vh.startStop, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        vh.startStop.setText(leg.startStop.name);

        // Reset to visible on every bind because a recycled holder may have had it hidden by a
        // walking leg.
        vh.stopsLayout.setVisibility(View.VISIBLE);

        // The mode is compared, ignoring case, with the localized walk string; every other mode is
        // treated as a ride.
        if (!leg.mode.equalsIgnoreCase(context.getString(R.string.walk))) {
            // Route info
            String routeInfo = leg.routeNumber;
            // Route details are only filled in when the leg has a non-empty route number.
            if (routeInfo != null && routeInfo.length() > 0) {
                // populate
                int intermediateCount = leg.stopCount;
                // With at least one intermediate stop, the toggle appears and the list starts
                // collapsed; the real expanded state is applied further down from
                // mExpandedPosition.
                if (intermediateCount > 0) {
                    vh.toggleStops.setVisibility(View.VISIBLE);
                    vh.intermediateStops.setVisibility(View.GONE);
                    vh.toggleStops.setText(context.getString(R.string.show));

                    vh.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

                    JSONArray intermediateArray = leg.intermediateStops;
                    vh.stopCount.setVisibility(View.VISIBLE);
                    // Picks the plural string for two or more stops, e.g. 3 becomes xStops
                    // formatted with 3, and the singular string for exactly one.
                    if (intermediateCount > 1) {
                        vh.stopCount.setText(context.getString(R.string.xStops, intermediateCount));
                    } else {
                        vh.stopCount.setText(context.getString(R.string.oneStop));
                    }

                    // Views from a previous bind of this holder are dropped, then one bold,
                    // single-line, end-ellipsized TextView is created per stop.
                    vh.intermediateStops.removeAllViews();
                    for (int index = 0; index < intermediateCount; index++) {
                        TextView stop = new TextView(vh.context);
                        stop.setId(index);
                        stop.setPadding(0, 4, 0, 4);
                        stop.setTypeface(Typeface.DEFAULT_BOLD);
                        stop.setTextColor(context.getColor(R.color.black));
                        stop.setLines(1);
                        stop.setEllipsize(TextUtils.TruncateAt.END);
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(stop, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                        // Each new stop view also updates the shared lineHeight, which the height
                        // calculation below reads.
                        vh.intermediateStops.addView(stop);

                        // Update Height.
                        lineHeight = stop.getLineHeight();
                    }

                    // A second pass fills in the names: stop i gets the name field of element i in
                    // leg.intermediateStops. optString gives an empty string when name is absent.
                    // A JSONException from a missing or non-object element is logged and leaves
                    // that row blank.
                    for (int index = 0; index < intermediateCount; index++) {
                        TextView stop = (TextView) vh.intermediateStops.getChildAt(index);
                        try {
                            String intermediateStop = intermediateArray.getJSONObject(index).optString("name");
                            stop.setText("");
                            stop.setText(intermediateStop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    vh.toggleStops.setVisibility(View.GONE);
                    vh.intermediateStops.setVisibility(View.GONE);
                    // The click handler on the stops area compares against this exact text to
                    // refuse expanding a leg with no intermediate stops.
                    vh.stopCount.setText(context.getString(R.string.no_intermediate_stops));
                }

                // Only when routeInfo is present, the line shows leg.destination inserted into the
                // towards_bold resource, rendered through Html.fromHtml so its markup displays as
                // bold.
                if (leg.routeInfo != null) {
                    vh.routeInfo.setLines(1);
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(vh.routeInfo, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

                    String boldRouteInfo = context.getString(R.string.towards_bold, leg.destination);
                    vh.routeInfo.setText(Html.fromHtml(boldRouteInfo));
                }

                // Route badge bitmap drawn from the route number.
                vh.routeImage.setImageBitmap(AppUtils.createRouteBadge(leg.routeNumber, 60, 36));

                vh.routeInfo.setVisibility(View.VISIBLE);
                vh.routeImage.setVisibility(View.VISIBLE);

                // Handle the expanded view
                final boolean isExpanded = position == mExpandedPosition;
                // The row at mExpandedPosition shows its stops and the hide label, and every other
                // row collapses; this is how tapping one row closes the row that was open.
                vh.intermediateStops.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                vh.toggleStops.setText(isExpanded ? context.getString(R.string.hide) : context.getString(R.string.show));


                // Collapsed rows get 200 dp. Expanded rows add (lineHeight + LEG_HEIGHT_PADDING)
                // per stop, e.g. lineHeight 40 px and 3 stops give 56 * 3 = 168 px, plus 200 dp
                // for the last row or 210 dp for the others. The last row is grown again by the
                // end image further down.
                if (position == size - 1) {
                    int height = 0;
                    if (isExpanded) {
                        height += ((lineHeight + LEG_HEIGHT_PADDING) * intermediateCount) + AppUtils.dpToPx(200);
                    } else {
                        height += AppUtils.dpToPx(200);
                    }
                    vh.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height
                    ));
                } else {
                    int height = 0;
                    if (isExpanded) {
                        height += ((lineHeight + LEG_HEIGHT_PADDING) * intermediateCount) + AppUtils.dpToPx(210);
                    } else {
                        height += AppUtils.dpToPx(200);
                    }
                    vh.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height
                    ));
                }

                // Marks the stops area activated while this row is expanded.
                vh.stopsLayout.setActivated(isExpanded);
                vh.stopsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored when the leg has no intermediate stops. isExpanded and
                        // position are captured at bind time, so a tap sets mExpandedPosition to
                        // -1 for the open row, or to this row otherwise. notifyDataSetChanged then
                        // rebinds every row so the previously open one collapses; e.g. with row 1
                        // open, tapping row 3 leaves only row 3 expanded.
                        if (!vh.stopCount.getText().equals(context.getString(R.string.no_intermediate_stops))) {
                            mExpandedPosition = isExpanded ? -1 : position;
                            notifyItemChanged(position);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // A second mode check sets the duration and the colour bar. Rides show the ride duration
        // and an accent-coloured bar with the walking views hidden; walks do the reverse.
        if (!leg.mode.equalsIgnoreCase(context.getString(R.string.walk))) {
            vh.routeDuration.setText(context.getString(R.string.route_detail_ride, String.valueOf(leg.minutes)));

            vh.travelImage.setImageBitmap(AppUtils.createColorBitmap(ContextCompat.getColor(context, R.color.accent)));

            vh.walkingImage.setVisibility(View.GONE);
            vh.walkingDuration.setVisibility(View.GONE);
            vh.walkingDurationImage.setVisibility(View.GONE);

            vh.routeDuration.setVisibility(View.VISIBLE);
        } else {
            // Walking legs hide all route and stop-list views, show their minutes next to a walk
            // icon and use a grey bar.
            vh.walkingDuration.setText(context.getString(R.string.mins, String.valueOf(leg.minutes)));

            vh.routeInfo.setVisibility(View.GONE);
            vh.routeImage.setVisibility(View.GONE);

            vh.stopsLayout.setVisibility(View.GONE);

            vh.travelImage.setImageBitmap(AppUtils.createColorBitmap(ContextCompat.getColor(context, R.color.medium_grey)));

            vh.walkingImage.setImageBitmap(AppUtils.createWalkIcon(38));
            vh.walkingImage.setVisibility(View.VISIBLE);
            vh.walkingDuration.setVisibility(View.VISIBLE);
            vh.walkingDurationImage.setVisibility(View.VISIBLE);

            vh.routeDuration.setVisibility(View.GONE);

            vh.intermediateStops.setVisibility(View.GONE);
        }

        // Start
        vh.startImage.setImageBitmap(AppUtils.createStopIconFlagged(leg.startStop.iconType, 32, false));
        // Final setup
        if (leg.mode.equalsIgnoreCase("Walk")) {
            // Legs whose mode is Walk in any letter case get a fixed 140 dp height, overriding any
            // height set above. On the first row, a START link icon replaces the start stop icon.
            vh.intermediateStops.setVisibility(View.GONE);
            if (position == 0) {
                vh.startImage.setImageBitmap(AppUtils.createWalkingLinkIcon(38, context.getString(R.string.start).toUpperCase()));
            }

            int height = AppUtils.dpToPx(140);
            vh.layout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            ));
        }

        // End
        vh.endStop.setLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(vh.endStop, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // End stop and time are filled in on every row, but only the last row shows them; on
        // earlier rows the next leg's start stands for this leg's end.
        vh.endStop.setText(leg.endStop.name);
        date = leg.endStop.time;
        vh.endTime.setText(DateTimeFormatter.format(date, context));

        // The last row shows the end stop and its icon and grows its layout height by the end
        // image's height on top of the height set above. It resets its margins to zero because a
        // recycled holder may still carry the negative margin applied to earlier rows.
        if (position == journey.legs.size() - 1) {
            vh.endImage.setVisibility(View.VISIBLE);
            vh.endTime.setVisibility(View.VISIBLE);
            vh.endStop.setVisibility(View.VISIBLE);

            // New layout height to fit end Image.
            int layoutHeight = vh.endImage.getLayoutParams().height;
            vh.layout.getLayoutParams().height += layoutHeight;

            //////////////////////////////////////////////////////////////////////////////////////////
            // Update wait layout to fill empty space.
            vh.walkingDuration.setPaddingRelative(AppUtils.dpToPx(8), 0, AppUtils.dpToPx(8), 0);
            View margin = vh.layout;
            if (margin.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) margin.getLayoutParams()).setMargins(0, 0, 0, 0);
                margin.requestLayout();
            }
            //////////////////////////////////////////////////////////////////////////////////////////

            if (journey.legs.get(position).mode.equalsIgnoreCase("Walk")) {
                // A walking final leg ends with an END link icon, and any other final leg with the
                // end stop's own icon.
                vh.endImage.setImageBitmap(AppUtils.createWalkingLinkIcon(38, context.getString(R.string.end).toUpperCase()));
            } else {
                vh.endImage.setImageBitmap(AppUtils.createStopIconFlagged(leg.endStop.iconType, 32, false));
            }

        } else {
            // Earlier rows hide the end stop views and take a bottom margin of minus one dp, so
            // each such layout overlaps the space below it by that amount.
            vh.endImage.setVisibility(View.GONE);
            vh.endTime.setVisibility(View.GONE);
            vh.endStop.setVisibility(View.GONE);

            //////////////////////////////////////////////////////////////////////////////////////////
            // Update wait layout to align with entries above
            vh.walkingDuration.setPaddingRelative(AppUtils.dpToPx(8), 0, AppUtils.dpToPx(8), 0);
            View margin = vh.layout;
            int bottomMargin = AppUtils.dpToPx(-1);
            if (margin.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) margin.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
                margin.requestLayout();
            }

            //////////////////////////////////////////////////////////////////////////////////////////
        }

        // Handle general click.
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the adapter position captured when this row was bound.
                clickListener.onClickedBusRouteItemLayout(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Inflated with attachToRoot false, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_plan_detail_list_item, parent, false);
        viewHolder = new RouteDetailViewHolder(view);

        return viewHolder;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public class RouteDetailViewHolder extends RecyclerView.ViewHolder {
        public final Context context;

        public final RelativeLayout layout;

        public final TextView startTime;
        public final TextView startStop;

        public final TextView routeInfo;

        public final TextView endTime;
        public final TextView endStop;

        public final TextView stopCount;
        public final TextView toggleStops;
        public final TextView routeDuration;
        public final TextView walkingDuration;

        public final RelativeLayout stopsLayout;

        public final LinearLayout intermediateStops;

        public final ImageView startImage;
        public final ImageView endImage;
        public final ImageView travelImage;
        public final ImageView walkingImage;
        public final ImageView walkingDurationImage;
        public final ImageView routeImage;

        /**
         * Looks up every child view once and starts each holder collapsed with the show label,
         * matching mExpandedPosition's initial -1.
         */
        public RouteDetailViewHolder(View view) {
            super(view);

            this.context = view.getContext();

            this.layout = (RelativeLayout) view.findViewById(R.id.journey_detail_layout);

            this.startTime = (TextView) view.findViewById(R.id.journey_detail_start_time);
            this.endTime = (TextView) view.findViewById(R.id.journey_detail_end_time);
            this.startStop = (TextView) view.findViewById(R.id.journey_detail_start_stop);
            this.endStop = (TextView) view.findViewById(R.id.journey_detail_end_stop);

            this.routeInfo = (TextView) view.findViewById(R.id.journey_detail_route_info);
            this.routeDuration = (TextView) view.findViewById(R.id.journey_detail_duration);

            this.stopCount = (TextView) view.findViewById(R.id.journey_detail_no_of_stops);
            this.stopsLayout = (RelativeLayout) view.findViewById(R.id.journey_detail_stops);

            this.toggleStops = (TextView) view.findViewById(R.id.toggle_intermediate_stops);
            this.intermediateStops = (LinearLayout) view.findViewById(R.id.journey_detail_intermediate_stop);

            this.walkingDuration = (TextView) view.findViewById(R.id.journey_detail_walking_duration);
            this.walkingDurationImage = (ImageView) view.findViewById(R.id.journey_detail_walking_duration_image);
            this.startImage = (ImageView) view.findViewById(R.id.journey_detail_start_image);
            this.travelImage = (ImageView) view.findViewById(R.id.journey_detail_travel_image);
            this.endImage = (ImageView) view.findViewById(R.id.journey_detail_end_image);
            this.routeImage = (ImageView) view.findViewById(R.id.journey_detail_route_image);
            this.walkingImage = (ImageView) view.findViewById(R.id.journey_detail_walking_image);

            ////////////////////////////////////////////////////////////////////////////////////////////

            this.intermediateStops.setVisibility(View.GONE);
            this.toggleStops.setText(context.getString(R.string.show));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public interface RouteDetailClickListener {
        /**
         * Receives the leg position of the tapped row.
         */
        void onClickedBusRouteItemLayout(int position);
    }
}
