/*
 * Built through newInstance, which sets the listener; onCreateDialog makes the fragment itself the
 * dialog's callback, so the user's choice reaches onDateSet, which rebuilds the day as a Date and
 * passes it on.
 */
package co.uk.ralvavex.swooshapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that opens on today and hands the chosen day, at midnight in the device's
 * time zone, to its listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerFragmentListener listener;

    public static DatePickerFragment newInstance(DatePickerFragmentListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the hour, minutes, seconds and milliseconds are 0 rather
        // than the current time of day; the month stays zero-based as DatePicker gives it, March
        // being 2.
        day.clear();
        day.set(year, month, dayOfMonth);

        listener.onDateSet(day.getTime());
    }

    public interface DatePickerFragmentListener {
        void onDateSet(Date date);
    }
}
