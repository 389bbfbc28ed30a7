/*
 * Shows a date picker seeded from the instant passed to newInstance, limited to a window that
 * starts at DateTimeFormatter.getTodayMillis(), and passes an accepted date to the
 * DateChangeObserver. The same bounds are set on the picker and checked again in onDateSet.
 */
package com.teldera.buslondon.library.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import datetime.DateTimeFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DatePickerFragment displaying a DatePickerDialog.
 */

public class RoutePlanPickerDateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Set by the host through setObserver and held only in this field, not in the arguments.
     */
    private DateChangeObserver observer;

    public static RoutePlanPickerDateDialogFragment newInstance(Calendar calendar) {
        RoutePlanPickerDateDialogFragment fragment = new RoutePlanPickerDateDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("date", calendar.getTimeInMillis());
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Without arguments the picker opens on the current date.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        if (args != null) {
            calendar.setTimeInMillis(args.getLong("date"));
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        dialog.getDatePicker().setMinDate(DateTimeFormatter.getTodayMillis());
        // 2592000000 ms is 30 × 24 × 3600 × 1000, which is 30 days; subtracting 1 keeps the limit
        // just before the 30-day mark.
        dialog.getDatePicker().setMaxDate(DateTimeFormatter.getTodayMillis() + 2592000000L - 1);

        return dialog;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // Only the date fields are replaced and the current time of day stays, so the range checks
        // compare that instant with the limits.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dayOfMonth);
        Date selectedDate = calendar.getTime();
        if (selectedDate.getTime() > DateTimeFormatter.getTodayMillis() + 2592000000L - 1){
            // don't allow user to enter beyond 30 days
            return;
        }
        if (selectedDate.getTime() < DateTimeFormatter.getTodayMillis()){
            // don't allow user to enter date before today
            return;
        }
        // month arrives zero-based from DatePicker, as Calendar.MONTH uses it, and is passed on
        // unchanged.
        if (observer != null) {
            observer.onDateChange(year, month, dayOfMonth);
        }
    }

    public interface DateChangeObserver {
        void onDateChange(int year, int month, int day);
    }

    public void setObserver(DateChangeObserver observer) {
        this.observer = observer;
    }
}
