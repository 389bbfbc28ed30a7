/*
 * Keeps one home stop atco under the key HomeStop in the private preferences file HomeStopManager.
 * All three methods read BusLondonApplication.instance, so it must be set before any call.
 */
package com.teldera.buslondon.library.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.teldera.buslondon.library.BusLondonApplication;

public class HomeStopStorage {

        public static boolean hasHomeStop() {
                SharedPreferences preferences = BusLondonApplication.instance
                        .getSharedPreferences("HomeStopManager", Context.MODE_PRIVATE);
                String stop = preferences.getString("HomeStop", null);
                // A null or empty value both count as no home stop, matching what getHomeStop
                // returns.
                if(stop != null && stop.length() > 0)
                        return true;
                else
                        return false;
        }

        public static void setHomeStop(String atco) {
                SharedPreferences preferences = BusLondonApplication.instance
                        .getSharedPreferences("HomeStopManager", Context.MODE_PRIVATE);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a getHomeStop call right after sees the new value. Passing null removes
                // the key.
                preferences.edit().putString("HomeStop", atco).apply();
        }

        @Nullable
        public static String getHomeStop() {
                SharedPreferences preferences = BusLondonApplication.instance
                        .getSharedPreferences("HomeStopManager", Context.MODE_PRIVATE);
                String stop = preferences.getString("HomeStop", null);
                // A stored empty string is returned as null, so callers only need to check for
                // null.
                if(stop != null && stop.length() > 0)
                        return stop;
                else
                        return null;
        }
}
