/*
 * Builds the app's side navigation drawer: a fixed list of menu entries whose titles and icons can
 * be overridden from remote config, and below it a promo list filled from remote config once that
 * config is ready. onCreate reads a stored flag telling whether the user has opened the drawer
 * before. onCreateView builds both lists and their adapters and restores the highlighted entry.
 * setUp wires the fragment to the host's DrawerLayout, toggle and listener, so it must run before
 * setDrawerIndicatorEnabled, onConfigurationChanged or onOptionsItemSelected, which use the toggle
 * without a null check. A tap on a row goes through selectItem, which records the highlight,
 * closes the drawer and passes the item id to the listener.
 */
package com.teldera.buslondon.library.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.HomeActivity;

import app.utils.AppUtils;
import config.RemoteConfig;
import drawer.MapwayDrawerAdapter;
import drawer.MapwayDrawerItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares it and it outlives a recreated fragment in
     * the same process; getView compares each row's id against it to style the selected row, and
     * the starting value 0 is the nearby stops entry.
     */
    private static int selectedItemId = 0;
    private ListView navigationList;
    private MapwayDrawerAdapter promoAdapter;
    private ListView promoList;
    private ImageView promoLogo;
    /**
     * The same list instance is handed to the promo adapter in setupPromoList, so it must be
     * cleared and refilled rather than replaced.
     */
    private ArrayList<MapwayDrawerItem> promoItems = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private ItemSelectedListener listener;
    private View drawerView;
    private DrawerAdapter navigationAdapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * True once the user has opened the drawer; stored under "navigation_drawer_learned", and
     * while it is false setUp opens the drawer on its own.
     */
    private boolean drawerLearned;

    // class DrawerItem: mot muc trong navigation drawer
    public class DrawerItem {
        boolean enabled = true;
        int iconRes;
        boolean highlighted = false;
        String title;
        int id;
        /**
         * Remote config key whose JSON value, when present, overrides this entry's title and icon
         * and can add an accessory icon in getView.
         */
        String configKey;

        public DrawerItem(int id, String key, int iconRes, String title, boolean enabled) {
            this.iconRes = iconRes;
            this.title = title;
            this.configKey = key;
            this.id = id;
            this.enabled = enabled;
        }

        public DrawerItem(int id, String key, int iconRes, String title) {
            this(id, key, iconRes, title, true);
        }

        // dung de lay ten key cua item
        public String getConfigKey() {
            return this.configKey;
        }

        // dung de lay id cua item
        public int getId() {
            return this.id;
        }
    }

    /**
     * The flag is read from the default shared preferences, the same store that onDrawerOpened
     * writes to.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lay shared preferences
        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // lay gia tri tu shared preferences
        this.drawerLearned = mSharedPref.getBoolean("navigation_drawer_learned", false);
    }

    /**
     * Needed so the framework calls onCreateOptionsMenu, where the global menu is shown while the
     * drawer is open.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set menu o action bar cho fragment nay
        this.setHasOptionsMenu(true);
    }

    // taoj view
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // thuc hien inflate va truyen vao container
        View tempView = inflater.inflate(R.layout.drawer_home, container, false);
        // tim id navigation_list
        this.navigationList = (ListView) tempView.findViewById(R.id.navigation_list);
        // su kien khi nhan vao item
        this.navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id argument comes from DrawerAdapter.getItemId, so this passes the entry's
                // id rather than its row; tapping the second row, route planner, passes 5.
                NavigationDrawerFragment.this.onDrawerItemClick((int) id);
            }
        });

        // tao 1 arraylist itemList
        ArrayList itemList = new ArrayList();
        // item dau tien la nearby stops
        itemList.add(this.new DrawerItem(0, "SideMenuNearby", R.drawable.menu_nearby_stops, this.getString(R.string.menu_busstop)));
        // Row order differs from id order, and getPositionForId maps between them; for example
        // fares has id 1 but sits at row 2.
        itemList.add(this.new DrawerItem(5, "SideMenuRoute", R.drawable.menu_route_planner, this.getString(R.string.menu_route_planner)));
        itemList.add(this.new DrawerItem(1, "SideMenuFares", R.drawable.menu_fares, this.getString(R.string.menu_fares)));
        itemList.add(this.new DrawerItem(2, "SideMenuBookmarks", R.drawable.menu_bookmarks, this.getString(R.string.menu_bookmarks)));
        itemList.add(this.new DrawerItem(3, "SideMenuIAP", R.drawable.menu_remove_ads, this.getString(R.string.menu_remove_ads)));
        // Id 6 is the only entry built with enabled false, and selectItem and highlightItem both
        // skip highlighting it, so the previous selection stays marked.
        itemList.add(this.new DrawerItem(6, "SideMenuLocalDeals", R.drawable.menu_deals, this.getString(R.string.menu_deals), false));
        itemList.add(this.new DrawerItem(4, "SideMenuAbout", R.drawable.menu_about, this.getString(R.string.menu_about)));




        // class DrawerAdapter ke thua tu ArrayAdapter
        // truyen text va id cho moi item trong itemList
        this.navigationAdapter = new DrawerAdapter(this.getActivity(), itemList);
        // thiet lap adapter cho navigationlist la NavigationDrawerFragment.DrawerAdapter
        this.navigationList.setAdapter(this.navigationAdapter);


        // tim id melvovio_drawer_logo
        this.promoLogo = (ImageView) tempView.findViewById(R.id.melvovio_drawer_logo);
        // tim id melvovio_apps_list
        this.promoList = (ListView) tempView.findViewById(R.id.melvovio_apps_list);
        // khi nhan vao moi item
        this.promoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the current list because showPromotionalItems
                // can clear and refill promoItems at any time.
                if (NavigationDrawerFragment.this.promoItems.size() > position) {
                    MapwayDrawerItem promoItem = NavigationDrawerFragment.this.promoItems.get(position);
                    if (promoItem != null) {
                        Log.d("NavDrawerFragment", "Promo Launch requested for " + promoItem.title);
                        AppUtils.openLink(NavigationDrawerFragment.this.getActivity(), promoItem.packageName, null);
                    }
                }

            }
        });

        // set Adapter cho promotional item
        this.setupPromoList();
        // load promotion item o melvovio_apps_list
        this.loadPromotionalItems();
        // highlightItem cho item dang dc chon
        this.selectItem(selectedItemId);
        // set height cho navigation_list dua tren noi dung ben trong
        AppUtils.setListViewHeightToContent(this.navigationList);


        return tempView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a DrawerLayout.
        return this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.drawerView);
    }

    /**
     * drawerToggle is created only in setUp, so this call is valid only after setUp.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        // set drawerIndicator
        this.drawerToggle.setDrawerIndicatorEnabled(enable);
    }

    /**
     * fragmentId must be the id of this drawer's view in the activity; that view is the one
     * opened, closed and locked by the other methods.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, ItemSelectedListener callbacks) {
        // findViewById cua fragmentId
        this.drawerView = this.getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // callbacks = listener
        this.listener = callbacks;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
        this.drawerToggle = new ActionBarDrawerToggle(this.getActivity(), this.drawerLayout,  R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Callbacks can arrive after the fragment has been detached, when getActivity
                // would return null, so the work is done only while it is added.
                if (NavigationDrawerFragment.this.isAdded()) {
                    Log.d("NavDrawerFragment", "Drawer Closed");
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (NavigationDrawerFragment.this.isAdded()) {
                    Log.d("NavDrawerFragment", "Drawer Opened");
                    // Only the first open writes the flag, so the automatic open in setUp stops
                    // once the user has seen the drawer.
                    if(!NavigationDrawerFragment.this.drawerLearned) {
                        NavigationDrawerFragment.this.drawerLearned = true;
                        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                        mSharedPref.edit().putBoolean("navigation_drawer_learned", NavigationDrawerFragment.this.drawerLearned).apply();
                    }

                    // Rebuilding the options menu makes onCreateOptionsMenu run again and switch
                    // menus for the new drawer state.
                    NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
                }
            }
        };
        // New users see the drawer opened once so they discover it.
        if(!this.drawerLearned) {
            this.drawerLayout.openDrawer(this.drawerView);
        }

        // syncState is posted to the layout's message queue so the indicator reflects the drawer
        // state after current layout work rather than before it.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                NavigationDrawerFragment.this.drawerToggle.syncState();
            }
        });
        this.drawerLayout.addDrawerListener(this.drawerToggle);
    }

    public void onDrawerItemClick(int position) {
        this.selectItem(position);
    }

    /**
     * Receives a DrawerItem id, not a row position, and forwards that same id to the listener.
     */
    public void selectItem(int itemId) {
        if(itemId != 6) {
            this.highlightItem(itemId);
        }

        if(this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(this.drawerView);
        }

        if(this.listener != null) {
            this.listener.onItemSelected(itemId);
        }

    }

    public void highlightItem(int itemId) {
        selectedItemId = itemId;
        // The id is turned into a row with getPositionForId before checking; an unknown id maps to
        // row 0.
        if(this.navigationList != null && this.navigationAdapter != null && itemId != 6) {
            this.navigationList.setItemChecked(this.navigationAdapter.getPositionForId(itemId), true);
        }

        if(this.navigationAdapter != null) {
            // Redrawing the rows makes getView recolor every row against the new selectedItemId.
            this.navigationAdapter.notifyDataSetChanged();
        }
    }

    public void closeDrawer() {
        if(this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(this.drawerView);
        }
    }

    public void setDrawerEnabled(boolean enabled) {
        if(this.drawerLayout != null) {
            // Locked closed means the user cannot swipe the drawer open; unlocking restores normal
            // swiping.
            this.drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, this.drawerView);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator for the new configuration.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is inflated only while the drawer is open; the open and close callbacks
        // invalidate the menu so this runs again on each change.
        if(this.drawerLayout != null && this.isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            this.setupActionBar();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer; otherwise the item
        // falls through to the default handling.
        return this.drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        if(this.getActivity() != null) {
            ActionBar ab = this.requireActionBar();
            ab.setDisplayShowTitleEnabled(true);
            ab.setNavigationMode(0);
        }

    }

    private ActionBar requireActionBar() {
        // Casts to HomeActivity, so this fragment only works when hosted there.
        return ((HomeActivity) this.getActivity()).getSupportActionBar();
    }

    private String getConfigString(String key) {
        // Returns "" for a key the config lacks. Callers treat null and "" alike as "no override".
        return RemoteConfig.getInstance().getString(key);
    }

    private void loadPromotionalItems() {
        Log.e("NavDrawerFragment", "showPromotionalSideMenu");
        // Promo items are built only once remote config reports it is ready, so the promo list
        // stays hidden until then.
        RemoteConfig.getInstance().whenReady(new Runnable() {
            public void run() {
                Log.e("NavDrawerFragment", "showPromotionalSideMenu whenReady");
                ArrayList all = new ArrayList();
                // Reads keys promotionMenu0 through promotionMenu19; each holds a comma-separated
                // list of other config keys, and each of those holds one item's JSON. If
                // promotionMenu0 is "a,b", the values of keys "a" and "b" become two items. Empty
                // values are skipped, malformed JSON is logged and dropped, and a key listed twice
                // yields two items.
                for (int i = 0; i < 20; ++i) {
                    String pmKey = "promotionMenu" + i;
                    String str = RemoteConfig.getInstance().getString(pmKey);
                    if(str != null && str.length() > 0) {
                        for(String s : str.split(",")) {
                            String itemJson = RemoteConfig.getInstance().getString(s);
                            if(itemJson != null && itemJson.length() > 0) {
                                Log.e("NavDrawerFragment", "Promo item [" + s + "] = " + itemJson);
                                try {
                                    all.add(new JSONObject(itemJson));
                                } catch (JSONException e) {
                                    Log.e("NavDrawerFragment", "Promo Item for key " + s + "cannot be converted to JSON");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // Items keep the order of their keys, first by menu index, then by position in
                // each list.
                NavigationDrawerFragment.this.showPromotionalItems(all);
                Log.e("NavDrawerFragment", "Promo item count = " + all.size());
            }
        });
    }

    /**
     * optString returns an empty string for a missing field, so an item without a title or icon
     * still gets added.
     */
    private void showPromotionalItems(ArrayList<JSONObject> promoJsonItems) {
        // Refilled in place: this is the same list instance that was given to the promo adapter in
        // setupPromoList.
        this.promoItems.clear();

        for(JSONObject itemJson : promoJsonItems) {
            MapwayDrawerItem item = new MapwayDrawerItem();
            item.title = itemJson.optString("title");
            item.packageName = itemJson.optString("packageName");
            item.subtitle = itemJson.optString("subtitle");
            item.iconUrl = itemJson.optString("iconURL");
            this.promoItems.add(item);
        }

        this.promoAdapter.notifyDataSetChanged();
        // Shows or hides the list and logo together, based on whether any item was added.
        this.updatePromoVisibility();
        AppUtils.setListViewHeightToContent(this.promoList);
    }

    private void updatePromoVisibility() {
        // An empty promo list hides the logo as well, so no empty section is left in the drawer.
        if(this.promoItems.size() > 0) {
            this.promoList.setVisibility(View.VISIBLE);
            this.promoLogo.setVisibility(View.VISIBLE);
        } else {
            this.promoList.setVisibility(View.GONE);
            this.promoLogo.setVisibility(View.GONE);
        }

    }

    /**
     * Called before any items load, so the promo section starts hidden until showPromotionalItems
     * fills it.
     */
    private void setupPromoList() {
        this.promoAdapter = new MapwayDrawerAdapter(this.getActivity(), this.promoItems);
        this.promoList.setAdapter(this.promoAdapter);
        this.updatePromoVisibility();
        AppUtils.setListViewHeightToContent(this.promoList);
    }

    public interface ItemSelectedListener {
        /**
         * Receives the DrawerItem id, such as 5 for route planner, not the row index.
         */
        void onItemSelected(int position);
    }

    //drawer la 1 class ke thua tu ArrayAdapter
    private class DrawerAdapter extends ArrayAdapter {
        /**
         * A single holder is reassigned on every getView call; it only points at the row currently
         * being bound.
         */
        private DrawerAdapter.ViewHolder holder;

        /**
         * Resource id 0 is passed because getView inflates its own row layout and never uses the
         * default one.
         */
        public DrawerAdapter(Context context, ArrayList<DrawerItem> itemList) {
            // goi constructor ben trong ArrayAdapter
            super(context, 0, itemList);
        }

        // lay item id o vi tri position
        public long getItemId(int position) {
            return (long) ((DrawerItem) this.getItem(position)).getId();
        }

        // tim vi tri cua item co id nay
        public int getPositionForId(int id) {
            // for tu 0 den lenh navitaion adapter
            for (int i = 0; i < this.getCount(); ++i) {
                if (this.getItemId(i) == id) {
                    return i;
                }
            }

            // An id not in the list falls back to row 0.
            return 0;
        }

        // getView
        public View getView(int position, View convertView, ViewGroup parent) {
            // kiem tra convertView
            if (convertView != null && convertView.getTag() != null) {
                this.holder = (DrawerAdapter.ViewHolder) convertView.getTag();
            } else {
                //neu convertView null
                convertView = LayoutInflater.from(NavigationDrawerFragment.this.getActivity()).inflate(R.layout.drawer_item, parent, false);
                //inflate layout drawer_item
                this.holder = this.new ViewHolder();
                //gan text view wa id name
                this.holder.nameView = (TextView) convertView.findViewById(R.id.drawer_item_name);
                //gan image view = drawer_item_image
                this.holder.iconView = (ImageView) convertView.findViewById(R.id.drawer_item_image);
                this.holder.accessoryView = (ImageView) convertView.findViewById(R.id.drawer_item_accessory);
                //gan viewholder = ket qua tra ve
                convertView.setTag(this.holder);
            }
            // ep kieu
            DrawerItem item = (DrawerItem) this.getItem(position);
            this.holder.nameView.setText(item.title);
            // neu selected id= id
            if (item.getId() == NavigationDrawerFragment.selectedItemId) {
                this.holder.nameView.setTextColor(ContextCompat.getColor(NavigationDrawerFragment.this.getActivity(), R.color.drawer_selected_image));
                this.holder.iconView.setImageDrawable(AppUtils.getTintedDrawable(item.iconRes, R.color.drawer_selected_image));
                this.holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                this.holder.nameView.setTextColor(ContextCompat.getColor(NavigationDrawerFragment.this.getActivity(), R.color.drawer_unselected_image));
                this.holder.iconView.setImageDrawable(AppUtils.getTintedDrawable(item.iconRes, R.color.drawer_unselected_image));
                this.holder.nameView.setTypeface(Typeface.DEFAULT);
            }

            // Hidden first because a recycled row may still show an accessory icon from the entry
            // it displayed before.
            this.holder.accessoryView.setVisibility(View.GONE);
            // A value for the entry's config key overrides the defaults just set; an empty or null
            // value leaves them unchanged.
            String str = NavigationDrawerFragment.this.getConfigString(item.getConfigKey());
            if (str != null && str.length() > 0) {
                try {
                    JSONObject json = new JSONObject(str);
                    String title = json.optString("title");
                    String iconUrl = json.optString("iconURL");
                    String accessoryIconUrl = json.optString("accessoryIconURL");
                    if (title != null && title.length() > 0) {
                        this.holder.nameView.setText(title);
                    }

                    // Only values starting with "http" are loaded; while loading, the tinted local
                    // icon acts as placeholder, in the unselected color even on the selected row.
                    if (iconUrl != null && iconUrl.length() > 0 && iconUrl.startsWith("http") == true) {
                        RequestOptions options = (new RequestOptions()).placeholder(AppUtils.getTintedDrawable(item.iconRes, R.color.drawer_unselected_image));
                        Glide.with(NavigationDrawerFragment.this.getActivity()).load(iconUrl).apply(options).into(this.holder.iconView);
                    }

                    if (accessoryIconUrl != null && accessoryIconUrl.length() > 0 && accessoryIconUrl.startsWith("http")) {
                        this.holder.accessoryView.setVisibility(View.VISIBLE);
                        Glide.with(NavigationDrawerFragment.this.getActivity()).load(accessoryIconUrl).into(this.holder.accessoryView);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return convertView;
        }

        // class viewholder ke thua tu object
        private class ViewHolder {
            ImageView iconView;
            TextView nameView;
            ImageView accessoryView;

            private ViewHolder() {
                super();
            }
        }
    }
}
