/*
 * Shows bus fares: a screen with a ticket-type spinner, a ticket spinner and numbered label rows,
 * all filled from a JSON fare document. onCreateView builds the views and parses fares from the
 * SharedPreferences cache, or from the bundled raw resource when nothing is cached, then starts a
 * network request whose result is parsed the same way and stored when the cache is empty or holds
 * an older version. The parsed "ticketTypes" array in fares is the state everything shares:
 * spinner changes re-read it through updatePrices, and choosing a ticket type rebuilds the ticket
 * spinner from it. A type's "ticket" value may be a single object or an array, and each reader
 * handles both shapes.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.Logger;
import analytics.AnalyticsTracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaresFragment extends BaseFragment {

    /**
     * Used as the logging tag and returned by getFragmentTag.
     */
    public static final String TAG    = "FaresFragment";
    private static final String FIREBASE_ANALYTICS_SCREEN_NAME    = "Fares";
    /**
     * FARE_PREFS names the preferences file and FARE_STRING the key holding the whole raw JSON
     * response; BUSFARES, TICKETTYPES and VERSION are keys inside that JSON.
     */
    private static final String FARE_PREFS = "fares";
    private static final String FARE_STRING = "fareString";
    private static final String BUSFARES = "bus_fares";
    private static final String TICKETTYPES = "ticketTypes";
    private static final String VERSION = "version";

    /**
     * The hopper title and text are hidden when the shown entry's name is exactly "5 - 10".
     */
    private TextView hopperText;
    private TextView hopperTitle;

    // The ticket type selector and ticket selector
    private Spinner ticketTypeSelector;
    /**
     * Visible only when the selected type's "ticket" value is an array; its positions index into
     * that array.
     */
    private Spinner ticketSelector;

    // Label shown together with the ticket selector
    private TextView ticketText;


    // A json array containing the fare data for each ticket type
    private JSONArray fares;

    public static FaresFragment newInstance() {
        return new FaresFragment();
    }

    /**
     * Use this callback to resolve fragment network calls
     */
    private CommsTask.Callback commsObserver() {

        // A failed request only prints the error, so the screen keeps the cached or bundled fares.
        // A successful one parses with check set to true, so the response is stored even when
        // nothing was cached.
        return new CommsTask.Callback() {

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                parseFares(result, true);
            }
        };
    }

    /**
     * Both spinners get their own instance of this listener, so the source spinner is told apart
     * by comparing references.
     */
    private AdapterView.OnItemSelectedListener getClickedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new ticket type means a new ticket list, so the ticket adapter is replaced
                // before prices are read; otherwise updatePrices would index the new type's
                // tickets with the old list's position.
                if (adapterView == ticketTypeSelector) {
                    ticketSelector.setAdapter(getTicketSpinnerAdapter());
                }
                updatePrices();
            }
        };
    }

    /**
     * The URL is the resolved base URL, then the fares string resource, then the extra parameters;
     * CommsTask reports back through commsObserver, and any error while building the request is
     * printed and ignored.
     */
    private void getFares() {

        Logger.log(TAG, "Requesting fare details");

        try {
            // Build the url
            String urlString = ApiUrls.INSTANCE.resolveBaseUrl() +
                    BusLondonApplication.instance.getString(R.string.fares) +
                    ApiUrls.extraParams;

            Logger.log(TAG, urlString);

            new CommsTask(commsObserver()).execute(urlString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Lists the ticket names of the currently selected type, with a missing name becoming an empty
     * string. If nothing is selected, the position is -1, getJSONObject throws, and the exception
     * is caught, so the adapter is empty, as it is when fares is null.
     */
    @NonNull
    private SpinnerAdapter getTicketSpinnerAdapter() {
        List<String> ticketNames = new ArrayList<>();
        try {
            int ticketIndex = ticketTypeSelector.getSelectedItemPosition();
            if (this.fares != null) {
                JSONObject forTicket = this.fares.getJSONObject(ticketIndex);
                Object singleOrList = forTicket.get("ticket");
                if (singleOrList instanceof JSONArray) {
                    // It is a list of tickets
                    JSONArray tickets = (JSONArray) singleOrList;
                    for (int i = 0; i < tickets.length(); i++) {
                        JSONObject ticket = tickets.getJSONObject(i);
                        String name = ticket.optString("name", "");
                        ticketNames.add(name);
                    }
                } else if ((singleOrList instanceof JSONObject)) {
                    JSONObject object = (JSONObject) singleOrList;
                    String name = object.optString("name", "");
                    ticketNames.add(name);
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return new FareSpinnerAdapter(getActivity(), ticketNames, this.ticketSelector);
    }

    /**
     * Adds one name per JSON object in fares and skips elements that are not objects.
     */
    @NonNull
    private SpinnerAdapter getTypeSpinnerAdapter() {
        List<String> ticketTypeNames = new ArrayList<>();
        if (this.fares != null) {
            for (int i = 0; i < this.fares.length(); i++) {
                JSONObject singleItem = this.fares.optJSONObject(i);
                if (singleItem != null) {
                    String ticketName = singleItem.optString("name", "");
                    ticketTypeNames.add(ticketName);
                }
            }
        }
        return new FareSpinnerAdapter(getActivity(), ticketTypeNames, this.ticketTypeSelector);
    }

    /**
     * Both spinners get the same kind of selection listener and a red tint over their background.
     */
    private void initUI(View view) {

        this.hopperText = view.findViewById(R.id.hopper_text);
        this.hopperTitle = view.findViewById(R.id.hopper_title);

        this.ticketTypeSelector = view.findViewById(R.id.fare_type_spinner);
        this.ticketTypeSelector.setOnItemSelectedListener(getClickedListener());
        if (getActivity() != null) {
            this.ticketTypeSelector.getBackground().setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.bus_london_red),
                    PorterDuff.Mode.SRC_ATOP );
        }

        this.ticketSelector = view.findViewById(R.id.fare_ticket_spinner);
        this.ticketSelector.setOnItemSelectedListener(getClickedListener());
        this.ticketSelector.getBackground().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.bus_london_red),
                PorterDuff.Mode.SRC_ATOP );

        this.ticketText = view.findViewById(R.id.ticket_type);
    }

    /*
     Format the provided textview to have the right padding and colour
     */
    private void layoutTextView(TextView view, int color) {
        // setPaddingRelative takes pixels, so this is 8 px on every side whatever the screen
        // density.
        int pad = 8;
        view.setPaddingRelative(pad, pad, pad, pad);
        if (getActivity() != null) {
            view.setTextColor(ContextCompat.getColor(getActivity(), color));
        }
    }

    /**
     * Order matters: fares is set and prices are refreshed first, then the cache is compared, then
     * both adapters are rebuilt from the new data. check is false for cached or bundled input, so
     * an empty cache is only filled from network data. Versions are compared as doubles: with
     * "2.1" cached, a response of "2.2" is saved but "2.0" or "2.10" is not. Bad JSON, a missing
     * key or a non-numeric version skips everything after the failing step.
     */
    private void parseFares(String faresJson, boolean check) {
        try {
            Logger.debug(TAG, faresJson);

            JSONObject jsonObject = new JSONObject(faresJson);
            jsonObject = jsonObject.getJSONObject(BUSFARES);
            this.fares = jsonObject.getJSONArray(TICKETTYPES);

            // Update the prices
            updatePrices();

            // Update local cached data
            double newVersion = Double.valueOf(jsonObject.getString(VERSION));

            // Now read the cached fare values
            SharedPreferences prefs = getActivity().
                    getSharedPreferences(FARE_PREFS, Context.MODE_PRIVATE);

            String temp = prefs.getString(FARE_STRING, null);

            if (temp != null && temp.length() > 0) {
                // Check version
                JSONObject existing = new JSONObject(temp);
                existing = existing.getJSONObject(BUSFARES);
                double existingVersion = Double.valueOf(existing.getString(VERSION));
                if (newVersion > existingVersion) {
                    saveBusFares(faresJson, prefs);
                }
            } else  {
                if (check) {
                    saveBusFares(faresJson, prefs);
                }
            }
            // Adapters are rebuilt last, so the spinner lists match the fares just stored.
            this.ticketTypeSelector.setAdapter(getTypeSpinnerAdapter());
            this.ticketSelector.setAdapter(getTicketSpinnerAdapter());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills rows 1 to 8 from one ticket object. A missing key gives an empty string, which
     * setRowText treats as a row to hide. This runs after the type-name check in updatePrices, so
     * here the ticket's own name decides the hopper visibility.
     */
    private void populateDataWithObject(JSONObject object) {

        if (hopperText != null && hopperTitle != null) {
            String name = object.optString("name");

            if (name.equals("5 - 10")) {
                hopperTitle.setVisibility(View.GONE);
                hopperText.setVisibility(View.GONE);
            } else {
                hopperTitle.setVisibility(View.VISIBLE);
                hopperText.setVisibility(View.VISIBLE);
            }
        }

        setRowText(1, getResources().getString(R.string.fares_pay_as_you_go),
                object.optString("payAsYouGo"));

        setRowText(2, getResources().getString(R.string.fares_daily),
                object.optString("dailyCap"));

        setRowText(3, getResources().getString(R.string.fares_weekly),
                object.optString("weeklyCap"));

        setRowText(4, getResources().getString(R.string.fares_one_day_pass),
                object.optString("oneDay"));

        setRowText(5, getResources().getString(R.string.fares_seven_day_pass),
                object.optString("sevenDay"));

        setRowText(6, getResources().getString(R.string.fares_monthly),
                object.optString("monthly"));

        setRowText(7, getResources().getString(R.string.fares_annual),
                object.optString("annual"));

        setRowText(8, getResources().getString(R.string.fares_restrictions),
                object.optString("details"));
    }

    /**
     * Stores the full raw response, not just the fares array, so later reads can check its
     * version; apply writes in the background.
     */
    private void saveBusFares(String busFares, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FARE_STRING, busFares);
        editor.apply();
    }

    /**
     *
     * @param tag, the number of the row to modify
     * @param prefix , the text to go on the left
     * @param price , the value on the right of the row
     */
    private void setRowText(int tag, String prefix, String price) {
        View relative = textViewRowLayout(tag);
        if (relative != null) {
            TextView text = relative.findViewById(R.id.left_label);
            text.setText(prefix);
            layoutTextView(text, R.color.black);

            text = relative.findViewById(R.id.right_label);
            layoutTextView(text, R.color.light_grey);

            // If we have a price show it
            if (price.length() > 0 && !price.equalsIgnoreCase("N/A") &&
                    !price.equalsIgnoreCase("none")) {
                // The price exists we can show the row
                if ( isCurrency(price)) {
                    text.setText(getString(R.string.fares_price, price));
                } else {
                    text.setText(price);
                }
                relative.setVisibility(View.VISIBLE);
            } else {
                // Hide
                relative.setVisibility(View.GONE);
            }
        }
    }

    // Get the row layout for the provided tag
    private View textViewRowLayout(int i) {
        // The view id name comes from formatting fares_row_text with the row number and is looked
        // up at runtime. It reads through getView(), so rows are found only once the fragment's
        // view is set.
        String tag = String.format(getString(R.string.fares_row_text), i);
        String packageName = getActivity().getPackageName();
        int id = getResources().getIdentifier(tag,"id", packageName);
        return getView().findViewById(id);
    }

    // Update all the ui fields with the selected fares data
    private void updatePrices() {
        // getSelectedItemPosition returns -1 when nothing is selected; with fares loaded this
        // falls back to the first type.
        int ticketSelected;

        ticketSelected = this.ticketTypeSelector.getSelectedItemPosition();

        if ( ticketSelected < 0 &&  this.fares != null) {
            // Backup position
            ticketSelected = 0;
        }

        try {
            if ( this.fares != null ) {
                JSONObject ticketType = this.fares.optJSONObject(ticketSelected);
                Object singleOrList = ticketType.get("ticket");

                String name = ticketType.optString("name");

                if (hopperText != null && hopperTitle != null) {
                    if (name.equals("5 - 10")) {
                        hopperTitle.setVisibility(View.GONE);
                        hopperText.setVisibility(View.GONE);
                    } else {
                        hopperTitle.setVisibility(View.VISIBLE);
                        hopperText.setVisibility(View.VISIBLE);
                    }
                }

                if (singleOrList instanceof JSONArray) {
                    ticketSelector.setVisibility(View.VISIBLE);
                    ticketText.setVisibility(View.VISIBLE);

                    // It is a list of tickets
                    JSONArray list = (JSONArray) singleOrList;
                    // Out-of-range positions fall back to the first ticket: with 3 tickets and a
                    // stale position of 5 left over from another type, ticket 0 is shown. Position
                    // 0 takes the same fallback and reaches the same ticket.
                    int idx = this.ticketSelector.getSelectedItemPosition();
                    JSONObject ticket;
                    if (idx < list.length() && idx > 0) {
                        ticket = list.getJSONObject(this.ticketSelector.getSelectedItemPosition());
                    } else {
                        ticket = list.getJSONObject(0);
                    }
                    populateDataWithObject(ticket);
                } else if ((singleOrList instanceof JSONObject)) {
                    // A single ticket needs no choice, so the ticket spinner and its label are
                    // hidden.
                    ticketSelector.setVisibility(View.GONE);
                    ticketText.setVisibility(View.GONE);
                    // Single ticket
                    // Populate all fields using this data
                    populateDataWithObject((JSONObject)singleOrList);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public String getTitle() {
        return getString(R.string.title_fares);
    }

    @Override
    public boolean handleHomeButton() {
        // The up arrow enabled in onCreateView behaves like back.
        getHomeActivity().onBackPressed();
        return true;
    }

    /**
     * True for anything Double.parseDouble accepts, for example "1.75" or "2e1"; a value with a
     * currency sign such as "£1.75" returns false and is shown without formatting.
     */
    public boolean isCurrency(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * The menu is cleared before the base class builds it, so items from the previous screen are
     * not carried over.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear current menu options
        menu.clear();

        // construct menu based on screen settings
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Data loads in three steps: the cache is parsed first, the bundled resource only when nothing
     * is cached, and a network request is started every time. initUI must run first because
     * parsing writes to the spinners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fares, container, false);

        initUI(view);

        String cachedFares = null;
        if (getActivity() != null) {
            // Set the fares data
            SharedPreferences prefs = getActivity().
                    getSharedPreferences(FARE_PREFS, Context.MODE_PRIVATE);

            cachedFares = prefs.getString(FARE_STRING, null);
        }

        if (cachedFares != null) {
            parseFares(cachedFares, false);
        } else {
            // Load the default data from the resource file.
            InputStream raw = getResources().openRawResource(R.raw.fares);
            try {
                String rawFares = AppUtils.readStream(raw);
                parseFares(rawFares, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getFares();

        // Enables the up arrow that handleHomeButton answers.
        if (getHomeActivity().getSupportActionBar() != null) {
            getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Inform analytics
        AnalyticsTracker.trackScreen(this, FIREBASE_ANALYTICS_SCREEN_NAME);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * The closed spinner uses fare_spinner_item. Dropdown rows use a separate layout and show the
     * spinner's current selection in red.
     */
    public class FareSpinnerAdapter extends ArrayAdapter<String> {

        public final Spinner spinner;

        public FareSpinnerAdapter(Context context, List<String> names, Spinner spinner) {
            super(context, R.layout.fare_spinner_item, names);
            this.spinner = spinner;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so colour and alignment are set again on every call;
                // without the grey reset, a row that was once the highlighted one would stay red.
                convertView = View.inflate(getActivity(), R.layout.fares_spinner_dropdown_item, null);
            }
            TextView itemTv = convertView.findViewById(R.id.spinner_dropdown_item_title);
            itemTv.setText(getItem(position));
            itemTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

            if (getActivity() != null) {
                itemTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_grey));
            }

            // Highlight the currently selected item
            if (spinner != null && position == spinner.getSelectedItemPosition()) {
                itemTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.bus_london_red));
                itemTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            }
            return convertView;
        }
    }
}
