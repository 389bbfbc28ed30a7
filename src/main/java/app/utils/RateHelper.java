package app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.teldera.buslondon.library.RateAppActivity;
import com.teldera.buslondon.library.managers.FavouriteManager;
import com.teldera.buslondon.library.subscription.SubscriptionUpsellFragment;
import analytics.AnalyticsTracker;

import java.util.Calendar;
import java.util.Date;

/**
 * Rating prompt state lives in the "AppRatingPreferences" shared preferences, and every helper
 * here reads and writes that same file.
 */
public class RateHelper {

	/**
	 * While true, onSignificantEvent only logs and reads or writes no rating state.
	 */
	public static boolean frozen;

	public static void resetIntermediateSessions(Context ctx) {
		// Access the device's key-value storage.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("numberIntermediateSessions", 0);
		// Commit user results
		editor.apply();
	}

	public static void incrementOverallRatingShows(Context ctx) {

		// Access the device's key-value storage.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		int ratingShows = sharedPreferences.getInt("numberOverallRatingShows", 0);

		// Example: 2 becomes 3, and 3 stays 3. The value 3 matches the ">= 3" guard in
		// onSignificantEvent, so reaching it stops all further prompts.
		int newAmountOfRatingShowsVal
				= ratingShows < 3 ? ratingShows + 1 : ratingShows;

		editor.putInt("numberOverallRatingShows", newAmountOfRatingShowsVal); // increment rating show counter, capped at 3
		editor.apply();// Commit user results
	}

	public static void markStepTwoSeen(Context ctx) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("stepTwoHasBeenSeen", true); // ensure code doesnt go down the 2nd section
		// Commit user results
		editor.apply();
	}

	public static void showRating(Context ctx,
								   String eventLocation) {

		AppLog.log(RateHelper.class.getSimpleName(), "showRating [" + eventLocation + "]");

		AnalyticsTracker.trackEvent("MXRatingPromptShown");

		// Access the device's key-value storage.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Written before the activity is started, so step 1 counts as seen even if the start below
		// fails.
		editor.putBoolean("hasSeenInitialRating", true);
		editor.apply();

		try {
			Intent rateIntent = new Intent();
			rateIntent.setClass(ctx, RateAppActivity.class);
			// Needed because ctx may not be an Activity, and starting an activity from any other
			// context requires a new task.
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			rateIntent.putExtra("eventLocation", eventLocation);

			ctx.startActivity(rateIntent);

		} catch (Exception e) {
			// A failed start is only printed; the flags and counters written by the caller stay as
			// they are.
			e.printStackTrace();
		}
	}

	/**
	 * Call this event when something significant has happened in the app.
	 * Occassionaly it'll display a rating prompt to ask the user to rate the app if
	 * then number of events marks a threshold.
	 */
	public static void onSignificantEvent(Context ctx, String eventLocation) {
		if (frozen) {
			AppLog.log(RateHelper.class.getSimpleName(), "significantEventTriggered FROZEN");
		} else {
			AppLog.log(RateHelper.class.getSimpleName(), "significantEventTriggered [" + eventLocation + "]");

			// Access the device's key-value storage.
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE);

			int ratingPromptSessionCount = sharedPreferences.getInt("ratingPromptSessionCount", 0),
					numberIntermediateSessions = sharedPreferences.getInt("numberIntermediateSessions", 0),
					numberOverallRatingShows = sharedPreferences.getInt("numberOverallRatingShows", 0);

			// RateAppActivity stores when the user actioned the prompt as checkedTime; a year later
			// the prompt may show again.
			long dateActionedPlusOneYear = sharedPreferences.getLong("checkedTime", System.currentTimeMillis()) + 365L * 24 * 60 * 60 * 1000,
					ratingPromptSessionDate = sharedPreferences.getLong("ratingPromptSessionDate", 0);

			boolean appAlreadyRated = sharedPreferences.getBoolean("hasActionedRating", false),
					hasSeenFullRatingFlow = sharedPreferences.getBoolean("hasSeenFullRatingFlow", false),
					// First step in rating flow by having seen the rating dialog at least once
					hasSeenInitialRating = sharedPreferences.getBoolean("hasSeenInitialRating", false),
					// second step has been skipped or actioned
					stepTwoHasBeenSeen = sharedPreferences.getBoolean("stepTwoHasBeenSeen", false),
					hasDismissedIAPRating = sharedPreferences.getBoolean("hasDismissedIAPRating", false);

			// --------------------------------------------------------------------------------

			Date dateInitiallyShown = new Date(ratingPromptSessionDate);

			// Step 1 becomes allowed one hour after the stored session date. Example: a date of T
			// ms allows it from T + 3,600,000 ms.
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateInitiallyShown);
			cal.add(Calendar.HOUR, 1);
			Date oneHourInFuture = cal.getTime();

			// These three guards are checked in this order and outrank every flow step; an empty
			// branch means nothing is shown.
			if(hasSeenFullRatingFlow) {
				// never show the rating dialogue if they've gone through both rating flows and seen the dialogue 3 max times
			} else if (numberOverallRatingShows >= 3) {
				// never show the rating dialogue if it has been displayed the max amount of times for both rating flows
			} else if (appAlreadyRated && System.currentTimeMillis() <= dateActionedPlusOneYear) {
				// never show the rating dialogue if the app has already been rated within one year
			} else {
				// This reset only affects later calls; this call continues with the value it has
				// already read.
				if (System.currentTimeMillis() > dateActionedPlusOneYear) {
					// More than a year since the rating was actioned, mark as false so it can be displayed again
					SharedPreferences.Editor newEditor = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE).edit();
					newEditor.putBoolean("hasActionedRating", false);
					newEditor.apply();
				}
				// Flow step 1 - user must have had 5 sessions and 1hr passed since installing/updating the app
				if (!hasSeenInitialRating &&
						ratingPromptSessionCount >= 5 &&
						new Date().getTime() >= oneHourInFuture.getTime()
						&& eventLocation.equalsIgnoreCase("HomeActivity")) {
					resetIntermediateSessions(ctx);
					incrementOverallRatingShows(ctx);
					showRating(ctx, "HomeActivity");
					FlurryAgent.logEvent("MXRatingActionFlowShortTerm");
					AppLog.log(RateHelper.class.getSimpleName(), "Flow step 1 - user must have had 5 sessions and 1hr passed since installing/updating the app");
					// Flow step 2 - IAP purchase, Route plan event OR 2 intermediate sessions
				} else if (hasSeenInitialRating && (numberIntermediateSessions >= 2)) {
					if (!stepTwoHasBeenSeen) {
						AppLog.log(RateHelper.class.getSimpleName(), "Flow step 2 - user has not seen step 2 yet");

						// The in-app purchase prompt does not mark step two as seen, so later
						// calls stay in step two.
						if (!hasDismissedIAPRating && eventLocation.equalsIgnoreCase(SubscriptionUpsellFragment.TAG)) {

							FlurryAgent.logEvent("MXRatingActionFlowInAppPurchase");
							resetIntermediateSessions(ctx);
							incrementOverallRatingShows(ctx);
							showRating(ctx, SubscriptionUpsellFragment.TAG);
						}
						// Matches on the location alone; the hasDismissedIAPRating term does not
						// change the result.
						if ((hasDismissedIAPRating && eventLocation.equalsIgnoreCase("RoutePlanFragment")) || eventLocation.equalsIgnoreCase("RoutePlanFragment")) {
							FlurryAgent.logEvent("MXRatingActionFlowRoutePlan");
							resetIntermediateSessions(ctx);
							// Moves later calls into the step 3 branch.
							markStepTwoSeen(ctx);
							incrementOverallRatingShows(ctx);
							SharedPreferences.Editor newEditor = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE).edit();
							// Clears the dismissal so the in-app purchase prompt can appear again
							// in step 3.
							newEditor.putBoolean("hasDismissedIAPRating", false);
							newEditor.apply();
							showRating(ctx, "RoutePlanFragment");
						}
						// step 3 - step 2 has been seen; prompt on the favourites screen if the user has favourites
					} else {
						AppLog.log(RateHelper.class.getSimpleName(), "Flow step 3 - user has seen step 2");

						if (!hasDismissedIAPRating && eventLocation.equalsIgnoreCase(SubscriptionUpsellFragment.TAG)) {
							FlurryAgent.logEvent("MXRatingActionFlowInAppPurchase");
							resetIntermediateSessions(ctx);
							incrementOverallRatingShows(ctx);
							showRating(ctx, SubscriptionUpsellFragment.TAG);
						}

						FavouriteManager favouriteManager = FavouriteManager.getInstance();
						// With no stops, routes or journeys, the favourites prompt is never shown.
						boolean hasFavourites = favouriteManager.stops.size() != 0 || favouriteManager.routes.size() != 0 ||
								favouriteManager.journeys.size() != 0;
						if (hasFavourites && (( hasDismissedIAPRating && eventLocation.equalsIgnoreCase("FavouritesFragment")) || eventLocation.equalsIgnoreCase("FavouritesFragment"))) {
							FlurryAgent.logEvent("MXRatingActionFlowFavourite");
							markStepTwoSeen(ctx);
							incrementOverallRatingShows(ctx);
							SharedPreferences.Editor newEditor = ctx.getSharedPreferences("AppRatingPreferences", Context.MODE_PRIVATE).edit();
							newEditor.putBoolean("hasDismissedIAPRating", false);
							newEditor.apply();
							showRating(ctx, "FavouritesFragment");
							// Written last. It makes the first guard above block every future
							// prompt.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("hasSeenFullRatingFlow", true);
							editor.apply();
						}
					}
				}
			}
		}
	}

}
