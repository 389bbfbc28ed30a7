/*
 * Intercepts incoming push messages. A refresh flag in the extras triggers a remote config fetch
 * and shows nothing. Otherwise a notification is built only when the app is in the background,
 * tinted with the accent color.
 */
package com.teldera.buslondon.library.utils;

import android.app.Notification;

import androidx.core.content.ContextCompat;

import com.teldera.buslondon.R;
import com.pushwoosh.notification.DefaultNotificationFactory;
import com.pushwoosh.notification.PushData;

import app.utils.Logger;
import config.RemoteConfig;

public class NotificationFactory extends DefaultNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushData pushData) {

        /** Handle silent refresh notifications **/
        String gtmRefresh = pushData.getExtras().getString("gtmRefresh");
        // Matching ignores case, so "Yes" or "true" trigger a fetch, while "1" or an absent key do
        // not.
        if (gtmRefresh != null &&
                (gtmRefresh.equalsIgnoreCase("TRUE") || gtmRefresh.equalsIgnoreCase("YES"))){
            Logger.log("Notification", "GTM refresh triggered");
            // The callback is empty, so the fetch result is not handled here.
            RemoteConfig.getInstance().fetch(task -> { });
        }

        /** Otherwise display notification normally */
        else if(!pushData.isAppOnForeground()) {
            Notification notification = super.onGenerateNotification(pushData);

            // Notification.color exists only from API 21, hence the version check.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                notification.color = ContextCompat.getColor(getContext(), R.color.accent);
            }

            return notification;
        }
        // Reached for refresh pushes and for pushes that arrive while the app is in the
        // foreground; both return null instead of a notification.
        return null;
    }
}
