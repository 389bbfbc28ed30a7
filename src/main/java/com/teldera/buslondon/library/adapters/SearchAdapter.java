/*
 * Shows search results as one flat list of header rows and result rows for locations, routes and
 * stops. Callers fill the three source lists with addSearchLocations, addSearchRoutes and
 * addSearchStops, then call combineResults, which alone rebuilds dataList and refreshes the view.
 * A long location list is cut to its first three entries, with a header offering the rest, and
 * tapping that header rebuilds the list in full. Taps on result rows go to the TapListener, and
 * taps on rows and on the more-locations header log analytics events.
 */
package com.teldera.buslondon.library.adapters;

import app.utils.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;

import app.model.BusStop;
import app.model.LocationChoice;
import app.model.RouteChoice;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int TYPE_HEADER = 1234;
    private static final int TYPE_ITEM = 5678;
    private final Context context;
    private final TapListener tapListener;
    private ArrayList<BusStop> stopChoices = new ArrayList<>();
    private ArrayList<RouteChoice> routeChoices = new ArrayList<>();
    private ArrayList<LocationChoice> locationChoices = new ArrayList<>();
    /**
     * Full location list from the last addSearchLocations call. It is kept so the more-locations
     * header can restore the entries cut from locationChoices.
     */
    private ArrayList<LocationChoice> temporaryLocations = new ArrayList<>();
    /**
     * Mixed list of HeaderItem objects and BusStop, RouteChoice or LocationChoice objects. Every
     * position the RecyclerView sees indexes this list.
     */
    private final List<Object> dataList = new ArrayList<>();
    /**
     * Both header positions update only when the matching header is bound. They hold 0 until then
     * and the last bound position afterwards.
     */
    private int searchStopsHeaderPosition = 0;
    private int searchRoutesHeaderPosition = 0;
    /**
     * Set by a tap on the more-locations header so the next addSearchLocations keeps every entry.
     * combineResults clears it again.
     */
    private boolean clickedOnLocations = false;

    public SearchAdapter(Context context, TapListener tapListener)
    {
        this.context = context;
        this.tapListener = tapListener;
    }

    /**
     * With more than four locations and no expansion pending, only the first three are shown; four
     * or fewer are all kept. For example, six locations show three plus a more header, while four
     * show all four. This does not refresh the view, so combineResults must follow.
     */
    public final void addSearchLocations(ArrayList<LocationChoice> searchLocations){
        locationChoices.clear();
        if (searchLocations.size() > 4 && !clickedOnLocations) {
            for (int i = 0; i < 3; i++) {
                locationChoices.add(searchLocations.get(i));
            }
        } else {
            locationChoices.addAll(searchLocations);
        }
        temporaryLocations = new ArrayList<>(searchLocations);
    }

    /**
     * Replaces the routes wholesale; like the other add methods it waits for combineResults to
     * show anything.
     */
    public void addSearchRoutes(ArrayList<RouteChoice> searchRoutes)
    {
        routeChoices.clear();
        routeChoices.addAll(searchRoutes);

    }

    public void addSearchStops(ArrayList<BusStop> searchStops)
    {
        stopChoices.clear();
        stopChoices.addAll(searchStops);

    }

    /**
     * Rebuilds dataList in a fixed order: locations, the optional more-locations header, routes,
     * then stops. Each group follows its own header and is left out when empty.
     */
    public void combineResults(){
        dataList.clear();
        if(locationChoices.size() > 0){

            dataList.add(new HeaderItem(context.getString(R.string.search_locations)));
            dataList.addAll(locationChoices);

            // Drops locations literally named placeholder from the displayed list.
            for(int i = 0; i < dataList.size(); i ++){
                if (dataList.get(i) instanceof LocationChoice) {
                    if(((LocationChoice)dataList.get(i)).name.equals("placeholder")) {
                        dataList.remove(i);
                    }
                }

            }

            // The more header is added only when routes or stops follow it. With locations alone
            // it is left out.
            if(temporaryLocations.size() > 4 && !clickedOnLocations){
                if(routeChoices.size() > 0 || stopChoices.size() > 0) {
                    dataList.add(new HeaderItem(context.getString(R.string.search_more_locations)));
                }
            }
            // Resets the expansion so the next search starts truncated again.
            clickedOnLocations = false;
        }

        if(routeChoices.size() > 0){
            dataList.add(new HeaderItem(context.getString(R.string.search_routes)));
            dataList.addAll(routeChoices);
        }

        if(stopChoices.size() > 0){
            dataList.add(new HeaderItem(context.getString(R.string.search_stops)));
            dataList.addAll(stopChoices);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
       return dataList.get(position) instanceof HeaderItem ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Out-of-range positions bind nothing.
        if (position < 0 || position >= dataList.size())
        {
            return;
        }

        if (holder instanceof HeaderViewHolder)
        {
            HeaderViewHolder headerViewHolder = ((HeaderViewHolder)holder);
            final HeaderItem header = ((HeaderItem)dataList.get(holder.getBindingAdapterPosition()));
            headerViewHolder.title.setText(header.label);
            // Headers are told apart by comparing labels with resource strings, so each group's
            // label has to stay distinct for the recorded positions to be right.
            if (header.label.equals(context.getString(R.string.search_stops))) {
                searchStopsHeaderPosition = holder.getBindingAdapterPosition();
            } else if (header.label.equals(context.getString(R.string.search_routes))) {
                searchRoutesHeaderPosition = holder.getBindingAdapterPosition();
            }

            ((HeaderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(header.label.equalsIgnoreCase(context.getString(R.string.search_more_locations))){
                        // Set before addSearchLocations so it keeps the whole list. combineResults
                        // then clears the flag.
                        clickedOnLocations = true;
                        addSearchLocations(temporaryLocations);
                        combineResults();
                        // Hides the soft keyboard from this row's window once the list has
                        // expanded.
                        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(manager != null){
                            manager.hideSoftInputFromWindow(headerViewHolder.itemView.getWindowToken(),0);
                        }

                        String eventName = AppUtils.getPrefix() + "_SearchScreen_More";
                        Bundle bundle = new Bundle();
                        bundle.putLong("event_group_id", AppUtils.getEventGroupId());
                        bundle.putLong("search_time", AppUtils.getLondonTimeMillis());
                        AnalyticsTracker.logEvent(eventName, bundle);
                    }
                }
            });
        }
        else
        {
            SearchViewHolder searchViewHolder = ((SearchViewHolder)holder);
            // Holders are recycled between stops, routes and locations, so every property a branch
            // may change is reset first: visibility, tint, drawable and the 50 dp size that routes
            // widen to 80 dp.
            searchViewHolder.searchImage.setVisibility(View.VISIBLE);
            searchViewHolder.searchImage.setColorFilter(null);
            searchViewHolder.searchImage.setImageDrawable(null);
            searchViewHolder.searchImage.requestLayout();
            searchViewHolder.searchImage.getLayoutParams().width = AppUtils.dpToPx(50.0F);
            searchViewHolder.searchImage.getLayoutParams().height = AppUtils.dpToPx(50.0F);
            searchViewHolder.searchText.setText("");

            Object item = dataList.get(holder.getBindingAdapterPosition());

            if (item instanceof BusStop)
            {
                final BusStop stopChoice = (BusStop)item;

                searchViewHolder.searchText.setText(stopChoice.getName());
                searchViewHolder.searchImage.setImageDrawable(AppUtils.createStopDrawable(stopChoice.indicator, 50));
            }
            else if (item instanceof RouteChoice)
            {
                final RouteChoice routeChoice = (RouteChoice)item;
                // Route name and destination are bolded through HTML tags, with the resource
                // phrase between them left plain.
                String text = "<b>" + routeChoice.routeName + "</b> " +
                        context.getString(R.string.towards_string) +
                        " <b>" + routeChoice.destination + "</b>";
                searchViewHolder.searchText.setText(Html.fromHtml(text));
                searchViewHolder.searchImage.getLayoutParams().width = AppUtils.dpToPx(80.0F);
                searchViewHolder.searchImage.getLayoutParams().height = AppUtils.dpToPx(50.0F);
                BitmapDrawable drawable = new BitmapDrawable(BusLondonApplication.getAppContext().getResources(), AppUtils.createRouteBadge(routeChoice.routeNumber, 80, 50));
                searchViewHolder.searchImage.setImageDrawable(drawable);
            }
            else if(item instanceof  LocationChoice){
                final LocationChoice locationChoice = (LocationChoice)item;
                // The placeholder location entry shows no icon and keeps the empty text set above.
                if(!locationChoice.name.equals(context.getString(R.string.google_search_placeholder))) {
                    searchViewHolder.searchText.setText(locationChoice.name);
                    searchViewHolder.searchImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location));
                    searchViewHolder.searchImage.setColorFilter(ContextCompat.getColor(context, R.color.accent), PorterDuff.Mode.SRC_IN);
                }else{
                    searchViewHolder.searchImage.setVisibility(View.GONE);
                }

            }

            ((SearchViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventName = AppUtils.getPrefix() + "_SearchScreen_ResultTap";
                    String placeType ="";
                    if (item instanceof LocationChoice) {
                        if(!((LocationChoice)item).name.equals(context.getString(R.string.google_search_placeholder))) {
                            tapListener.onTappedObject(item);
                        }
                        placeType  = "location";
                    }else{
                        tapListener.onTappedObject(item);
                        placeType = item instanceof BusStop ? "stop" : "route";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("event_group_id", AppUtils.getEventGroupId());
                    bundle.putLong("search_time", AppUtils.getLondonTimeMillis());
                    bundle.putString("result_type", placeType);
                    // The query length comes from shared preferences and defaults to 0 when the
                    // key is absent.
                    SharedPreferences comprefs = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
                    int query_count = comprefs.getInt("search_query_length", 0);
                    bundle.putInt("search_text_count", query_count);
                    AnalyticsTracker.logEvent(eventName, bundle);

                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Header rows inflate from the parent's context and result rows from the adapter's
        // context.
        if (viewType == TYPE_HEADER)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header, parent, false);
            return new HeaderViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
            return new SearchViewHolder(view);
        }
    }

    /**
     * Removes a row from dataList only. The source lists keep the item, so the next combineResults
     * brings it back.
     */
    public void remove(int i)
    {
        if(i < getItemCount())
        {
            dataList.remove(i);
            notifyItemRemoved(i);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView searchText;
        public final ImageView searchImage;

        public SearchViewHolder(View v)
        {
            super(v);
            searchText = v.findViewById(R.id.search_text);
            searchImage = v.findViewById(R.id.search_image);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public HeaderViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.search_header_title);
        }
    }


    /**
     * Marks a header row in dataList, and getItemViewType tells rows apart by this class alone.
     */
    public class HeaderItem
    {
        public String label;

        public HeaderItem(String label)
        {
            this.label = label;
        }
    }

    public int getSearchStopsHeaderPosition() {
        return searchStopsHeaderPosition;
    }

    public int getSearchRoutesHeaderPosition() {
        return searchRoutesHeaderPosition;
    }

    /**
     * Receives the tapped BusStop, RouteChoice or LocationChoice object.
     */
    public interface TapListener
    {
        void onTappedObject(Object object);
    }
}
