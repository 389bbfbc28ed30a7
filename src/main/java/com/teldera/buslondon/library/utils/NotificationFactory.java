package com.teldera.buslondon.library.utils;

import android.app.Notification;
import android.support.v4.content.ContextCompat;

import com.teldera.buslondon.R;
import com.teldera.buslondon.library.tagmanager.GtmManager;
import com.pushwoosh.notification.DefaultNotificationFactory;
import com.pushwoosh.notification.PushData;

/**
 * Pushwoosh factory that turns a flagged push into a silent refresh and builds a visible
 * notification only while the app is in the background.
 */
public class NotificationFactory extends DefaultNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushData pushData) {

        /** Handle silent refresh notifications **/
        String gtmRefresh = pushData.getExtras().getString("gtmRefresh");
        // The flag matches "true" or "yes" in any case. Such a push refreshes and is never
        // displayed.
        if (gtmRefresh != null &&
                (gtmRefresh.equalsIgnoreCase("TRUE") || gtmRefresh.equalsIgnoreCase("YES"))){
            Logger.log("Notification", "GTM refresh triggered");
            GtmManager.refreshGtm();
        }

        /** Otherwise display notification normally */
        else if(!pushData.isAppOnForeground()) {
            Notification notification = super.onGenerateNotification(pushData);

            // Notification.color exists only from Lollipop. Older versions keep the default
            // colour.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                notification.color = ContextCompat.getColor(getContext(), R.color.accent);
            }

            return notification;
        }
        // Reached for refresh pushes and while the app is in the foreground, so no notification is
        // built.
        return null;
    }
}
