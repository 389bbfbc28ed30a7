/*
 * Shows the title and body of a push message on a screen with one OK button, and logs analytics
 * when the screen is shown and when it is dismissed. onCreate first marks the app as opened from a
 * deep link for ad handling. It then reads a RemoteMessage from the intent extras, and only when
 * one is present does it set the layout and fill it from the message's data map. Both analytics
 * events carry the same message id taken from that map. The positive button is hidden and the
 * negative button is moved to the parent's end edge, so a single button remains.
 */
package com.teldera.buslondon.library.firebase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.managers.AdvertManager;

import java.util.Map;

import analytics.AnalyticsTracker;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Extra key under which the launching intent must place the RemoteMessage. If the extras are
     * null or this key is absent, no layout is set and the activity stays blank.
     */
    private static final String INTENT_REMOTE_MESSAGE = "intentRemoteMessage";
    private static final String ANALYTICS_NEGATIVE_BUTTON = "Notification_Screen_NegativeButton";
    private static final String ANALYTICS_NOTIFICATION_SHOWN = "Notification_Screen";
    private static final String ANALYTICS_POSITIVE_BUTTON = "Notification_Screen_PositiveButton";
    private static final String REMOTE_MESSAGE_NEGATIVE_BUTTON = "mx_negative_button";
    private static final String REMOTE_MESSAGE_POSITIVE_BUTTON = "mx_positive_button";
    private static final String REMOTE_MESSAGE_DEEPLINK = "mx_deeplink";
    private static final String REMOTE_MESSAGE_TITLE = "mxd_title";
    private static final String REMOTE_MESSAGE_BODY = "mxd_body";
    private static final String REMOTE_MESSAGE_DEEPLINK_URL = "mx_deeplink_url";
    private static final String REMOTE_MESSAGE_DOC_URL = "mxd_doc_url";
    private static final String REMOTE_MESSAGE_ID = "mxd_msg_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the extras are checked, so the deep-link flag is set even when no message
        // arrives. It stays set until AdvertManager.onOnboardingClosed clears it.
        AdvertManager.onDeepLinkOpened();

        Bundle data = getIntent().getExtras();
        if (null != data) {
            // Bundle.get returns Object, so a value of another type stored under this key would
            // throw ClassCastException here.
            RemoteMessage remoteMessage = (RemoteMessage) data.get(INTENT_REMOTE_MESSAGE);
            if (null != remoteMessage) {
                final Map<String, String> remoteData = remoteMessage.getData();
                // The layout must be set before the findViewById calls below, which would
                // otherwise return null.
                setContentView(R.layout.notification_activity_layout);
                Bundle bundle = new Bundle();
                // A missing message-id key yields null, which is still logged as the id.
                bundle.putString("messageid", remoteData.get(REMOTE_MESSAGE_ID));
                AnalyticsTracker.logEvent(ANALYTICS_NOTIFICATION_SHOWN, bundle);

                TextView title = findViewById(R.id.notification_title);
                TextView message = findViewById(R.id.notification_description);
                Button positiveButton = findViewById(R.id.notification_button_positive);
                Button negativeButton = findViewById(R.id.notification_button_negative);

                title.setText(remoteData.get(REMOTE_MESSAGE_TITLE));
                message.setText(remoteData.get(REMOTE_MESSAGE_BODY));

                // This is the only button left visible; it is relabelled OK, and a click logs the
                // dismissal and closes the screen.
                negativeButton.setText(getString(R.string.ok));
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // remoteData is the final map captured from onCreate, so the click logs
                        // the same id as the shown event.
                        bundle.putString("messageid", remoteData.get(REMOTE_MESSAGE_ID));
                        AnalyticsTracker.logEvent(ANALYTICS_NEGATIVE_BUTTON, bundle);
                        finish();
                    }
                });

                // GONE removes the positive button from layout entirely, not just from view.
                positiveButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
                // addRule changes the button's existing params in place; setLayoutParams reapplies
                // them so the button is laid out again at the parent's end.
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                negativeButton.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
