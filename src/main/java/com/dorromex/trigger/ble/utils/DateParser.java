/*
 * Converts between Date objects and strings in the pattern yyyy-MM-dd'T'HH:mm:ss, read and written
 * as UTC, using one static formatter shared by every DateParser instance.
 */
package com.dorromex.trigger.ble.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

    private static final String TAG = DateParser.class.getSimpleName();
    
    private static final String TRIGGER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(TRIGGER_TIME_FORMAT, Locale.UK);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    
    public synchronized String fromDateToString(Date form){
        String parsedDate = "";
        if(form != null){
            // SimpleDateFormat keeps mutable state, so each use locks the shared formatter; the
            // method-level lock only guards a single DateParser instance.
            synchronized (DATE_FORMAT) { parsedDate = DATE_FORMAT.format(form); }
        }
        
        return parsedDate;
    }
    
    public synchronized Date fromStringToDate(String dateStr){
        Date parsedDate = null;
        
        // Null, empty or unparsable input yields null instead of an exception, just as a null Date
        // yields an empty string.
        if(dateStr != null && dateStr.length() > 0){
            try{
                synchronized (DATE_FORMAT) { parsedDate = DATE_FORMAT.parse(dateStr); }
            } catch (ParseException e) {
                Log.d(TAG, "Unable to parse string into a valid date.");
            }
        }
        
        return parsedDate;
    }
}
