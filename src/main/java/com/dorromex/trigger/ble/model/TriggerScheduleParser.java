package com.dorromex.trigger.ble.model;

import android.util.Log;

import com.dorromex.trigger.ble.utils.TimeHelperImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to produce a Trigger schedule from the "schedule" key-value entry within the JSON response from the
 * server
 */
public class TriggerScheduleParser {

    private static final String TAG = "TriggerScheduleParser";

    private static final String KEY_TRIGGER_SCHEDULE = "schedule";
    private static final String KEY_TRIGGER_START_DATE = "start_at";
    private static final String KEY_TRIGGER_END_DATE = "end_at";

    /**
     * Order matters. Index 0 is the output format of fromDateToString. The bare format must stay
     * last: parse(String) ignores trailing text, so it would accept an offset-bearing string and
     * drop the offset.
     */
    String[] mFormats = {
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ssZZZZ",
        "yyyy-MM-dd'T'HH:mm:ss"
    };

    private TimeZone mUtcTimezone;

    /**
     * Every format is applied in UTC, so strings without an offset are read as UTC times.
     */
    public TriggerScheduleParser() {
        mUtcTimezone = new TimeHelperImpl().getTimeZoneUtc();
    }

    /**
     * Converts a JSON string into a TriggerSchedule object
     *
     * @param jsonString A JSON string representation of a TriggerSchedule
     *
     * @return the TriggerSchedule object that represents the jsonString, or null if it has no schedule
     *
     * @throws JSONException
     */
    public TriggerSchedule fromJson(String jsonString) throws JSONException {
        // Null or empty input returns null. Malformed JSON throws from the JSONObject constructor.
        if (jsonString != null && jsonString.length() > 0) {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "schedule" key, or one that is not an object, gives null and so a null
            // result.
            JSONObject scheduleJson = jsonObject.optJSONObject(KEY_TRIGGER_SCHEDULE);

            if (scheduleJson != null) {
                // A missing or unparseable start_at or end_at becomes a null date in the schedule
                // rather than an error.
                Date startDate = getDateFromScheduleInformation(scheduleJson, KEY_TRIGGER_START_DATE);
                Date endDate = getDateFromScheduleInformation(scheduleJson, KEY_TRIGGER_END_DATE);
                return new TriggerSchedule(startDate, endDate);
            }
        }
        return null;
    }

    /**
     * Converts a Date to a String of the format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     *
     * @param date the date to convert, may be null
     *
     * @return the String representation of {@code date} in the format "yyyy-MM-dd'T'HH:mm:ss'Z'", or an empty
     * String if {@code date} is null
     */
    public String fromDateToString(Date date) {
        String dateString = "";
        if (date != null) {
            // A new formatter is built on each call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(mFormats[0], Locale.US);
            sdf.setTimeZone(mUtcTimezone);
            dateString = sdf.format(date);
        }
        return dateString;
    }

    /**
     * Converts a String in one of the defined {@link TriggerScheduleParser#mFormats} into a Date.
     *
     * @param dateStr the String to parse
     *
     * @return a Date object that represent the {@code dateStr}, or null if it cannot be parsed
     */
    public Date fromStringToDate(String dateStr) {
        Date date = null;

        if (dateStr != null && !dateStr.isEmpty()) {
            // Formats are tried in order and the first successful parse wins. Failures are only
            // logged, so an input that matches no format yields null.
            for (String format : mFormats) {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                sdf.setTimeZone(mUtcTimezone);
                try {
                    date = sdf.parse(dateStr);
                } catch (ParseException e) {
                    Log.d(TAG, "Unable to parse string into a valid date: " + dateStr);
                }
                if (date != null) {
                    break;
                }
            }
        }
        return date;
    }

    /**
     * Extracts the Date from the trigger schedule information
     *
     * @param scheduleJson the outer layer JSON object of the trigger schedule information
     * @param key          the key of the particular sub JSON object (either {@link TriggerScheduleParser#KEY_TRIGGER_START_DATE} or
     *                     {@link TriggerScheduleParser#KEY_TRIGGER_END_DATE}
     *
     * @return the Date object for {@code key}
     */
    private Date getDateFromScheduleInformation(JSONObject scheduleJson, String key) {
        // optString returns "" for a missing key, which fromStringToDate turns into null.
        return fromStringToDate(scheduleJson.optString(key));
    }
}
