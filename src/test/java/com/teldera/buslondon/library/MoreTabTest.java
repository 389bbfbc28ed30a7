/*
 * Drives the home screen's bottom navigation to the Balance and More tabs under Robolectric, taps
 * rows as a user would, and checks what each screen shows. Robolectric's web view renders nothing,
 * so web pages are checked by reading the URL a web view last loaded and fetching that same path
 * from the local test server. The theme tests reset AppCompat's static default night mode and its
 * static list of live activity delegates, so each starts as a fresh process would.
 */
package com.teldera.buslondon.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.ui.OysterWebViewFragment;
import com.teldera.buslondon.library.ui.ThemeFragment;
import com.teldera.buslondon.library.ui.ThingsToDoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/** The Balance tab and the More tab's Things to do and Theme rows, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends AppScreensTestBase {

    /**
     * Selecting the item fires the navigation listener, but the fragment transaction it queues
     * runs only when the paused main looper is idled, and callers read the new tab's fragment
     * straight after.
     */
    private static HomeActivity tab(int id) {
        HomeActivity activity = open(new Intent(Intent.ACTION_MAIN));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(id);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page a web view was given, as the stand-in server (on its test port) answers it. */
    private String pageOf(WebView web) throws Exception {
        // Only the path of the loaded URL is reused. The host must be the loopback address, and
        // the port comes from the server's current one.
        Uri uri = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("127.0.0.1", uri.getHost());
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + uri.getPath()).openConnection();
        // Any status other than 200 fails here, so an error page cannot pass the content checks
        // below.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            // The whole body is decoded as UTF-8, and the checks only search it for substrings.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void balanceShowsTheOysterSignInPage() throws Exception {
        HomeActivity activity = tab(R.id.action_balance);
        assertTrue(shown(activity) instanceof OysterWebViewFragment);
        String page = pageOf(shown(activity).getView().findViewById(R.id.generic_webview));
        // Passing the page as the message prints its full text when either marker is missing. The
        // password input shows that the page is a sign-in form.
        assertTrue(page, page.contains("Oyster") && page.contains("type=\"password\""));
    }

    @Test
    public void thingsToDoOpensTheTravelGuideAndTheOtherAppsAreListed() throws Exception {
        HomeActivity activity = tab(R.id.action_more);
        // The adapter's count is checked rather than child views, so rows that have not been laid
        // out still count toward the two.
        assertEquals(2, ((ListView) shown(activity).getView().findViewById(R.id.melvovio_apps_list)).getAdapter().getCount());
        TextView row = shown(activity).getView().findViewById(R.id.titleThingsToDo);
        assertEquals("Things to do", row.getText().toString());
        shown(activity).getView().findViewById(R.id.more_row_things_to_do).performClick();

        assertTrue(shown(activity) instanceof ThingsToDoFragment);
        assertEquals("Things to do", activity.getToolbar().getTitle().toString());
        String page = pageOf(shown(activity).getView().findViewById(R.id.generic_webview));
        assertTrue(page, page.contains("Things to do in London"));
    }

    @Test
    public void theDarkThemeChosenUnderMoreTurnsTheAppDark() throws Exception {
        // Built here rather than through open(), so the test keeps the controller it later pauses,
        // stops and destroys.
        ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        // Runs before the theme click so that only this activity's delegate is in AppCompat's
        // static list. A night-mode change is applied to every delegate in that list.
        forgetEarlierTestsActivities(app.get());
        ((BottomNavigationView) app.get().findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(R.id.action_more);
        shown(app.get()).getView().findViewById(R.id.more_row_theme).performClick();
        assertTrue(shown(app.get()) instanceof ThemeFragment);
        shown(app.get()).getView().findViewById(R.id.dark_theme_radio_button).performClick();
        // Idling lets the night-mode change, and the recreation it posts, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        HomeActivity dark = app.get(); // the screen is made again, in the dark theme
        // The mask keeps only the night bits of uiMode and ignores the rest, such as the screen
        // type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        TypedValue background = new TypedValue();
        dark.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The third argument resolves references, so data holds a colour. A luminance below 0.2
        // counts as dark, and the hex value is printed on failure.
        assertTrue(Integer.toHexString(background.data), Color.luminance(background.data) < 0.2f);
        app.pause().stop().destroy(); // so the next test's light mode at start has no screen of this one to remake
    }

    @Test
    public void theSavedThemeIsAppliedWhenTheAppStartsAgain() throws Exception {
        // commit() writes synchronously, so the saved mode is stored before setup() runs the
        // activity's creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppTheme", Context.MODE_PRIVATE).edit()
                .putInt("AppTheme", AppCompatDelegate.MODE_NIGHT_YES).commit();
        try {
            ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class));
            // Cleared between building and setup(), so applying the saved mode during creation
            // finds no earlier test's activity to recreate.
            forgetEarlierTestsActivities(app.get());
            app.setup();
            // Shows that the saved int became AppCompat's process-wide default, not only this
            // activity's mode.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals(Configuration.UI_MODE_NIGHT_YES, app.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            app.pause().stop().destroy();
        } finally {
            // The default night mode is static and outlives the test. Resetting it in finally
            // keeps later tests in light mode even after a failed assertion.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /** Earlier tests' screens stay in AppCompat's list of live screens, which a new process starts without. */
    @SuppressWarnings("unchecked")
    private static void forgetEarlierTestsActivities(HomeActivity current) throws Exception {
        // Reads a private static field by reflection. If the field is absent, getDeclaredField
        // throws and the test errors instead of running.
        Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The set holds weak references. Entries whose delegate is not the current activity's,
        // including cleared ones that return null, are removed, leaving at most the current one.
        live.setAccessible(true);
        ((Collection<WeakReference<AppCompatDelegate>>) live.get(null)).removeIf(ref -> ref.get() != current.getDelegate());
    }
}
