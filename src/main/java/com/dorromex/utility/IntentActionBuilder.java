package com.dorromex.utility;

import android.content.Context;

public class IntentActionBuilder {

    private IntentActionBuilder() { }

    /**
     * Creates an intent's action by concatenating the package name of the provided context and
     * the given action.
     *
     * @param context whose package name we use in the intent's action.
     * @param action to concatenate to the package name.
     * @return the intent's action.
     */
    public static String buildAction(Context context, String action) {
        Parameter.isNotNull(context, "Context must not be null!");
        Parameter.isNotNullOrEmpty(action, "Action must not be null or empty!");
        String packageName = context.getPackageName();
        // No separator is added, so the action must start with its own delimiter. For example,
        // "com.example" plus ".SYNC" gives "com.example.SYNC".
        return String.format("%s%s", packageName, action);
    }
}
