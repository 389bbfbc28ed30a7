// Stand-in for Pushwoosh's DefaultNotificationFactory: builds the notification shown for a push,
// titled with the extra "header" (else the app's name) and saying the extra "title", with the
// app's icon. getContext() is the running application.
package com.pushwoosh.notification;

import android.app.Notification;
import android.content.Context;

public class DefaultNotificationFactory {

    public Notification onGenerateNotification(PushData pushData) {
        Context context = getContext();
        String header = pushData.getExtras().getString("header");
        return new Notification.Builder(context, "pushwoosh")
                .setContentTitle(header != null ? header : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(pushData.getExtras().getString("title"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }

    public final Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running", e);
        }
    }
}
