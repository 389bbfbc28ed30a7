/*
 * Lists planned journeys followed by alternate travel options in one RecyclerView. Results are
 * staged with addOnline and addAlternates and only reach the screen when combineResults merges
 * them online-first, reports both counts to the SectionListener and refreshes. Each position's
 * view type follows its element's class. Journey rows show depart and arrive times, duration and
 * summary, plus a strip of leg icons that is built after layout and cut short with an ellipsis
 * when it would not fit beside the price. Taps hand the tapped item to ResultClickListener.
 */
package com.teldera.buslondon.library.adapters;

import app.utils.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import datetime.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.AlternateRoute;
import model.JourneyResult;
import model.JourneyLeg;

public class RoutePlanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids for journey rows and alternate rows; any element that is not a JourneyResult
     * is bound as an alternate.
     */
    private static final int TYPE_ROUTE = 101;
    private static final int TYPE_ALTERNATE = 102;

    private final Context context;
    private final ResultClickListener clickListener;
    private SectionListener sectionListener;

    /**
     * The list the adapter actually displays: online results first, then alternates. It only
     * changes in combineResults.
     */
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Staging lists filled by addOnline and addAlternates; their contents are not shown until
     * combineResults copies them into dataList.
     */
    private final List<JourneyResult> onlineResults = new ArrayList<>();
    private final List<AlternateRoute> alternateResults = new ArrayList<>();

    public RoutePlanResultAdapter(Context context, ResultClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Returns null instead of throwing for an index past the end of dataList.
     */
    private Object getItemAt(int position) {
        if (dataList.size() > position) {
            return dataList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Runs the task once, just before the view's next draw, when layout has given its siblings
     * their widths. The listener removes itself first so it cannot fire again, and returning true
     * lets that draw go ahead.
     */
    private static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                return true;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Adds a right-arrow separator with journey_leg_margin on both sides, vertically centred,
     * after a leg icon.
     */
    private void setupArrowLegViewIfNeeded(RouteViewHolder holder) {
        TextView view = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.journey_leg_margin), 0, (int) context.getResources().getDimension(R.dimen.journey_leg_margin), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;


        view.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.arrow_right, null));

        view.setLayoutParams(layoutParams);

        holder.lines.addView(view);
    }

    /**
     * Appends the ellipsis drawable, vertically centred with no margins, to mark legs left out of
     * the strip.
     */
    private void setupJourneyLegEllipses(RouteViewHolder holder) {
        TextView view = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        view.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ellipsis, null));
        view.setLayoutParams(layoutParams);

        holder.lines.addView(view);
    }

    /**
     * Adds one leg icon with a journey_leg_margin gap on its right. Modes are matched in lower
     * case: bus draws the route badge and walk draws a walk icon on a grey circle. Any other mode,
     * or a null leg, still adds an empty ImageView so the strip keeps one view per leg.
     */
    private void setupLegView(JourneyLeg leg, RouteViewHolder holder) {
        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.journey_leg_margin), 0);

        // Bitmap for imageView
        if (leg != null && leg.mode != null) {
            switch (leg.mode.toLowerCase()) {
                case "bus":
                    Bitmap pictureBitmap = AppUtils.createRouteBadge(leg.routeNumber, 52, 32);
                    imageView.setImageBitmap(pictureBitmap);
                    break;
                case "walk":
                    // The walk icon is drawn on a square bitmap 32 dp on a side.
                    int imageSize = AppUtils.dpToPx(32);
                    Drawable d = BusLondonApplication.getAppContext().getResources().getDrawable(R.drawable.ic_walk_white);

                    // The width keeps the drawable's proportions at the full bitmap height; e.g.
                    // an intrinsic size of 24 by 32 gives 0.75, so the scaled icon is 0.75 times
                    // the side wide.
                    double aspect_ratio = (double) d.getIntrinsicWidth() / (double) d.getIntrinsicHeight();

                    double newWidth = aspect_ratio * imageSize;

                    Bitmap icon = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(icon);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(ContextCompat.getColor(BusLondonApplication.getAppContext(), R.color.medium_grey));
                    paint.setAntiAlias(true);
                    // Filled circle with radius side / 2 in integer pixels, centred in the bitmap,
                    // behind the icon, which is drawn from the top-left corner.
                    canvas.drawCircle(imageSize / 2, imageSize / 2, imageSize / 2, paint);
                    canvas.drawBitmap(
                            Bitmap.createScaledBitmap(
                                    BitmapFactory.decodeResource(
                                            BusLondonApplication.getAppContext()
                                                    .getResources(),
                                            R.drawable.ic_walk_white
                                    ), (int) newWidth, imageSize, false),
                            0f,
                            0f,
                            paint);

                    imageView.setImageBitmap(icon);
                    break;
            }
        }

        imageView.setLayoutParams(layoutParams);
        holder.lines.addView(imageView);
    }

    /**
     * Replaces the staged alternates; combineResults is needed to show them.
     */
    public void addAlternates(ArrayList<AlternateRoute> results) {
        alternateResults.clear();
        alternateResults.addAll(results);
    }

    /**
     * Replaces the staged journeys; combineResults is needed to show them.
     */
    public void addOnline(ArrayList<JourneyResult> results) {
        onlineResults.clear();
        onlineResults.addAll(results);
    }

    /**
     * Rebuilds dataList as online results followed by alternates, e.g. 3 online and 2 alternates
     * put the alternates at positions 3 and 4. It then reports those counts to the section
     * listener, if one is set, before refreshing.
     */
    public void combineResults() {
        dataList.clear();
        dataList.addAll(onlineResults);
        dataList.addAll(alternateResults);

        if (sectionListener != null) {
            sectionListener.setSectionHeaders(
                    onlineResults.size(),
                    alternateResults.size());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItemAt(position);
        if (object instanceof JourneyResult) {
            return TYPE_ROUTE;
        } else {
            return TYPE_ALTERNATE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Skips a bind for a position no longer in dataList.
        if (dataList.size() <= position) return;

        if (holder instanceof RouteViewHolder) {
            final RouteViewHolder routeHolder = (RouteViewHolder) holder;
            final JourneyResult journey = (JourneyResult) getItemAt(position);
            if (journey == null) return;

            ////////////////////////////////////////////////////////////////////////////////////////////
            Date startDate = journey.legs == null || journey.legs.isEmpty() ? null : journey.legs.get(0).startStop.time;
            // Depart time comes from the first leg's start and arrive time from the last leg's
            // end; both are null when the journey has no legs.
            Date endDate = journey.legs == null || journey.legs.isEmpty() ? null : journey.legs.get(journey.legs.size() - 1).endStop.time;

            ////////////////////////////////////////////////////////////////////////////////////////////
            routeHolder.departTime.setText(DateTimeFormatter.format(startDate, context));
            routeHolder.arriveTime.setText(DateTimeFormatter.format(endDate, context));
            // Duration is formatted with time_mins, and the price view shows the journey summary.
            routeHolder.resultTime.setText(context.getString(R.string.time_mins, journey.duration));

            routeHolder.price.setText(journey.summary);

            ////////////////////////////////////////////////////////////////////////////////////////////
            // Line Navigation Creation.
            routeHolder.lines.removeAllViews();
            // The strip was cleared because recycled holders keep their old icons. It is rebuilt
            // after layout, since its width budget depends on the measured price view.
            if (journey.legs != null && journey.legs.size() > 0) {
                runJustBeforeBeingDrawn(routeHolder.lines, new Runnable() {
                    @Override
                    public void run() {
                        // Max Width, read once the price view has been laid out
                        int maxLineWidth = context.getResources().getDisplayMetrics().widthPixels - routeHolder.price.getWidth() - ResourcesCompat.getDrawable(context.getResources(), R.drawable.ellipsis, null).getIntrinsicWidth() - AppUtils.dpToPx(16);
                        // Calculate Circle Dimension
                        int circleDimen = AppUtils.dpToPx(52);
                        // Each leg is budgeted 52 dp plus the arrow width. The available width is
                        // the screen width minus the price view, the ellipsis and 16 dp.
                        int circleWidth = circleDimen + ResourcesCompat.getDrawable(context.getResources(), R.drawable.arrow_right, null).getIntrinsicWidth();
                        int count = journey.legs.size();
                        int lineWidth = circleWidth;
                        // lineWidth starts at one leg and adds another before each check, so index
                        // i tests room for i + 2 legs. On overflow, count becomes index - 1 and is
                        // then used as the last index shown. Example: with a budget of 802 px and
                        // 180 px per leg, index 3 reaches 900 px, so legs 0 to 2 are shown.
                        // Without overflow, count stays at the leg count and every leg is shown;
                        // overflow at index 0 leaves -1 and shows no legs.
                        for (int index = 0; index < journey.legs.size(); index++) {
                            lineWidth += circleWidth;

                            if (lineWidth > maxLineWidth) {
                                count = index - 1;
                                break;
                            }
                        }
                        final int visibleCount = count;

                        // Each shown leg is followed by an arrow unless it is the journey's final
                        // leg, so a cut-off strip ends with an arrow before the ellipsis.
                        for (int index = 0; index < journey.legs.size(); index++) {
                            if (index <= visibleCount) {
                                setupLegView(journey.legs.get(index), routeHolder);
                                if (index < journey.legs.size() - 1)
                                    setupArrowLegViewIfNeeded(routeHolder);
                            }
                        }
                        // The ellipsis is added whenever the width loop stopped early.
                        if (visibleCount != journey.legs.size()) {
                            setupJourneyLegEllipses(routeHolder);
                        }
                    }
                });
            }

            ////////////////////////////////////////////////////////////////////////////////////////////
            // On Click Event
            ((RouteViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the bound journey itself, not its position, to the listener.
                    clickListener.onClickedRoute(journey);
                }
            });
        } else if (holder instanceof AlternateViewHolder) {
            final AlternateViewHolder alternateHolder = (AlternateViewHolder) holder;
            final AlternateRoute alternate = (AlternateRoute) getItemAt(position);
            if (alternate == null) return;

            ////////////////////////////////////////////////////////////////////////////////////////////
            alternateHolder.image.setImageResource(alternate.imageRes);
            // Alternates are shown exactly as given: image resource, title, subtitle, price and
            // time strings.
            alternateHolder.title.setText(alternate.title);
            alternateHolder.subtitle.setText(alternate.subtitle);
            alternateHolder.price.setText(alternate.price);
            alternateHolder.time.setText(alternate.time);

            ////////////////////////////////////////////////////////////////////////////////////////////
            // On Click Event
            ((AlternateViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the bound alternate to the listener.
                    clickListener.onClickedAlternate(alternate);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // TYPE_ROUTE inflates the journey row; every other type inflates the alternate row layout.
        if (viewType == TYPE_ROUTE) {
            View view = LayoutInflater.from(context).inflate(R.layout.route_plan_list_item, parent, false);
            viewHolder = new RouteViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.aff_uber_route_layout, parent, false);
            viewHolder = new AlternateViewHolder(view);
        }

        return viewHolder;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public final TextView departTime;
        public final TextView arriveTime;
        public final TextView resultTime;
        public final TextView price;

        public final LinearLayout lines;

        /**
         * Resolves the time, duration, price and leg-strip views once per inflated row.
         */
        public RouteViewHolder(View view) {
            super(view);

            this.departTime = (TextView) view.findViewById(R.id.route_plan_item_depart_time);
            this.arriveTime = (TextView) view.findViewById(R.id.route_plan_item_arrive_time);

            this.resultTime = (TextView) view.findViewById(R.id.route_plan_item_result_time);
            this.price = (TextView) view.findViewById(R.id.route_plan_item_price);

            this.lines = (LinearLayout) view.findViewById(R.id.route_plan_lines);
        }
    }

    public static class AlternateViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public final TextView title;
        public final TextView subtitle;
        public final TextView price;
        public final TextView time;

        /**
         * Resolves the image and the four text views once per inflated alternate row.
         */
        public AlternateViewHolder(View view) {
            super(view);

            this.image = (ImageView) view.findViewById(R.id.route_alt_image);

            this.title = (TextView) view.findViewById(R.id.route_alt_title_text);
            this.subtitle = (TextView) view.findViewById(R.id.route_alt_subtitle_text);
            this.price = (TextView) view.findViewById(R.id.route_alt_price_text);
            this.time = (TextView) view.findViewById(R.id.route_alt_time_text);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setSectionListener(SectionListener listener) {
        // The listener must be set before combineResults runs to receive the counts; a null
        // listener is simply skipped.
        this.sectionListener = listener;
    }

    /**
     * Receives the online and alternate counts on each combineResults; because online results come
     * first, alternates begin at position onlineCount.
     */
    public interface SectionListener {
        void setSectionHeaders(int onlineCount, int alternateCount);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public interface ResultClickListener {
        /**
         * Taps on journey rows and alternate rows arrive here with the tapped item.
         */
        void onClickedRoute(JourneyResult route);

        void onClickedAlternate(AlternateRoute route);
    }
}
