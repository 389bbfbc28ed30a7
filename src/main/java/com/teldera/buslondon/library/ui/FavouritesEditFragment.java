/*
 * Shows an action screen for one saved favourite bus route, stop or journey, picked by an ID and a
 * type string passed as fragment arguments. onAttach matches those arguments to an object in
 * FavouriteManager's lists and keeps it in favouriteObject, which the button handlers then read.
 * Go closes the screen and opens the matching detail fragment. Remove deletes the favourite
 * through FavouriteManager. Change opens a dialog whose confirmed text becomes the custom name.
 * Close, cancel, remove, go and a confirmed rename all leave through close(), which pops both the
 * fragment back stack and HomeActivity's fragmentStack.
 */
package com.teldera.buslondon.library.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.HomeActivity;
import com.teldera.buslondon.library.managers.FavouriteManager;

import java.util.ArrayList;
import java.util.HashMap;

import analytics.AnalyticsTracker;

import models.FavouriteJourney;
import models.FavouriteRoute;
import models.FavouriteStop;

public class FavouritesEditFragment extends BaseFragment {

    /**
     * Joins the origin and destination LatLng strings into one journey ID, as built in
     * FavouritesFragment.onTappedObject; onAttach splits on it, so an ID "A__B" gives origin "A"
     * and destination "B". String.split reads it as a regex, and this value has no special
     * characters, so it matches literally.
     */
    public static String FAV_ID_JOURNEY_DIVIDER = "__";

    public static final String TAG = "FavouritesEditFragment";

    /**
     * Type string read in onAttach; only "FavouriteBusRoute", "FavouriteBusStop" and
     * "FavouriteBusJourney" lead to a lookup.
     */
    public String favouriteType = "";
    /**
     * The FavouriteRoute, FavouriteStop or FavouriteJourney found in onAttach, or null when
     * nothing matched. The handlers test it with instanceof, so with null Change does nothing,
     * Remove only closes, and Go closes and logs an event with an empty map.
     */
    public Object favouriteObject;

    /* Bundle arguments */
    public static final String ARG_FAV_ID = "FavouritesEditObjectID";
    public static final String ARG_FAV_TYPE = "FavouritesEditObjectType";

    /* Static constructor */
    public static FavouritesEditFragment newInstance(String ID, String type){
        // The ID and type travel in the arguments Bundle, which onAttach reads, so they must be
        // set here before the fragment is attached.
        Bundle args = new Bundle();
        args.putString(ARG_FAV_ID,ID);
        args.putString(ARG_FAV_TYPE,type);

        FavouritesEditFragment fragment = new FavouritesEditFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment machinery adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_edit_favourites, container, false);

        // setup the correct colours
        if(getContext() != null) {
            ((ImageView)view.findViewById(R.id.edit_favs_go_image)).setColorFilter(ContextCompat.getColor(getContext(),R.color.black),PorterDuff.Mode.MULTIPLY);
            ((ImageView)view.findViewById(R.id.edit_favs_change_image)).setColorFilter(ContextCompat.getColor(getContext(),R.color.black),PorterDuff.Mode.MULTIPLY);
            ((ImageView)view.findViewById(R.id.edit_favs_remove_image)).setColorFilter(ContextCompat.getColor(getContext(),R.color.black),PorterDuff.Mode.MULTIPLY);
            ((ImageView)view.findViewById(R.id.edit_favs_cancel_image)).setColorFilter(ContextCompat.getColor(getContext(),R.color.black),PorterDuff.Mode.MULTIPLY);
        }

        // set onclick listeners manually
        ((RelativeLayout)view.findViewById(R.id.edit_favs_main_layout)).setOnClickListener(this::onBackClick);
        ((LinearLayout)view.findViewById(R.id.edit_favs_cancel_layout)).setOnClickListener(this::onCancelClick);
        ((LinearLayout)view.findViewById(R.id.edit_favs_go_layout)).setOnClickListener(this::onGoClick);
        ((LinearLayout)view.findViewById(R.id.edit_favs_change_layout)).setOnClickListener(this::onChangeClick);
        ((LinearLayout)view.findViewById(R.id.edit_favs_remove_layout)).setOnClickListener(this::onRemoveClick);

        return view;
    }

    /** Closes this screen as HomeActivity's back handling does: its fragment and its tag. */
    private void close() {
        getFragmentManager().popBackStack();
        getHomeActivity().fragmentStack.pop();
    }

    /* OnClick */
    private void onBackClick(View v){
        // Tapping the background layout closes the screen just as Cancel does.
        close();
    }
    private void onCancelClick(View v){
        close();
    }
    private void onGoClick(View v){
        goToFavourite(favouriteObject);
    }
    private void onChangeClick(View v){
        changeFavourite();
    }
    private void onRemoveClick(View v){
        removeFavourite(favouriteObject);
    }

    /* load correct favourite based on args */
    @Override
    public void onAttach(Context context) {
        // The lookup runs before super.onAttach. Without arguments nothing is looked up and
        // favouriteObject stays null.
        if(getArguments() != null) {
            // read args to work out what object we've received
            String favouriteObjectID = getArguments().getString(ARG_FAV_ID);
            favouriteType = getArguments().getString(ARG_FAV_TYPE);

            // try and get the correct object
            if (favouriteType.equals("FavouriteBusRoute")) {
                // Reset first so that an ID with no match leaves null. The first route whose
                // routeId equals the argument wins.
                favouriteObject = null;
                ArrayList<FavouriteRoute> routes = FavouriteManager.getInstance().routes;
                if (routes != null) {
                    for (FavouriteRoute r : routes) {
                        if (r.routeId.equals(favouriteObjectID)) {
                            favouriteObject = r;
                            break;
                        }
                    }
                }
            } else if (favouriteType.equals("FavouriteBusStop")) {
                favouriteObject = null;
                ArrayList<FavouriteStop> stops = FavouriteManager.getInstance().stops;
                if (stops != null) {
                    for (FavouriteStop s : stops) {
                        // Stops are matched on their ATCO code, which is the ID FavouritesFragment
                        // passes for stops.
                        if (s.atco.equals(favouriteObjectID)) {
                            favouriteObject = s;
                            break;
                        }
                    }
                }
            } else if (favouriteType.equals("FavouriteBusJourney")) {
                // Index 0 is the origin and index 1 the destination of an ID such as "A__B"; each
                // is compared with a journey's getLatLng() string.
                String originLatLng = favouriteObjectID.split(FAV_ID_JOURNEY_DIVIDER)[0];
                String destLatLng = favouriteObjectID.split(FAV_ID_JOURNEY_DIVIDER)[1];

                favouriteObject = null;
                ArrayList<FavouriteJourney> journeys = FavouriteManager.getInstance().journeys;
                if (journeys != null) {
                    for(FavouriteJourney j : journeys){
                        // Both ends must match, so two journeys that share an origin stay
                        // distinct.
                        if(j.from.getLatLng().equals(originLatLng) && j.to.getLatLng().equals(destLatLng)){
                            favouriteObject = j;
                            break;
                        }
                    }
                }
            }
        }

        super.onAttach(context);
    }

    /* name change */
    private void showNameKeyboard(EditText view){
        // toggleSoftInput flips the keyboard's current state, then focus moves to the field. The
        // listener added afterwards hides the keyboard once the field loses focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        view.requestFocus();
        view.setOnFocusChangeListener((v, hasFocus) -> {
            //Tap outside edit text and then hide keyboard
            if (!hasFocus) {
                hideSoftKeyboard(getActivity());
            }
        });
    }
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input field is taking text, using the window token of
        // the activity's focused view.
        if(inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    private void onSaveNameConfirmed(EditText input, DialogInterface dialog, int which) {
        // The name is saved first, then the keyboard is hidden with the field's window token, and
        // only then does close() leave the screen.
        String newName = input.getText().toString();
        saveFavouriteCustomName(favouriteObject, newName);
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
        close();
    }

    private void onSaveNameCancelled(EditText input, DialogInterface dialog, int which) {
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
        // Cancel dismisses only the dialog; the edit screen stays open with its other actions.
        dialog.dismiss();
    }
    /**
     * Builds the dialog message. A route gives its name, a comma, and the towards_caps string
     * formatted with its destination. A journey gives the bookmark_from string, the origin name,
     * the bookmark_to string and the destination name, separated by spaces. Any other object gives
     * an empty string.
     */
    private String getFavouriteFriendlyName(Object favouriteObject) {
        if(favouriteObject instanceof FavouriteRoute){
            FavouriteRoute fav = (FavouriteRoute) favouriteObject;
            return fav.name + ", " + getContext().getString(R.string.towards_caps,fav.destination);
        } else if (favouriteObject instanceof FavouriteStop){
            FavouriteStop fav = (FavouriteStop) favouriteObject;
            return fav.getFriendlyName();
        } else if (favouriteObject instanceof FavouriteJourney){
            String name = getContext().getString(R.string.bookmark_from);
            FavouriteJourney fav = (FavouriteJourney) favouriteObject;
            name += " " + fav.from.getName();
            name += " ";
            name += getContext().getString(R.string.bookmark_to) + " " + fav.to.getName();

            return name;
        }
        return "";
    }
    /**
     * Returns the object's customName field as it is, or "" for an object of no known type;
     * changeFavourite uses it to prefill the field.
     */
    private String getFavouriteCustomName(Object favouriteObject) {
        if(favouriteObject instanceof FavouriteRoute){
            FavouriteRoute fav = (FavouriteRoute) favouriteObject;
            return fav.customName;
        } else if (favouriteObject instanceof FavouriteStop){
            FavouriteStop fav = (FavouriteStop) favouriteObject;
            return fav.customName;
        } else if (favouriteObject instanceof FavouriteJourney){
            FavouriteJourney fav = (FavouriteJourney) favouriteObject;
            return fav.customName;
        }
        return "";
    }
    private void saveFavouriteCustomName(Object favouriteObject, String newName) {
        // Sets customName on the object found in onAttach, which came from FavouriteManager's own
        // list. It then passes that object back through the matching add method, with true as the
        // second argument.
        if(favouriteObject instanceof FavouriteRoute){
            FavouriteRoute fav = (FavouriteRoute) favouriteObject;
            fav.customName = newName;
            FavouriteManager.getInstance().addRoute(fav,true);
        } else if (favouriteObject instanceof FavouriteStop){
            FavouriteStop fav = (FavouriteStop) favouriteObject;
            fav.customName = newName;
            FavouriteManager.getInstance().addStop(fav,true);
        } else if (favouriteObject instanceof FavouriteJourney){
            FavouriteJourney fav = (FavouriteJourney) favouriteObject;
            fav.customName = newName;
            FavouriteManager.getInstance().addJourney(fav,true);
        }
    }

    /* alert dialogs */
    private void changeFavourite() {
        // Without a resolved favourite, the Change button does nothing.
        if(favouriteObject!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Set up the input
            final EditText input = new EditText(getContext());
            input.setHint(getString(R.string.custom_favourite_name));
            // Caps a custom name at 100 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {/* no action */}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {/* no action */}

                @Override
                public void afterTextChanged(Editable s) {
                    // Removes the last newline found by scanning backwards. Changing s here makes
                    // afterTextChanged run again on the new text, so each newline goes in turn:
                    // pasting "a\nb\n" deletes index 3, the repeat call deletes index 1, and "ab"
                    // is left.
                    int nextIndex = s.length()-1;
                    for(int i = nextIndex; i >= 0; i--){
                        if(s.charAt(i) == '\n'){
                            s.delete(i,i + 1);
                            break;
                        }
                    }
                }
            });

            // An empty custom name leaves the field blank, so the hint shows instead.
            String existingText = getFavouriteCustomName(favouriteObject);
            if(!existingText.equals("")) {
                input.setText(existingText);
            }
            builder.setView(input);
            builder.setMessage(getFavouriteFriendlyName(favouriteObject));

            // title
            builder.setTitle(getString(R.string.change_favourite_name));

            // Set up the buttons
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onSaveNameConfirmed(input, dialog, which));
            // Both buttons get the same EditText, so either handler can hide the keyboard by its
            // window token.
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onSaveNameCancelled(input, dialog, which));

            builder.show();
            // The keyboard is requested 300 ms after show() has been called, posted on the field's
            // own message queue.
            input.postDelayed(() -> showNameKeyboard(input),300);
        }
    }
    private void removeFavourite(Object favouriteObject) {
        // Routes are removed by routeId, stops by ATCO code and journeys by the object itself. Any
        // other value, including null, removes nothing but still closes the screen.
        if(favouriteObject instanceof FavouriteRoute){
            FavouriteRoute fav = (FavouriteRoute) favouriteObject;
            FavouriteManager.getInstance().removeRoute(fav.routeId);
        } else if (favouriteObject instanceof FavouriteStop){
            FavouriteStop fav = (FavouriteStop) favouriteObject;
            FavouriteManager manager = FavouriteManager.getInstance();
            String atco = fav.atco;
            fav.getFriendlyName();
            manager.removeStop(atco);
        } else if (favouriteObject instanceof FavouriteJourney){
            FavouriteJourney fav = (FavouriteJourney) favouriteObject;
            FavouriteManager.getInstance().removeJourney(fav);
        }

        close();
    }
    private void goToFavourite(Object favouriteObject){
        // Null when the fragment is detached; then nothing happens, not even close().
        HomeActivity activity = (HomeActivity) getActivity();
        if(activity != null) {
            // close() runs before addFragment, so this screen is popped before the detail fragment
            // is added.
            close();

            // send analytics
            HashMap<String,Object> map = new HashMap<>();
            if(favouriteObject instanceof FavouriteRoute){
                map.put("Type","Route");
                FavouriteRoute fr = (FavouriteRoute) favouriteObject;
                map.put("Route", fr.routeId);
                activity.addFragment(BusRouteFragment.newInstance(fr.routeId,"",""));
            }
            else if(favouriteObject instanceof FavouriteStop){
                map.put("Type","Stop");
                FavouriteStop fs = (FavouriteStop) favouriteObject;
                map.put("Stop", fs.atco);
                activity.addFragment(DeparturesFragment.newInstance(fs.atco));
            } else if (favouriteObject instanceof FavouriteJourney){
                FavouriteJourney fj = (FavouriteJourney) favouriteObject;
                map.put("Type","Journey");
                // The journey label is the origin name, " to " and the destination name, or empty
                // if either end is null.
                map.put("Journey", (fj.from == null || fj.to == null) ? "" : fj.from.getName() + " to " + fj.to.getName());
                activity.addFragment(RoutePlanFragment.newPopulatedInstance(fj.from,fj.to,false));
            }
            // Logged on every call that has an activity; an unresolved favourite sends an empty
            // map.
            AnalyticsTracker.logEvent("Bookmark_Selected",map);
        }
    }

    @Override
    public String getTitle() {
        // Uses the same title as the bookmarks list.
        return getString(R.string.title_bookmarks);
    }

    /* tags */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
