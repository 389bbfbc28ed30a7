// Stand-in for Pushwoosh's PushData: a received push, its extras and whether the app was in the
// foreground when it came. There is no Pushwoosh server here; a run or test builds one.
package com.pushwoosh.notification;

import android.os.Bundle;

public class PushData {

    private final Bundle extras;
    private final boolean appOnForeground;

    public PushData(Bundle extras, boolean appOnForeground) {
        this.extras = extras;
        this.appOnForeground = appOnForeground;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isAppOnForeground() {
        return appOnForeground;
    }
}
