/*
 * Shows a time picker seeded with the hour and minute of the instant passed to newInstance, in 12-
 * or 24-hour form per the device setting, and passes the chosen time to the TimeChangeObserver a
 * single time.
 */
package com.teldera.buslondon.library.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Select the time for a journey.
 */

public class RoutePlanPickerTimeDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeChangeObserver observer;

    public static RoutePlanPickerTimeDialogFragment newInstance(Calendar calendar) {
        RoutePlanPickerTimeDialogFragment fragment = new RoutePlanPickerTimeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("date", calendar.getTimeInMillis());
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Without arguments the picker opens on the current time.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if (args != null) {
            calendar.setTimeInMillis(args.getLong("date"));
        }

        // HOUR_OF_DAY gives 0 to 23, which is the range TimePickerDialog takes in either display
        // format.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        if (observer != null) {
            observer.onTimeChange(hour, minute);
            // Cleared after delivery, so a repeated onTimeSet reports nothing until setObserver is
            // called again.
            observer = null;
        }
    }

    public interface TimeChangeObserver {
        void onTimeChange(int hour, int minute);
    }

    public void setObserver(TimeChangeObserver observer) {
        this.observer = observer;
    }
}
