/*
 * Shows a pushed notification as a screen with title, body and up to two buttons. onCreate reads
 * the nested "intentRemoteMessage" bundle from the intent extras, logs a screen-view analytics
 * event, inflates a layout, fills the text and decides from mxd_type and a non-empty link whether
 * the positive button appears. Button taps go through onClick to the positive or negative handler;
 * each logs an event with the message id and finishes, and the positive one first opens deepLink
 * via TokenRegistrar.launchUrl. remoteBundle, deepLink and notificationTitle are filled in
 * onCreate and read by those handlers. The activity installs itself as PushNotificationHandler's
 * newNotificationListener, and onDestroy removes it.
 */
package com.melvovio.notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.teldera.buslondon.R;

import analytics.AnalyticsTracker;
import app.utils.AppLog;

public class InternalNotificationActivity extends AppCompatActivity implements View.OnClickListener, PushNotificationHandler.NewNotificationListener {
	
	private static final String TAG = "InternalNotificationActivity";
	private TextView notificationTitle;
	private String deepLink;
	private String fallbackDeepLink;
	private Bundle remoteBundle;
	
	/**
	 * True for any non-null string of length at least one; a string of only spaces still counts as
	 * valid.
	 */
	private boolean isValid(String s) {
		return s != null && s.length() > 0;
	}
	
	/**
	 * The layout id is read from the outer intent extras, not the nested message bundle; getInt
	 * returns 0 when the key is absent, which selects default_text_layout.
	 */
	private void setContentView(@NonNull Bundle bundle) {
		int layout = bundle.getInt("custom_text_layout");
		if (layout == 0) {
			setContentView(R.layout.default_text_layout);
		} else {
			setContentView(layout);
		}
	}
	
	/**
	 * Logs the dismissal with the message id from remoteBundle, then closes the screen without
	 * opening any link.
	 */
	public void negativeButtonTapped(View view) {
		AppLog.debug(TAG, "negativeButtonTapped");
		Bundle bundle = new Bundle();
		bundle.putString("messageid", remoteBundle.getString("mxd_msg_id"));
		AnalyticsTracker.logEvent("Notification_Screen_NegativeButton", bundle);
		finish();
	}
	
	@Override
	public void onClick(View view) {
		// Dispatch by view id; clicks from any other view are ignored.
		if (view.getId() == R.id.notification_button_negative) {
			negativeButtonTapped(view);
		} else if (view.getId() == R.id.notification_button_positive) {
			positiveButtonTapped(view);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate");
		Intent intent = getIntent();
		Bundle intentBundle = intent.getExtras();
		// Everything below, including all view lookups, runs only when the extras hold a non-null
		// "intentRemoteMessage" Bundle; otherwise no content view is set, but the listener is
		// still registered.
		if (intentBundle != null && intentBundle.get("intentRemoteMessage") != null) {
			Bundle bundle = intentBundle.getBundle("intentRemoteMessage");
			if (bundle != null) {
				remoteBundle = bundle;
				Bundle analyticsBundle = new Bundle();
				analyticsBundle.putString("messageid", remoteBundle.getString("mxd_msg_id"));
				AnalyticsTracker.logEvent("Notification_Screen", analyticsBundle);
				String type = bundle.getString("mxd_type");
				AppLog.debug(TAG, "type = " + type);
				// Must come before the findViewById calls, since those views exist only once the
				// layout is inflated.
				setContentView(intentBundle);
				notificationTitle = findViewById(R.id.notification_title);
				TextView notificationDescription = findViewById(R.id.notification_description);
				TextView positiveButton = findViewById(R.id.notification_button_positive);
				positiveButton.setOnClickListener(this);
				TextView negativeButton = findViewById(R.id.notification_button_negative);
				negativeButton.setOnClickListener(this);
				SharedPreferences notificationPrefs = getSharedPreferences("longbow", MODE_PRIVATE);
				// A stored value of 0 means no colour was saved; it comes from the private
				// "longbow" preferences file.
				int idColour = notificationPrefs.getInt("colour", 0 );
				if(idColour != 0){
					
					// Only apply the colour if the resource id still exists
					boolean bColourFound = true;
					// getResourceName throws NotFoundException for an id with no matching
					// resource, so the call serves only as an existence check before getColor.
					try {
						getResources().getResourceName(idColour);
					}catch(Resources.NotFoundException e){
						bColourFound = false;
					}
					if(bColourFound){
						negativeButton.setTextColor(getResources().getColor(idColour));
						positiveButton.setTextColor(getResources().getColor(idColour));
					}
				}
				
				Log.d(TAG, String.valueOf(bundle));
				notificationTitle.setText(bundle.getString("mxd_title"));
				notificationDescription.setText(bundle.getString("mxd_body"));
				AppLog.debug(TAG, "title = " + notificationTitle.getText());
				AppLog.debug(TAG, "desc = " + notificationDescription.getText());
				// Type matching here is case-sensitive: for example "url" falls to the else branch
				// and hides the positive button.
				if ("URL".equals(type) && isValid(bundle.getString("mxd_doc_url"))) {
					positiveButton.setVisibility(View.VISIBLE);
					deepLink = bundle.getString("mxd_doc_url");
					AppLog.debug(TAG, "deepLink = " + deepLink);
				} else if ("DEEPLINK".equals(type) && isValid(bundle.getString("mxd_deeplink"))) {
					positiveButton.setVisibility(View.VISIBLE);
					deepLink = bundle.getString("mxd_deeplink");
					fallbackDeepLink = bundle.getString("mx_deeplink_url");
					AppLog.debug(TAG, "deepLink = " + deepLink);
					AppLog.debug(TAG, "fallbackDeepLink = " + fallbackDeepLink);
				} else {
					// When the negative button is the only one shown, it is pinned to the parent's
					// end edge; the cast requires its layout params to be RelativeLayout params.
					positiveButton.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
					
					params.addRule(RelativeLayout.ALIGN_PARENT_END);
					negativeButton.setLayoutParams(params);
					
				}
			
				// An explicit mx_negative_button text wins; otherwise the label is the platform
				// "Cancel" when a positive action is offered, and "OK" when the negative button is
				// the only one.
				if (isValid(bundle.getString("mx_negative_button"))) {
					negativeButton.setText(bundle.getString("mx_negative_button"));
				} else if (positiveButton.getVisibility() == View.VISIBLE) {
					negativeButton.setText(getString(android.R.string.cancel));
				} else {
					negativeButton.setText(getString(android.R.string.ok));
				}
				if (isValid(bundle.getString("mx_positive_button"))) {
					positiveButton.setText(bundle.getString("mx_positive_button"));
				}else{
					positiveButton.setText(getString(android.R.string.ok));
				}
			}
		}
		// The most recently created instance replaces any earlier listener, so a new notification
		// finishes only this screen.
		PushNotificationHandler.getInstance().newNotificationListener = this;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.debug(TAG, "onNewIntent");
	}
	
	@Override
	public void onNewNotification() {
		// Closes this screen when called through the listener registered in onCreate; an exception
		// from finish is printed, not propagated.
		AppLog.debug(TAG, "onNewNotification");
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		PushNotificationHandler handler = PushNotificationHandler.getInstance();
		// The identity check keeps a listener that a newer instance has already installed from
		// being cleared.
		if (handler.newNotificationListener == this) {
			handler.newNotificationListener = null;
		}
		super.onDestroy();
	}
	
	public void positiveButtonTapped(View view) {
		AppLog.debug(TAG, "positiveButtonTapped");
		Bundle bundle = new Bundle();
		bundle.putString("messageid", remoteBundle.getString("mxd_msg_id"));
		AnalyticsTracker.logEvent("Notification_Screen_PositiveButton", bundle);
		// deepLink stays null unless onCreate accepted a URL or DEEPLINK message with a non-empty
		// link, so for other types the tap only logs and closes.
		if (null != deepLink) {
			TokenRegistrar tr = TokenRegistrar.getInstance();
			tr.launchUrl(this, notificationTitle.getText().toString(), deepLink);
		}
		finish();
	}
	
}
