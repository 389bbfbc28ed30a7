/*
 * Wraps a RoutePlanResultAdapter and shows its rows with up to two bold-styled header rows mixed
 * in: one describing the journey searched for, and one above the alternative routes. The base
 * adapter reports its result counts through setSectionHeaders, which rebuilds mSections, a map
 * from displayed position to header. Every other method uses that map to tell headers from rows
 * and to shift a displayed position back to the base adapter's index. setBusTitleView must supply
 * the journey text before headers for the main results are built. Any change in the base adapter
 * triggers a full refresh of this one.
 */
package com.teldera.buslondon.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teldera.buslondon.R;

/**
 * Adapter that adds section headers in between the items of a regular adapter.
 * The section adapter internally maintains a section list where each entry is the starting
 * position of a section.
 */
public class RoutePlanResultSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RoutePlanResultAdapter.SectionListener
{
    /**
     * View type for header rows. The base adapter's own view types must differ from it, or
     * onCreateViewHolder would build header holders for its rows.
     */
    private static final int SECTION_TYPE = 0;
    private String fromLocation;
    private String toLocation;
    private String dateText;
    private String timeText;

    /**
     * False while the base adapter is empty. This hides the headers too, so an empty result shows
     * no rows at all.
     */
    private boolean mValid = true;
    private final RoutePlanResultAdapter mBaseAdapter;
    /**
     * Keyed by displayed position, counting earlier headers. SparseArray keeps keys in ascending
     * order, which sectionedPositionToPosition relies on.
     */
    private final SparseArray<SectionHeader> mSections = new SparseArray<SectionHeader>();
    private final Context mContext;


    public  class SectionViewHolder extends RecyclerView.ViewHolder{
        public final TextView title;
        public SectionViewHolder(View view)
        {
            super(view);
            view.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.transparent));
            title = view.findViewById(R.id.title);
            title.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }

    }


    public RoutePlanResultSectionAdapter(Context context, RoutePlanResultAdapter baseAdapter) {
        mBaseAdapter = baseAdapter;
        mContext = context;
        mBaseAdapter.setSectionListener(this);

        // Headers shift every later position, so any base change, whatever its range, is forwarded
        // as a full data-set change rather than a ranged one.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }

    public static class SectionHeader {
        public final int position;
        public final SpannableStringBuilder title;

        public SectionHeader(int position, SpannableStringBuilder title) {
            this.position = position;
            this.title = title;
        }
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Builds the header text. The journey form joins the four strings from setBusTitleView with
     * the resource labels, one space between each part, and bolds the four values but not the
     * labels. Those strings must be set first, because a null one makes length() throw.
     */
    private SpannableStringBuilder populateOnlineSectionTitle(boolean alternativeSection){
        SpannableStringBuilder ssb;

        if(alternativeSection){
            ssb = new SpannableStringBuilder(mContext.getString(R.string.alternative_routes));
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0,ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            // Each start skips the preceding label plus its spaces: +1 for the space after the
            // first label, and +1 +1 for the spaces on both sides of later labels. For example, a
            // 10-character from-label and a 6-character location give a bold range from 11 to 17.
            int fromStart = mContext.getString(R.string.buses_from).length() + 1;
            int fromEnd = fromStart + fromLocation.length();
            int toStart = fromEnd + mContext.getString(R.string.to).length() + 1 + 1;
            int toEnd = toStart + toLocation.length();
            int departingTextStart = toEnd + mContext.getString(R.string.route_planner_departing_lowercase).length() + 1 + 1;
            int departingTextEnd = departingTextStart + dateText.length();
            int atStart = departingTextEnd + mContext.getString(R.string.at).length() + 1 + 1;

            ssb = new SpannableStringBuilder(
                    mContext.getString(R.string.buses_from) + " " +
                            fromLocation + " " +
                            mContext.getString(R.string.to) + " " +
                            toLocation + " " +
                            mContext.getString(R.string.route_planner_departing_lowercase) + " " +
                            dateText + " " +
                            mContext.getString(R.string.at) + " " +
                            timeText
            );

            ssb.setSpan(new StyleSpan(Typeface.BOLD), fromStart, fromEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), toStart, toEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), departingTextStart, departingTextEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The time runs to the end of the text, so its span ends at ssb.length() instead of at
            // a computed offset.
            ssb.setSpan(new StyleSpan(Typeface.BOLD), atStart, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return ssb;
    }

    /**
     * Maps a displayed position to the base adapter's index by subtracting one for each header at
     * or before it, while headers themselves give -1. With headers at 0 and 4, position 5 passes
     * both and maps to 3.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }

        int offset = 0;
        // Iterates in ascending key order, so the first header past the position ends the count.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).position > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Headers get ids counting down from Integer.MAX_VALUE by their index in mSections, while
        // rows keep the base adapter's ids.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder sectionViewHolder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder)sectionViewHolder).title.setText(mSections.get(position).title);
        } else {
            mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than SECTION_TYPE is delegated, so the base adapter builds and binds
        // its own holders.
        if (viewType == SECTION_TYPE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.route_results_header,parent,false);

            return new SectionViewHolder(v);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public void setBusTitleView(String fromLocationText, String toLocationText, String departDateText, String departTimeText) {
        fromLocation = fromLocationText;
        toLocation = toLocationText;
        dateText = departDateText;
        timeText = departTimeText;
    }

    /**
     * Called by the base adapter. The main header goes at position 0 when there are results, and
     * the alternative header follows those results and the main header. With 3 results and 2
     * alternatives, headers sit at 0 and 4; with no main results, the alternative header goes at
     * 0.
     */
    @Override
    public void setSectionHeaders(int numberOfResults, int alternativeResults) {
        SectionHeader sectionHeader;
        int sectionLocation = 0;
        // Old headers are dropped so a smaller result set leaves no stale entries.
        mSections.clear();



        if(numberOfResults > 0){
            sectionHeader = new SectionHeader(sectionLocation, populateOnlineSectionTitle(false));
            mSections.put(sectionLocation, sectionHeader);
            sectionLocation += 1;
        }

        if(alternativeResults > 0){
            sectionLocation += numberOfResults;
            sectionHeader = new SectionHeader(sectionLocation, populateOnlineSectionTitle(true));
            mSections.put(sectionLocation, sectionHeader);

        }


        notifyDataSetChanged();
    }
}
