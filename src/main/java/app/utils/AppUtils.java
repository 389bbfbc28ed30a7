/*
 * Static helpers for an Android app: persisted counters and settings, drawing of small marker and
 * badge bitmaps, layout sizing, and launching other apps, links and email. Most methods take their
 * context from the application-wide context, so they can be called without passing a Context. The
 * three search-place methods share one JSON array string kept in a private preferences file and
 * must agree on its format. The bitmap builders all convert dp sizes with dpToPx and draw onto a
 * fresh ARGB_8888 canvas, so results scale with screen density.
 */
package app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.teldera.buslondon.R;
import com.teldera.buslondon.library.BusLondonApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {

    /**
     * Stored in the same preferences file as the enter time, event group id and prefix; mode 0 is
     * MODE_PRIVATE, and apply() updates the in-memory value at once and writes to disk in the
     * background.
     */
    public static void saveReferrer(String referrer) {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("referrer", referrer);
        editor.apply();
    }

    /**
     * When the "http.agent" system property is absent, string concatenation inserts the literal
     * text "null" in its place.
     */
    public static String getUserAgent() {
        return ("buslondon 2.8.0(408) " + System.getProperty("http.agent") + " OkHttp" + "4.9.1");
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(BusLondonApplication.getAppContext(), colorResId);
    }

    /**
     * The zone ID is picked by asking whether Europe/London is currently in daylight time; the
     * result is Calendar's getTimeInMillis, which counts milliseconds since the epoch.
     */
    public static long getLondonTimeMillis() {
        final String id;
        TimeZone timeZone = TimeZone.getTimeZone("Europe/London");
        boolean isBST = timeZone.inDaylightTime(new Date());
        if (isBST) {
            id = "BST";
        } else {
            id = "GMT";
        }
        return Calendar.getInstance(TimeZone.getTimeZone(id)).getTimeInMillis();
    }

    /**
     * Paired with getEnterTime, which reads the same key back.
     */
    public static void setEnterTime(long timeMillis) {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("enter_time", timeMillis);
        editor.apply();
    }

    /**
     * Returns 0 when setEnterTime has never been called.
     */
    public static long getEnterTime() {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        return sharedPref.getLong("enter_time", 0);
    }

    /**
     * Read-only here: the value is 0 unless something else writes "event_group_id" to this file.
     */
    public static long getEventGroupId() {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        return sharedPref.getLong("event_group_id", 0);
    }

    public static void setPrefix(String id) {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("prefix", id);
        editor.apply();
    }

    /**
     * Returns the empty string until setPrefix has stored a value.
     */
    public static String getPrefix() {
        SharedPreferences sharedPref = BusLondonApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
        return sharedPref.getString("prefix", "");
    }

    /**
     * Produces a single-pixel bitmap filled with the colour, for use wherever a solid-colour
     * Bitmap is needed.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Forces full opacity, so any alpha in the passed colour is ignored.
        paint.setAlpha(255);
        canvas.drawRect(0, 0, 1, 1, paint);

        return bitmap;
    }

    /**
     * Scales dp by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel; for example 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, so 17.
     */
    public static int dpToPx(float dp) {
        Context appContext = BusLondonApplication.getAppContext();
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses the action bar icon base colour as the default tint.
     */
    public static Drawable getTintedDrawable(int drawableRes) {
        return getTintedDrawable(drawableRes, R.color.actionbar_icon_base_colour);
    }

    /** The drawable tinted with the given colour resource. */
    public static Drawable getTintedDrawable(int drawableRes, int colourRes) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(BusLondonApplication.getAppContext(), drawableRes);
        // mutate() gives this drawable its own state, so the colour filter does not spread to
        // other drawables loaded from the same resource.
        unwrappedDrawable = unwrappedDrawable.mutate();
        // With the colour c used as both multiply and add, each RGB channel s becomes s*c/255 + c,
        // capped at 255; black source pixels become exactly c and lighter pixels are pushed
        // brighter, while alpha is kept.
        LightingColorFilter filter = new LightingColorFilter(ContextCompat.getColor(BusLondonApplication.getAppContext(), colourRes), ContextCompat.getColor(BusLondonApplication.getAppContext(), colourRes));
        unwrappedDrawable.setColorFilter(filter);

        return unwrappedDrawable;
    }

    /**
     * Draws a rounded route badge of width x height dp: red for ordinary routes, blue with a small
     * "Night Bus" caption for night routes, with the route name in bold white.
     */
    public static Bitmap createRouteBadge(String name, int width, int height) {
        boolean isNightBus = false;
        if (name != null && name.length() > 0) {
            // Only the text before the first "|" is drawn and tested, so "N29|extra" is handled as
            // "N29".
            if (name.contains("|")) {
                name = name.substring(0, name.indexOf("|"));
            }
            // A name counts as a night route when it contains "night bus" in any case or starts
            // with n or N, so "N29" and "Night Bus 29" both qualify; a null or empty name stays an
            // ordinary badge.
            if (name.toLowerCase().contains("night bus") || name.toLowerCase().charAt(0) == "n".charAt(0)) {
                isNightBus = true;
            }
        }

        int widthPx = AppUtils.dpToPx(width);
        int heightPx = AppUtils.dpToPx(height);
        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        if (!isNightBus)
            paint.setColor(AppUtils.getColor(R.color.bus_london_red));
        else
            paint.setColor(AppUtils.getColor(R.color.night_bus_blue));
        paint.setAntiAlias(true);
        // The corner radius is a fixed 20 pixels and is not scaled by density.
        canvas.drawRoundRect(0, 0, widthPx, heightPx, 20, 20, paint);

        if (isNightBus) {
            Paint nightBusPaint = new Paint();
            nightBusPaint.setColor(AppUtils.getColor(R.color.on_red_white));
            nightBusPaint.setTextAlign(Paint.Align.CENTER);
            nightBusPaint.setAntiAlias(true);
            nightBusPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // The caption is 0.3 of the badge height and its baseline sits a third of the way
            // down, offset by a third of the ascent; for a 60px badge the text is 18px tall.
            nightBusPaint.setTextSize(heightPx * 0.3f);
            int nightXPos = (canvas.getWidth() / 2);
            int nightYPos = (int) ((canvas.getHeight() / 3) - ((nightBusPaint.ascent() / 3)));
            canvas.drawText("Night Bus", nightXPos, nightYPos, nightBusPaint);
        }

        if (name != null) {
            Paint textPaint = new Paint();
            textPaint.setColor(AppUtils.getColor(R.color.on_red_white));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            int xPos, yPos;

            // For night routes the name is smaller, at 0.4 of the height, with its baseline at
            // five sixths of the height so it sits below the caption.
            if (isNightBus) {
                textPaint.setTextSize(heightPx * 0.4f);
                xPos = (canvas.getWidth() / 2);
                yPos = (canvas.getHeight() / 2) + (canvas.getHeight() / 3);
            } else {
                textPaint.setTextSize(heightPx * 0.6f);
                xPos = (canvas.getWidth() / 2);
                // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
                // vertically on the canvas middle; this uses 0.6 of the height as the text size.
                yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            }
            canvas.drawText(name, xPos, yPos, textPaint);
        }

        return bitmap;
    }

    /**
     * Walks the full installed-application list and compares package names exactly; the cost grows
     * with the number of installed apps.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = BusLondonApplication.getAppContext().getPackageManager();

        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfos) {
            if (applicationInfo.packageName.contentEquals(packageName))
                return true;
        }

        return false;
    }

    /**
     * Searches the stored JSON array for an object whose id field equals placeId; a null activity,
     * no stored array or any parse error gives false.
     */
    public static boolean isSearchPlaceSaved(Activity activity, String placeId) {
        if (activity != null) {
            SharedPreferences sharedPref = activity.getSharedPreferences("SEARCH_PLACE_ID_PREFS", Context.MODE_PRIVATE);
            String searchPlaceId = sharedPref.getString("SEARCH_PLACE_IDS", null);
            JSONArray placeIdArray = new JSONArray();

            try {
                if (searchPlaceId != null) {
                    placeIdArray = new JSONArray(searchPlaceId);

                    for (int i = 0; i < placeIdArray.length(); i++) {
                        JSONObject jsonObject = placeIdArray.getJSONObject(i);
                        // The key names inside each object come from string resources, so they
                        // must stay the same as the keys written by saveSearchPlace.
                        String id = jsonObject.optString(BusLondonApplication.getAppContext().getString(R.string.search_place_id));
                        if (id.equals(placeId)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends a {id, lat, lng} object to the stored array unless a matching entry already exists,
     * then writes the whole array back as one string.
     */
    public static void saveSearchPlace(Activity activity, String placeId, String lat, String lng) {
        if (activity != null) {
            SharedPreferences sharedPref = activity.getSharedPreferences("SEARCH_PLACE_ID_PREFS", Context.MODE_PRIVATE);
            String searchPlaceId = sharedPref.getString("SEARCH_PLACE_IDS", null);
            JSONArray placeIdArray = new JSONArray();

            try {
                // With no stored string the array starts empty, so the first save creates a
                // one-element array.
                if (searchPlaceId != null) {
                    placeIdArray = new JSONArray(searchPlaceId);

                    for (int i = 0; i < placeIdArray.length(); i++) {
                        JSONObject jsonObject = placeIdArray.getJSONObject(i);
                        String id = jsonObject.optString("PLACE_ID");
                        if (id.equals(placeId)) {
                            return;
                        }
                    }
                }
                // The coordinates are stored as the strings passed in; getSearchPlaceLatLng parses
                // them back with Double.parseDouble.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(BusLondonApplication.getAppContext().getString(R.string.search_place_id), placeId);
                    jsonObject.put(BusLondonApplication.getAppContext().getString(R.string.search_place_lat), lat);
                    jsonObject.put(BusLondonApplication.getAppContext().getString(R.string.search_place_lng), lng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                placeIdArray.put(jsonObject);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("SEARCH_PLACE_IDS", placeIdArray.toString());
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up a saved place by id and parses its stored lat and lng; a null activity, an unknown
     * id, a missing array or unparsable numbers all lead to the same fixed fallback coordinates.
     */
    public static LatLng getSearchPlaceLatLng(Activity activity, String searchPlaceId) {
        if (activity != null) {
            SharedPreferences sharedPref = activity.getSharedPreferences("SEARCH_PLACE_ID_PREFS", Context.MODE_PRIVATE);
            String searchPlaceIds = sharedPref.getString("SEARCH_PLACE_IDS", null);
            JSONArray placeIdArray = null;
            try {
                // When nothing is stored, searchPlaceIds is null and this constructor throws,
                // which the catch below turns into the fallback.
                placeIdArray = new JSONArray(searchPlaceIds);
                for (int i = 0; i < placeIdArray.length(); i++) {
                    JSONObject jsonObject = placeIdArray.getJSONObject(i);
                    String id = jsonObject.optString(BusLondonApplication.getAppContext().getString(R.string.search_place_id));
                    if (id.equals(searchPlaceId)) {
                        // optString returns an empty string for a missing key, which parseDouble
                        // rejects with an exception, so an entry without coordinates also ends in
                        // the fallback.
                        double lat = Double.parseDouble(placeIdArray.getJSONObject(i).optString(BusLondonApplication.getAppContext().getString(R.string.search_place_lat)));
                        double lng = Double.parseDouble(placeIdArray.getJSONObject(i).optString(BusLondonApplication.getAppContext().getString(R.string.search_place_lng)));
                        return new LatLng(lat, lng);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new LatLng(51.5, -0.13);
            }
        }
        return new LatLng(51.5, -0.13);
    }

    /**
     * Draws a translucent circle (alpha 200) with the duration text centred in white; the circle
     * fills the whole square bitmap.
     */
    public static Bitmap createWalkingLinkIcon(int size, String duration) {
        int dimension = AppUtils.dpToPx(size);
        Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backGroundPaint = new Paint();
        backGroundPaint.setColor(AppUtils.getColor(R.color.walking_link_colour));
        backGroundPaint.setAlpha(200);
        backGroundPaint.setAntiAlias(true);
        canvas.drawCircle(dimension / 2, dimension / 2, dimension / 2, backGroundPaint);

        Paint durationPaint = new Paint();
        durationPaint.setColor(AppUtils.getColor(R.color.white));
        durationPaint.setTextAlign(Paint.Align.CENTER);
        durationPaint.setAntiAlias(true);
        // Text size is a fixed 28 pixels, not scaled by density, so it takes up more of the circle
        // on low-density screens.
        durationPaint.setTextSize(28);
        durationPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        int textYPos = (int) ((canvas.getHeight() / 2) - ((durationPaint.descent() + durationPaint.ascent()) / 2));
        canvas.drawText(duration, canvas.getWidth() / 2, textYPos, durationPaint);

        return bitmap;
    }

    /**
     * Reads the whole stream as text with the platform default charset; line breaks are dropped,
     * so the lines "a" and "b" come back as "ab".
     */
    public static String readStream(InputStream is) throws IOException {
        try (InputStreamReader streamReader = new InputStreamReader(is)) {
            try (BufferedReader reader = new BufferedReader(streamReader)) {
                String line = reader.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                return sb.toString();
            }
        } finally {
            // Closes the stream even when reading throws; it may already have been closed through
            // the readers, and closing it again is harmless.
            is.close();
        }
    }

    /**
     * Plain stop icon: no pointer (rotation -1), a 1px inset circle, no warning badge and not a
     * station.
     */
    public static Bitmap createStopIcon(String stopIndice, int size) {
        return createStopBitmap(stopIndice, size, -1, true, false, false);
    }

    /**
     * Like createStopIcon but lets the caller choose whether the circle is inset by 1px.
     */
    public static Bitmap createStopIconFlagged(String stopIndice, int size, boolean backgroundCircle) {
        return createStopBitmap(stopIndice, size, -1, backgroundCircle, false, false);
    }

    /**
     * Builds a square stop marker of size dp: a coloured circle holding the stop letter or a bus
     * icon, with an optional "!" warning badge and, when rotation is 0 or more, a triangular
     * direction pointer.
     */
    public static Bitmap createStopBitmap(String stopIndice, int size, int rotation, boolean backgroundCircle, boolean isTstStatusIncorrect, boolean isStation) {
        int sizePx = AppUtils.dpToPx(size);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circlePaint = new Paint();
        Paint whitePaint = new Paint();

        Paint textPaint = new Paint();
        int center = sizePx / 2;
        // With backgroundCircle set the radius is one pixel smaller than half the bitmap.
        int strokeWidth = backgroundCircle ? 1 : 0;
        int radius = sizePx / 2 - strokeWidth;
        // A pointer needs room outside the circle, so the radius shrinks by dpToPx(size / 5); size
        // / 5 is integer division. For size 40 at density 2, sizePx is 80, 8dp is 16px and the
        // radius becomes 24.
        if (rotation > -1) {
            radius = sizePx / 2 - AppUtils.dpToPx(size / 5);
        }

        // Stations draw an opaque white disc first and then the stop colour at alpha 155 over it,
        // giving a paler circle; ordinary stops draw the colour fully opaque.
        if (isStation) {
            whitePaint.setColor(AppUtils.getColor(R.color.white));
            canvas.drawCircle(sizePx / 2, sizePx / 2, radius, whitePaint);
            circlePaint.setColor(AppUtils.getColor(R.color.stop_background_colour));
            circlePaint.setAlpha(155);
        } else {
            circlePaint.setColor(AppUtils.getColor(R.color.stop_background_colour));
            circlePaint.setAlpha(255);
        }
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(sizePx / 2, sizePx / 2, radius, circlePaint);

        // A null, empty or literal "null" label falls through to the bus icon instead of text.
        if (stopIndice != null && stopIndice.length() > 0 && !(stopIndice.equals("null"))) {
            textPaint.setColor(AppUtils.getColor(R.color.on_red_white));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // A single character is drawn at 1.2 times the radius; longer labels use the radius
            // itself so they fit across the circle.
            if (stopIndice.length() == 1) {
                textPaint.setTextSize((float) (radius * 1.2));
            } else {
                textPaint.setTextSize(radius);
            }
            int xPos = (sizePx / 2);
            int zPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText(stopIndice, xPos, zPos, textPaint);
        } else {
            Bitmap busvec_white = BitmapFactory.decodeResource(BusLondonApplication.getAppContext().getResources(), R.drawable.ic_busvec_white);
            canvas.drawColor(0);
            Rect src = new Rect(0, 0, busvec_white.getWidth(), busvec_white.getHeight());

            // dst is the size & location of the bitmap on the canvas
            Rect dst;
            // When a pointer is drawn the icon is inset by the same margin that shrank the circle,
            // keeping it inside the circle; otherwise it is stretched over the whole bitmap.
            if (rotation > -1) {
                int offset = (sizePx - (radius * 2)) / 2;
                dst = new Rect(offset, offset, canvas.getWidth() - offset, canvas.getHeight() - offset);
            } else {
                dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            }

            canvas.drawBitmap(busvec_white, src, dst, null);
        }
        if (isTstStatusIncorrect) {
            // The warning badge moves the centre and radius used by the pointer below.
            int badgeSize = (sizePx / 5);
            // The badge sits in the lower-right corner: for sizePx 80 it has badgeSize 16, centre
            // (64, 64) and radius 11.
            center = sizePx - badgeSize;
            radius = badgeSize - 5;
            circlePaint.setColor(AppUtils.getColor(R.color.white));
            canvas.drawCircle(center, center, radius, circlePaint);
            circlePaint.setColor(AppUtils.getColor(R.color.bus_london_red));
            // circlePaint stays red, stroked with width 5, after this block, so a pointer drawn
            // below is outlined in red rather than filled.
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(5f);
            canvas.drawCircle(center, center, radius, circlePaint);
            textPaint.setColor(AppUtils.getColor(R.color.bus_london_red));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setTextSize((float) (radius * 1.5));
            int xPos = (center);
            int zPos = (int) (center - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText("!", xPos, zPos, textPaint);
        }

        if (rotation > -1) {
            // Triangular pointer just outside the circle, rotated about the centre.
            Path p = new Path();
            // x is where the triangle's base meets the axis: tipLength pixels beyond the circle
            // edge, measured along +x from the centre before rotation.
            int tipLength = AppUtils.dpToPx(1);
            int x = center + radius + tipLength;
            int y = center;
            int angle = rotation;
            // triangleLength is the diagonal of a square whose side is half of dpToPx(size / 5),
            // and the base half-width is that same half; for size 40 at density 2 these are about
            // 11.31 and 8.
            float triangleLength = (float) Math.sqrt(Math.pow(AppUtils.dpToPx(size / 5) / 2, 2) + Math.pow(AppUtils.dpToPx(size / 5) / 2, 2));
            float halfBase = AppUtils.dpToPx(size / 5) / 2.0f;
            // Subtracting 90 degrees makes rotation 0 point up and 90 point right, since the
            // unrotated triangle points along +x.
            float angleRad = (float) Math.toRadians(angle - 90);

            p.setFillType(Path.FillType.EVEN_ODD);
            // Each vertex is rotated about (center, center) with the standard 2D rotation. Tracing
            // size 40, density 2, rotation 0 (centre 40, radius 24, tip 2, so x is 66): the apex
            // lands at (40, about 2.7) and the base corners at (48, 14) and (32, 14).
            float pointOneX = (float) ((x + triangleLength - center) * Math.cos(angleRad) -
                    (center - center) * Math.sin(angleRad) + center);
            float pointOneY = (float) ((x + triangleLength - center) * Math.sin(angleRad) +
                    (center - center) * Math.cos(angleRad) + center);
            float pointTwoX = (float) ((x - center) * Math.cos(angleRad) -
                    (y + halfBase - center) * Math.sin(angleRad) + center);
            float pointTwoY = (float) ((x - center) * Math.sin(angleRad) +
                    (y + halfBase - center) * Math.cos(angleRad) + center);
            float pointThreeX = (float) ((x - center) * Math.cos(angleRad) -
                    (y - halfBase - center) * Math.sin(angleRad) + center);
            float pointThreeY = (float) ((x - center) * Math.sin(angleRad) +
                    (y - halfBase - center) * Math.cos(angleRad) + center);

            p.moveTo(pointOneX, pointOneY);
            p.lineTo(pointTwoX, pointTwoY);
            p.lineTo(pointThreeX, pointThreeY);
            p.lineTo(pointOneX, pointOneY); // back to starting position

            canvas.drawPath(p, circlePaint);
        }

        return bitmap;
    }

    /**
     * Wraps the plain stop icon in a BitmapDrawable using the application resources, so it is
     * scaled for the screen density.
     */
    public static Drawable createStopDrawable(String stopIndice, int size) {
        return new BitmapDrawable(BusLondonApplication.getAppContext().getResources(), createStopIcon(stopIndice, size));
    }

    /**
     * Draws a grey disc filling the square and stretches the white walking icon over the whole
     * bitmap on top of it.
     */
    public static Bitmap createWalkIcon(int size) {
        int sizePx = AppUtils.dpToPx(size);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circlePaint = new Paint();

        circlePaint.setColor(AppUtils.getColor(R.color.medium_grey));
        circlePaint.setAlpha(255);

        int radius = sizePx / 2;
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(radius, radius, radius, circlePaint);

        Bitmap walkIcon = BitmapFactory.decodeResource(BusLondonApplication.getAppContext().getResources(), R.drawable.ic_walk_white);
        canvas.drawColor(0);
        Rect src = new Rect(0, 0, walkIcon.getWidth(), walkIcon.getHeight());
        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(walkIcon, src, dst, null);

        return bitmap;
    }

    /**
     * Fixes the list's height to the sum of its rows so that it does not scroll on its own; call
     * it after the adapter is set and again whenever the data changes.
     */
    public static void setListViewHeightToContent(ListView listView) {
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Padding is counted once for the whole list, not per row.
        totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();

        // Before the list has been laid out getWidth() is 0, so rows are then measured against a
        // zero maximum width and may report larger heights.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                listItem.setLayoutParams(lp);
                // A height spec of 0 means UNSPECIFIED with size 0, so each row reports its
                // natural height for the given width.
                listItem.measure(widthMeasureSpec, 0);

                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        // Dividers fall only between rows, hence count - 1; for 3 rows of 48px, padding 8 + 8 and
        // 2px dividers the height is 16 + 144 + 4 = 164.
        params.height = totalHeight + (dividerHeight * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * A null context does nothing.
     */
    public static void vibrate(Context context) {
        if (context != null) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A single 60 ms pulse at amplitude 50 on the 1 to 255 scale; VibrationEffect needs
            // API 26 or later.
            v.vibrate(VibrationEffect.createOneShot(60, 50));
        }
    }

    /**
     * Picks a target by the form of url: http or https links and store-prefixed URLs open in a
     * viewer, an installed package name is launched, and any other string is appended to the store
     * prefix to open that package's listing.
     */
    public static void openLink(Context context, String url, ArrayList<String> intentExtras) {
        if (context != null && url != null && url.length() > 0) {
            // This branch runs first, so any URL starting with "http", including "https", never
            // reaches the package-name checks.
            if (url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith(context.getString(R.string.market_url))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (isAppInstalled(url)) {
                // Here url is treated as a package name; getLaunchIntentForPackage returns null
                // for apps without a launcher activity, and then nothing is started.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(url);
                // When the first extra equals one particular route-planning action, the list must
                // hold at least three entries: the action, the start station and the end station.
                if (intent != null && intentExtras != null &&
                        intentExtras.get(0).equals("uk.co.teldera.isubway.intent.action.PLAN_ROUTE")) {
                    intent.setAction(intentExtras.get(0));
                    intent.putExtra("start-station", intentExtras.get(1));
                    intent.putExtra("end-station", intentExtras.get(2));
                    intent.putExtra("source-id", "busLondon");
                }
                try {
                    if (intent != null)
                        context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached for strings that are neither links nor installed packages, so the
                // store's page for that package is opened.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.market_url) + url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens this app's own market details page; any failure, such as no app handling market URIs,
     * is printed and ignored.
     */
    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BusLondonApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns true once an email activity has started and false, with a toast, when none could be
     * started.
     */
    public static boolean sendEmail(final Context context, String emailAddress, String subject,
                                    String emailText) {
        // Devices from one manufacturer get a mailto: URI with subject and body URI-encoded in the
        // query, instead of an ACTION_SEND intent.
        if (Build.MANUFACTURER.equals("HTC")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:" + emailAddress + "?subject=" + Uri.encode(subject) +
                    "&body=" + Uri.encode(emailText)));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(context, context.getString(R.string.about_no_email_clients),
                        Toast.LENGTH_LONG).
                        show();
                return false;
            }
        } else {
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, emailText);
            try {
                // The chooser title joins the full app name and the support text from resources
                // with a space.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name_full) + " " + context.getString(R.string.about_chooser_support)));
                return true;
            } catch (Exception ex) {
                AppLog.log("RATE", "No email clients, returning false.");
                Toast.makeText(context, context.getString(R.string.about_no_email_clients),
                        Toast.LENGTH_SHORT).
                        show();
                return false;
            }
        }
    }
}
