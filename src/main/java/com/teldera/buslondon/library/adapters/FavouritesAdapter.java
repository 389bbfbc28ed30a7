/*
 * Shows bookmarked routes, stops and journeys in a RecyclerView, grouped under section headers.
 * Callers load the four source lists. combineResults then builds the flat list: each non-empty
 * group in turn (routes, stops, journeys) adds a header and its items, and the empty-source list
 * object itself is added as one final row. getItemViewType separates headers from all other rows.
 * The binder draws each bookmark by type, and the final row gets a hidden, disabled card. Taps and
 * long presses pass the bound object to TapListener, and remove deletes one row from the flat list
 * only.
 */
package com.teldera.buslondon.library.adapters;

import app.utils.AppUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;

import java.util.ArrayList;
import java.util.List;

import models.FavouriteJourney;
import models.FavouriteRoute;
import models.FavouriteStop;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; anything other than a HeaderItem uses TYPE_FAV.
     */
    private static final int TYPE_HEADER = 10001;
    private static final int TYPE_FAV = 10002;

    private ArrayList<FavouriteRoute> routeDataSource = new ArrayList<>();
    private ArrayList<FavouriteStop> stopDataSource = new ArrayList<>();
    private ArrayList<FavouriteJourney> journeyDataSource = new ArrayList<>();
    /**
     * The list object itself becomes a single trailing row in combineResults; its strings are
     * never shown.
     */
    private ArrayList<String> emptyDataSource = new ArrayList<>();
    /**
     * Flattened rows: HeaderItem markers, bookmark objects and the trailing list, in display
     * order.
     */
    private final List<Object> dataList = new ArrayList<>();
    private final Context context;
    private final TapListener tapListener;

    public FavouritesAdapter(Context context, TapListener tapListener) {
        this.context = context;
        this.tapListener = tapListener;
    }

    /**
     * Each add method replaces its source's contents with a copy of the caller's list; the display
     * changes only after combineResults.
     */
    public void addSearchEmpty(ArrayList<String> dataSource) {
        this.emptyDataSource.clear();
        this.emptyDataSource.addAll(dataSource);
    }

    public void addSearchJourneys(ArrayList<FavouriteJourney> dataSource) {
        this.journeyDataSource.clear();
        this.journeyDataSource.addAll(dataSource);
    }

    public void addSearchRoutes(ArrayList<FavouriteRoute> dataSource) {
        this.routeDataSource.clear();
        this.routeDataSource.addAll(dataSource);
    }

    public void addSearchStops(ArrayList<FavouriteStop> dataSource) {
        this.stopDataSource.clear();
        this.stopDataSource.addAll(dataSource);
    }

    /**
     * Example: 2 routes, 0 stops and 1 journey give [routes header, r1, r2, journeys header, j1,
     * empty list], six rows whose last index 5 is the hidden card.
     */
    public void combineResults() {
        dataList.clear();
        if (routeDataSource.size() > 0) {
            dataList.add(new HeaderItem(context.getString(R.string.search_routes)));
            dataList.addAll(routeDataSource);
        }
        if (stopDataSource.size() > 0) {
            dataList.add(new HeaderItem(context.getString(R.string.search_stops)));
            dataList.addAll(stopDataSource);
        }
        if (journeyDataSource.size() > 0) {
            dataList.add(new HeaderItem(context.getString(R.string.bookmark_journey)));
            dataList.addAll(journeyDataSource);
        }

        // Added even when every group is empty, so after combineResults the list always has at
        // least this one row.
        dataList.add(emptyDataSource);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The trailing list entry is not a HeaderItem, so it is bound as a favourite row.
        if (dataList.get(position) instanceof HeaderItem) {
            return TYPE_HEADER;
        } else {
            return TYPE_FAV;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        // Ignores positions past the end, for instance after a remove.
        if (dataList.size() <= pos) {
            return;
        }
        if (holder instanceof FavHeaderViewHolder) {
            FavHeaderViewHolder headerViewHolder = (FavHeaderViewHolder) holder;
            // The cast holds because header holders are created only for positions whose item is a
            // HeaderItem.
            HeaderItem headerItem = (HeaderItem) dataList.get(pos);
            headerViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_colour));
            headerViewHolder.title.setText(headerItem.title);
        } else {
            FavouritesViewHolder itemHolder = (FavouritesViewHolder) holder;
            //Reset items because view holder is being reused...
            itemHolder.typeImage.setVisibility(View.VISIBLE);
            itemHolder.toText.setVisibility(View.VISIBLE);
            itemHolder.fromText.setVisibility(View.VISIBLE);
            // Clears image, resource, drawable and tint. Without this, a reused holder keeps a
            // previous row's picture, or the journey icon's accent tint carries over onto a stop.
            itemHolder.typeImage.setImageBitmap(null);
            itemHolder.typeImage.setImageResource(0);
            itemHolder.typeImage.setImageDrawable(null);
            itemHolder.typeImage.clearColorFilter();
            itemHolder.typeImage.destroyDrawingCache();
            itemHolder.toText.setText("");
            itemHolder.fromText.setText("");

            final Object item = dataList.get(pos);
            if (item instanceof FavouriteRoute) {
                FavouriteRoute favouriteRoute = (FavouriteRoute) item;
                // A route badge gets 52 by 32 dp with an 8 dp left margin; the fresh LayoutParams
                // replace the sizes set just above.
                itemHolder.typeImage.requestLayout();
                itemHolder.typeImage.getLayoutParams().height = AppUtils.dpToPx(32.0F);
                itemHolder.typeImage.getLayoutParams().width = AppUtils.dpToPx(52.0F);
                itemHolder.typeImage.setImageBitmap(AppUtils.createRouteBadge(favouriteRoute.routeNumber, 52, 32));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(52.0F), AppUtils.dpToPx(32.0F));
                layoutParams.setMargins(AppUtils.dpToPx(8.0F), 0, 0, 0);
                itemHolder.typeImage.setLayoutParams(layoutParams);
                // When the from line is hidden, only the "towards" line shows for the route.
                if (favouriteRoute.fromHidden) {
                    //hide from text
                    itemHolder.fromText.setVisibility(View.GONE);
                } else {
                    itemHolder.fromText.setText("");
                    itemHolder.toText.setVisibility(View.VISIBLE);
                }
                // The "towards" label is formatted with an empty argument, and the bold
                // destination name is appended after it.
                itemHolder.toText.setText(context.getString(R.string.towards_caps, ""));
                // fromText was cleared above, so it shows only the bold origin name; a null name
                // leaves it empty.
                if (favouriteRoute.fromName != null) {
                    SpannableString stopName = new SpannableString(favouriteRoute.fromName);
                    stopName.setSpan(new StyleSpan(Typeface.BOLD), 0, stopName.length(), 0);
                    itemHolder.fromText.append(stopName);
                }
                if (favouriteRoute.toName != null) {
                    SpannableString stopName = new SpannableString(favouriteRoute.toName);
                    stopName.setSpan(new StyleSpan(Typeface.BOLD), 0, stopName.length(), 0);
                    itemHolder.toText.append(stopName);
                }
                //Bookmark noti
                if (!favouriteRoute.notification.isEmpty()) {
                    // A non-empty notification overrides both lines: the to line hides and the
                    // from line shows only the bold notification. notification must be non-null,
                    // because isEmpty is called on it.
                    itemHolder.fromText.setVisibility(View.VISIBLE);
                    itemHolder.toText.setVisibility(View.GONE);
                    SpannableString notiText = new SpannableString(favouriteRoute.notification);
                    notiText.setSpan(new StyleSpan(Typeface.BOLD), 0, notiText.length(), 0);
                    itemHolder.fromText.setText("");
                    itemHolder.fromText.append(notiText);
                }

            } else if (item instanceof FavouriteStop) {
                FavouriteStop favouriteStop = (FavouriteStop) item;
                itemHolder.typeImage.requestLayout();
                itemHolder.typeImage.getLayoutParams().height = AppUtils.dpToPx(32.0F);
                itemHolder.typeImage.getLayoutParams().width = AppUtils.dpToPx(32.0F);
                // A stop icon is drawn from its indicator at 32 dp, with 18 dp left and 10 dp
                // right margins.
                itemHolder.typeImage.setImageDrawable(AppUtils.createStopDrawable(favouriteStop.indicator, 32));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(32.0F), AppUtils.dpToPx(32.0F));
                layoutParams.setMargins(AppUtils.dpToPx(18.0F), 0, AppUtils.dpToPx(10.0F), 0);
                itemHolder.typeImage.setLayoutParams(layoutParams);
                //Hide To Text
                itemHolder.toText.setVisibility(View.GONE);
                itemHolder.fromText.setText("");
                // A stop uses a single bold name line; the to line stays hidden.
                SpannableString stopName = new SpannableString(favouriteStop.getName());
                stopName.setSpan(new StyleSpan(Typeface.BOLD), 0, stopName.length(), 0);
                itemHolder.fromText.append(stopName);
                //Bookmark noti
                if (!favouriteStop.notification.isEmpty()) {
                    itemHolder.fromText.setVisibility(View.VISIBLE);
                    itemHolder.toText.setVisibility(View.GONE);
                    SpannableString notiText = new SpannableString(favouriteStop.notification);
                    notiText.setSpan(new StyleSpan(Typeface.BOLD), 0, notiText.length(), 0);
                    itemHolder.fromText.setText("");
                    itemHolder.fromText.append(notiText);
                }

            } else if (item instanceof FavouriteJourney) {
                FavouriteJourney journey = (FavouriteJourney) item;
                itemHolder.typeImage.requestLayout();
                // A journey uses a fixed icon tinted with the accent colour (SRC_IN), and the
                // reset at the top of the next bind clears that tint.
                itemHolder.typeImage.setImageResource(R.drawable.ic_journey_line);
                itemHolder.typeImage.setColorFilter(ContextCompat.getColor(context, R.color.accent), android.graphics.PorterDuff.Mode.SRC_IN);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.height = AppUtils.dpToPx(32.0F);
                layoutParams.width = AppUtils.dpToPx(32.0F);
                layoutParams.setMargins(AppUtils.dpToPx(18.0F), 0, AppUtils.dpToPx(10.0F), 0);
                itemHolder.typeImage.setLayoutParams(layoutParams);

                // The label plus a space is set first, then the bold stop name is appended, giving
                // one line with a plain prefix and a bold name.
                itemHolder.toText.setText(context.getString(R.string.bookmark_to) +  " ");
                SpannableString toName = new SpannableString(journey.to.getName());
                toName.setSpan(new StyleSpan(Typeface.BOLD), 0, toName.length(), 0);
                itemHolder.toText.append(toName);

                itemHolder.fromText.setText(context.getString(R.string.bookmark_from) + " ");
                SpannableString fromName = new SpannableString(journey.from.getName());
                fromName.setSpan(new StyleSpan(Typeface.BOLD), 0, fromName.length(), 0);
                itemHolder.fromText.append(fromName);
                //Bookmark noti
                if (!journey.notification.isEmpty()) {
                    itemHolder.fromText.setVisibility(View.VISIBLE);
                    itemHolder.toText.setVisibility(View.GONE);
                    SpannableString notiText = new SpannableString(journey.notification);
                    notiText.setSpan(new StyleSpan(Typeface.BOLD), 0, notiText.length(), 0);
                    itemHolder.fromText.setText("");
                    itemHolder.fromText.append(notiText);
                }
            }

            // Hides the last row's card while keeping its space (INVISIBLE, not GONE). After
            // combineResults that row is the trailing empty list.
            if (pos == dataList.size()-1) {
                itemHolder.bookmarkCard.setVisibility(View.INVISIBLE);
                itemHolder.bookmarkCard.setEnabled(false);
            } else {
                itemHolder.bookmarkCard.setVisibility(View.VISIBLE);
                itemHolder.bookmarkCard.setEnabled(true);
            }


            // The listener captures the object bound now, so the callback gets that object even if
            // positions shift later.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapListener.onTappedObject(item);
                }
            });
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    tapListener.onLongPressObject(item);
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers inflate from the parent's context and bookmark rows from the adapter's context;
        // any non-header type gets a bookmark row.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_header, parent, false);
            return new FavHeaderViewHolder(v);
        }
        View v = LayoutInflater.from(context)
                .inflate(R.layout.bookmark_item, parent, false);
        return new FavouritesViewHolder(v);
    }

    /**
     * Removes only from the flat list, so the source lists keep the item and the next
     * combineResults brings it back. A pos past the end is ignored, a negative one throws, and a
     * group's header stays even when its last item goes.
     */
    public void remove(int pos) {
        if (pos < getItemCount()) {
            dataList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Callbacks receive the raw row object: a FavouriteRoute, FavouriteStop, FavouriteJourney, or
     * the trailing list.
     */
    public interface TapListener {
        void onLongPressObject(Object object);
        void onTappedObject(Object object);
    }

    public class FavouritesViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeImage;
        public final TextView fromText;
        public final TextView toText;
        public final CardView bookmarkCard;

        public FavouritesViewHolder(View v) {
            super(v);
            typeImage = v.findViewById(R.id.favourite_image);
            fromText = v.findViewById(R.id.favourite_from);
            toText = v.findViewById(R.id.favourite_to);
            bookmarkCard = v.findViewById(R.id.bookmark_item_card);
        }
    }

    public class FavHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public FavHeaderViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.search_header_title);
        }
    }

    /**
     * Marker row that carries only the section title; getItemViewType and onCreateViewHolder key
     * on this type.
     */
    public class HeaderItem {
        public String title;

        public HeaderItem(String title) {
            this.title = title;
        }
    }
}
