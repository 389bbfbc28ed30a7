/*
 * Shows live departures for the user's saved home stop and refreshes them every time a 31-second
 * countdown ends. onCreateView builds the views, the countdown and the adapter, creates the two
 * network callbacks, then starts a stop-details lookup and a departures request. A successful
 * lookup stores the stop, redraws the header and asks for departures again. A successful
 * departures response is grouped by service into one row per service. The search button opens
 * SearchActivity, and a returned stop becomes the new home stop. The lifecycle callbacks start and
 * cancel the shared countdown.
 */
package com.teldera.buslondon.library.ui;

import app.utils.ApiUrls;
import app.utils.AppLog;
import app.utils.AppUtils;
import app.utils.CommsTask;
import app.utils.SwipeDismissTouchListener;

import analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.SearchActivity;
import com.teldera.buslondon.library.adapters.DepartureHomeStopAdapter;
import com.teldera.buslondon.library.managers.HomeStopStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.BusStop;
import models.DepartureBus;

public class HomeStopFragment extends BaseFragment implements DepartureHomeStopAdapter.DepartureClickListener {

	/**
	 * Returned by getFragmentTag and also used as the log tag for departure URLs.
	 */
	public static final String TAG = "HomeStopFragment";
	public static final String FIREBASE_ANALYTICS_SCREEN_NAME = "Home Stop";

	private BookmarksBaseFragment parent;
	private RecyclerView homeStopRecyclerView;
	private DepartureHomeStopAdapter adapter;
	private ProgressBar homeStopProgress;
	/**
	 * Stays null until the stop-code search succeeds; refreshName and launchRoute both check for
	 * null before reading it.
	 */
	private BusStop homeStop;
	private RelativeLayout homeStopHeaderLayout;
	private TextView homeStopHeaderText;
	private TextView homeStopHeaderSubtitle;
	private ImageView homeStopHeaderImage;
	private ImageView homeStopHeaderShadow;
	/**
	 * Created in onCreateView, so the lifecycle callbacks that start or cancel it rely on
	 * onCreateView having run first.
	 */
	private CountDownTimer homeStopCountdownTimer;
	private ImageView homeStopHeaderRefreshImage;
	private TextView homeStopHeaderRefreshText;

	private CardView issuesLayout;
	private TextView issuesTextView;
	/**
	 * Holds the text of the last message in the latest departures response; null or empty hides
	 * the issues card.
	 */
	private String issues;
	private RelativeLayout noHomeStopSetLayout;
	private ImageView noHomeStopSetImage;
	private LinearLayout noConnectionLayout;

	public static HomeStopFragment newInstance() {
		return new HomeStopFragment();
	}

	// Comms observer for the departures at the home stop
	private CommsTask.Callback homeStopCommsObserver;

	// Comms observer for looking up the home stop's details
	private CommsTask.Callback searchStopObserver;

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the countdown that onPause, onStop and onDestroy cancel, so refreshes only run
		// while the fragment is resumed.
		homeStopCountdownTimer.start();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onPause() {
		super.onPause();
		homeStopCountdownTimer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		homeStopCountdownTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		homeStopCountdownTimer.cancel();
	}

	@Override
	public boolean onBackPressed() {
		if(getHomeActivity() != null) {
			// Switches the host's active tab to nearby before the countdown is stopped and the
			// superclass handles back.
			getHomeActivity().setActiveTab(R.id.action_nearby);
		}

		homeStopCountdownTimer.cancel();
		return super.onBackPressed();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_home_stop, container, false);

		homeStopProgress = view.findViewById(R.id.home_stop_progress_bar);
		homeStopHeaderLayout = view.findViewById(R.id.home_stop_header);
		// The header stays hidden until refreshName finds a loaded home stop.
		homeStopHeaderLayout.setVisibility(View.GONE);

		homeStopHeaderText = view.findViewById(R.id.home_stop_name);
		homeStopHeaderImage = view.findViewById(R.id.home_header_stop_image);
		homeStopHeaderSubtitle = view.findViewById(R.id.home_stop_subtitle_name);
		homeStopHeaderShadow = view.findViewById(R.id.home_stop_shadow);
		homeStopHeaderShadow.setVisibility(View.GONE);

		View searchButton = view.findViewById(R.id.homeStopSearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				// The request code 10002 must match the check in onActivityResult, or the picked
				// stop is ignored.
				intent.putExtra("search_mode", 2);
				startActivityForResult(intent, 10002);
				AppUtils.setPrefix("HomeStop");
				AppUtils.saveReferrer("home_stop");
			}
		});

		noHomeStopSetLayout = view.findViewById(R.id.home_stop_empty_view);
		noHomeStopSetImage = view.findViewById(R.id.homeStopImage);
		noHomeStopSetLayout.setVisibility(View.GONE);

		noConnectionLayout = view.findViewById(R.id.home_stop_no_departures_view);
		((Button) view.findViewById(R.id.home_stop_no_connection_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry sends the departures request again; success hides this layout and failure
				// shows it.
				getDepartures();
			}
		});

		issuesLayout = view.findViewById(R.id.home_issue_card);
		issuesLayout.setVisibility(View.GONE);
		issuesTextView = view.findViewById(R.id.home_issue_text);

		homeStopHeaderRefreshImage = view.findViewById(R.id.home_header_refresh_image);
		homeStopHeaderRefreshText = view.findViewById(R.id.home_header_refresh_text);
		// The default text shows until the first tick of the countdown replaces it.
		homeStopHeaderRefreshText.setText(getString(R.string.default_countdown_time));
		homeStopHeaderRefreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling before starting makes a manual refresh restart the countdown at its
				// full length.
				homeStopCountdownTimer.cancel();
				rotateRefreshImage();
				getDepartures();
				homeStopCountdownTimer.start();
			}
		});

		// Integer division truncates the seconds shown, e.g. 30500 ms left displays 30.
		homeStopCountdownTimer = new CountDownTimer(31000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long time = millisUntilFinished / 1000;
				homeStopHeaderRefreshText.setText(Objects.toString(time, ""));
			}

			@Override
			public void onFinish() {
				// Restarting from onFinish makes the refresh loop repeat until a lifecycle
				// callback or back press cancels it.
				homeStopCountdownTimer.cancel();
				rotateRefreshImage();
				getDepartures(); // Get new departures from server when current list finishes counting down
				homeStopCountdownTimer.start();
			}
		}.start();

		homeStopRecyclerView = view.findViewById(R.id.home_departure_list);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		homeStopRecyclerView.setLayoutManager(llm);
		adapter = new DepartureHomeStopAdapter(getActivity(), this);
		homeStopRecyclerView.setAdapter(adapter);

		// Both callbacks must exist before any CommsTask is built, because each task receives the
		// callback object at construction.
		setupCommsObserver();
		getHomeStop();
		// When a home stop is saved, the lookup's success also calls getDepartures, so both paths
		// request departures.
		getDepartures();

		addCardDismissListener();

		// getHomeActivity is dereferenced here without the null check used in onBackPressed.
		if(getHomeActivity().getSupportActionBar() != null)
			getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of type 1 saves the returned "atco" code; other types leave the home stop
		// unchanged.
		if(requestCode == 10002 && resultCode == Activity.RESULT_OK) {
			if(data.getIntExtra("type", 0) == 1) {
				HomeStopStorage.setHomeStop(data.getStringExtra("atco"));
				// Reloading the stop details also triggers a departures request once the lookup
				// succeeds.
				getHomeStop();
			}
		}
	}

	private void rotateRefreshImage() {
		// The pivot is the image centre in pixels from its current size; before layout the width
		// and height are 0, so it turns about the corner.
		RotateAnimation r = new RotateAnimation(0f, 360f, homeStopHeaderRefreshImage.getWidth() / 2, homeStopHeaderRefreshImage.getHeight() / 2);
		r.setInterpolator(new LinearInterpolator());
		r.setDuration(500);
		homeStopHeaderRefreshImage.startAnimation(r);
	}

	private void addCardDismissListener() {
		// canDismiss always returns true, so the card can always be swiped away, and the next
		// response that carries a message shows it again.
		issuesLayout.setOnTouchListener(new SwipeDismissTouchListener(
				issuesLayout, null,
				new SwipeDismissTouchListener.DismissCallback() {
					@Override
					public boolean canDismiss(Object token) {
						return true;
					}

					@Override
					public void onDismissed(View view, Object token) {
						dismissIssues();
					}
				}));
	}

	private void dismissIssues() {
		// Only hides the card; the issues text is kept, and refreshIssues decides visibility again
		// on the next response.
		issuesLayout.setVisibility(View.GONE);
	}

	private void getDepartures() {
		String homeStop = HomeStopStorage.getHomeStop();
		// With no saved stop no request is sent and the progress bar is left unchanged.
		if (homeStop != null) {
			String url = ApiUrls.INSTANCE.departuresUrl(homeStop);
			AppLog.log(TAG, url);
			// The response is handled by homeStopCommsObserver.
			new CommsTask(homeStopCommsObserver).execute(url);
		}
	}

	private void getHomeStop() {
		String homeStopCode = HomeStopStorage.getHomeStop();
		if(homeStopCode != null) {
			// Recreates both callbacks; a request already running keeps its older callback, which
			// still writes to this fragment's fields.
			setupCommsObserver();
			new CommsTask(searchStopObserver).execute(ApiUrls.INSTANCE.stopCodeSearchUrl(homeStopCode));
		}else{
			// No saved stop, so refreshLayout shows the empty state instead of sending a lookup.
			refreshLayout();
		}
	}

	private void refreshIssues() {
		// An empty message is treated like no message.
		if(issues != null && issues.length() != 0) {
			issuesLayout.setVisibility(View.VISIBLE);
			issuesTextView.setText(issues);
		} else {
			issuesLayout.setVisibility(View.GONE);
		}
	}

	private void refreshName() {

		// Does nothing while the stop details have not loaded.
		if (homeStop != null) {
			// If home-stop has been set, show the header
			homeStopHeaderLayout.setVisibility(View.VISIBLE);

			homeStopHeaderText.setText(homeStop.getDisplayName());
			homeStopHeaderImage.setImageBitmap(AppUtils.createStopIcon(homeStop.iconLabel, 32));

			// The literal text "null" is treated as missing, as are null and empty.
			if (homeStop.subtitle == null || homeStop.subtitle.equals("null") || homeStop.subtitle.equals("")) {
				// No subtitle, hide it and let the name take two lines
				homeStopHeaderSubtitle.setVisibility(View.GONE);

				// Trigger layouts to be regenerated
				homeStopHeaderText.requestLayout();
				homeStopHeaderImage.requestLayout();

				// The image's layout height is used as the name's height, so the two-line name
				// matches the icon.
				homeStopHeaderText.getLayoutParams().height = homeStopHeaderImage.getLayoutParams().height;
				homeStopHeaderText.setMaxLines(2);
			} else {
				// Subtitle exists, show it
				homeStopHeaderSubtitle.setText(homeStop.subtitle);
				homeStopHeaderSubtitle.setVisibility(View.VISIBLE);
				// Resets to wrap-content, in case an earlier call pinned the name to the icon's
				// height.
				homeStopHeaderText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				homeStopHeaderText.requestLayout();
			}
		}
	}

	@Override
	public void resumeFromBackStack() {
		// Exceptions are printed and swallowed, so a failed refresh does not propagate to the
		// caller.
		try {
			refreshLayout();

			if(getHomeActivity().getSupportActionBar() != null)
				getHomeActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshLayout() {

		// The check uses the stored code rather than the homeStop field, so the shadow appears
		// before details load, and refreshName then waits for them.
		if (HomeStopStorage.hasHomeStop()) {
			noHomeStopSetLayout.setVisibility(View.GONE);
			homeStopHeaderShadow.setVisibility(View.VISIBLE);
			refreshName();
		} else {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}

			homeStopHeaderShadow.setVisibility(View.GONE);
			// No request will be made without a stop, so the loading indicator is hidden here.
			homeStopProgress.setVisibility(View.GONE);
			noHomeStopSetLayout.setVisibility(View.VISIBLE);

			// getActivity is null once the fragment is detached, and Glide needs a context.
			if (getActivity() != null) {
				Glide.with(getActivity())
						.load(R.raw.btl_home)
						.into(noHomeStopSetImage);
			}
		}

	}

	@Override
	public String getTitle() {
		return getString(R.string.title_bookmarks);
	}

	@Override
	public void onClickedDepartureBusTimeTable(DepartureBus bus) {
		// The stop code is read from storage, so this works even before the stop details have
		// loaded.
		TimetableFragment timetableFragment = TimetableFragment.newInstance(HomeStopStorage.getHomeStop(), bus.timetableKey, bus.direction, bus.busNo);
		getHomeActivity().addFragment(timetableFragment);
	}

	@Override
	public void onClickedDepartureBus(DepartureBus bus) {
		String busNo = bus.busNo;
		String dest = bus.destination;
		String routeId = bus.timetableKey;
		String stopId = HomeStopStorage.getHomeStop();

		launchRoute(busNo, dest, stopId, routeId, bus.vehicleId);
	}

	private void launchRoute(String busNo, String dest, String stopId, String routeId, String plate) {
		HashMap<String, String> stopData = new HashMap<>();
		// Analytics records an empty From_Stop when the stop details have not loaded yet.
		if(homeStop != null) {
			stopData.put("From_Stop", homeStop.name);
		}else{
			stopData.put("From_Stop", "");
		}
		stopData.put("Route", busNo);
		AnalyticsTracker.logEvent("Show_Route", stopData);
		// The bus's vehicleId arrives as plate; note the argument order differs from launchRoute's
		// parameters.
		BusRouteFragment busRouteFragment = BusRouteFragment.newInstance(routeId, stopId, plate, dest);
		getHomeActivity().addFragment(busRouteFragment);
	}

	private void runLayoutAnimation(final RecyclerView recyclerView) {
		final LayoutAnimationController controller =
				AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_downwards);

		// Without an adapter there is nothing to notify, so no animation runs.
		if(recyclerView.getAdapter() != null) {
			recyclerView.setLayoutAnimation(controller);
			recyclerView.getAdapter().notifyDataSetChanged();
			recyclerView.scheduleLayoutAnimation();
		}
	}

	public void setParent(BookmarksBaseFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears any existing menu items before the superclass handles the menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void setupCommsObserver() {

		// Any exception, such as a missing server_response, is printed and leaves homeStop and the
		// layout unchanged.
		searchStopObserver = new CommsTask.Callback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject responseJSON = new JSONObject(result);
					JSONArray stops = responseJSON.optJSONObject("server_response").optJSONArray("stops");

					// Only the first stop in the search result becomes the home stop.
					homeStop = new BusStop(stops.optJSONObject(0), getContext(), null);
					refreshLayout();
					getDepartures();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception) {
				// A failed lookup is only printed; the header keeps its previous state.
				exception.printStackTrace();
			}
		};

		homeStopCommsObserver = new CommsTask.Callback() {
			@Override
			public void onSuccess(String result) {
				try {
					ArrayList<DepartureBus> departures = new ArrayList<>();

					// A LinkedHashMap keeps services in the order they first appear in the
					// response, and the list rows follow that order.
					LinkedHashMap<String, List<DepartureEvent>> sorted = new LinkedHashMap<>();

					// Create board events from response
					JSONObject responseJSON = new JSONObject(result);
					// getJSONObject and getJSONArray throw on missing keys; the catch then routes
					// to onFailure, which shows the no-connection view.
					JSONObject boardEventsObject = responseJSON.getJSONObject("msptl_response");
					JSONObject serverResponse = boardEventsObject.getJSONObject("server_response");
					JSONArray boardEventArray = serverResponse.getJSONArray("fboard_events");

					// Multiple events might exist for one service, group them by service
					for(int i = 0; i < boardEventArray.length(); i++) {
						JSONObject boardEvent = boardEventArray.optJSONObject(i);

						if(!sorted.containsKey(boardEvent.getString("service"))) {
							sorted.put(boardEvent.getString("service"), new ArrayList<DepartureEvent>());
						}

						// Keep at most four events per service
						if(sorted.get(boardEvent.getString("service")).size() < 4) {
							sorted.get(boardEvent.getString("service")).add(new DepartureEvent(boardEvent));
						}
					}

					// Sort each service's events
					for (List<DepartureEvent> events : sorted.values()) {
						// Orders events earliest first by comparing their eta strings, or their
						// sta strings when eta is absent.
						Collections.sort(events, (a, b) -> a.getExpectedTime().compareTo(b.getExpectedTime()));

						ArrayList<String> eta = new ArrayList<>();
						for (DepartureEvent event : events) {
							// Add each ETA to an array.
							eta.add(event.getExpectedTime());
						}

						// Each group holds at least one event, because a list is created only just
						// before its first add. After sorting, the earliest event supplies the
						// row's details, and eta holds all of the group's times.
						DepartureBus departureBus = new DepartureBus(events.get(0).event, eta);
						departures.add(departureBus);
					}

					// Reset so that a message from an earlier response does not linger when the
					// new one has none.
					issues = null;
					// response has at least one issue message
					if(boardEventsObject.optJSONObject("server_response").optJSONArray("messages") != null && boardEventsObject.optJSONObject("server_response").optJSONArray("messages").length() > 0) {
						JSONArray msg = boardEventsObject.optJSONObject("server_response").optJSONArray("messages");
						for (int i = 0; i < msg.length(); i++) {
							// Keeps the text of the last message
							issues = msg.getJSONObject(i).optString("text");
						}
					}

					refreshIssues();

					// The adapter receives the new rows before the list is redrawn.
					adapter.addBusResults(departures);
					adapter.combineResults();
					adapter.notifyDataSetChanged();

					// Remove loading indicator and animate the list
					noConnectionLayout.setVisibility(View.GONE);
					homeStopProgress.setVisibility(View.GONE);
					runLayoutAnimation(homeStopRecyclerView);
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors reuse the failure path, so the user sees the retry view.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception exception) {
				// The progress bar is hidden on failure as well as on success.
				noConnectionLayout.setVisibility(View.VISIBLE);
				homeStopProgress.setVisibility(View.GONE);

				exception.printStackTrace();
			}

			// Wraps one raw board event so that events can be sorted by time while the full JSON
			// is kept for building DepartureBus.
			public class DepartureEvent {

				public DepartureEvent(JSONObject event) {
					this.event = event;
				}

				public JSONObject event;

				public String getExpectedTime() {
					// Uses eta when present, otherwise sta; optString yields an empty string if
					// sta is also absent.
					return event.has("eta") ? event.optString("eta") : event.optString("sta");
				}
			}
		};
	}
}
