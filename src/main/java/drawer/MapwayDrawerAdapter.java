/*
 * Binds each promoted-app item to a drawer_item row: text, an icon loaded by Glide, and a hidden
 * accessory. A recycled convertView is reused, so every field is set on each call.
 */
package drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldera.buslondon.R;

import java.util.ArrayList;

/**
 * Rows of promoted apps: icon, title, and the subtitle when there is one.
 */
public class MapwayDrawerAdapter extends ArrayAdapter<MapwayDrawerItem> {

    public MapwayDrawerAdapter(Context context, ArrayList<MapwayDrawerItem> items) {
        super(context, R.layout.drawer_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
        MapwayDrawerItem item = getItem(position);
        TextView name = row.findViewById(R.id.drawer_item_name);
        // Adds the subtitle on a second line only when it is non-empty. For example, title "Maps"
        // and subtitle "Offline" give "Maps\nOffline"; a null or empty subtitle gives just "Maps".
        name.setText(item.subtitle != null && item.subtitle.length() > 0 ? item.title + "\n" + item.subtitle : item.title);
        ImageView image = row.findViewById(R.id.drawer_item_image);
        // The placeholder shows while the icon URL loads.
        Glide.with(getContext()).load(item.iconUrl).placeholder(R.drawable.promo_placeholder).into(image);
        row.findViewById(R.id.drawer_item_accessory).setVisibility(View.GONE);
        return row;
    }
}
