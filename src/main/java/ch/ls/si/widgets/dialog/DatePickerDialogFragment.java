/*
 * Shows a DatePickerDialog preset from a date string stored in the fragment arguments, and passes
 * the picked date to an OnDateSetHandler. newInstance stores the text and a month-and-year flag.
 * onCreateDialog parses the text with a matching pattern and falls back to the current date when
 * the text is empty or does not parse.
 */
package ch.ls.si.widgets.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import ch.ls.si.view.base.EndlessPagerFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment {

    /**
     * Kept in a field, not in the arguments, so it is null after the fragment is recreated.
     */
    private EndlessPagerFragment.OnDateSetHandler datSetHandler;
    private static final String DEFAULT_DATE = "defaultDate";
    private static final String JUST_MONTH_YEAR = "justMonth";

    /**
     * defaultDate must not be null, because toString() is called on it. The handler is set on the
     * field, while the date and flag go into the arguments.
     */
    public static DatePickerDialogFragment newInstance(EndlessPagerFragment.OnDateSetHandler datSetHandler, CharSequence defaultDate, boolean justMothAndYear) {
        // Supply the default date as an argument.
        Bundle args = new Bundle();
        args.putString(DEFAULT_DATE, defaultDate.toString());
        args.putBoolean(JUST_MONTH_YEAR, justMothAndYear);
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setDatSetHandler(datSetHandler);
        datePicker.setArguments(args);
        return datePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both patterns use the default locale, so "MMMM" expects the full month name in that
        // language.
        final DateFormat convertedFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        final DateFormat convertedMonthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        // Current date, kept when the argument is missing, empty or unparsable.
        Date defaultTimeDate = calendar.getTime();
        String defaultStringDate = getArguments().getString(DEFAULT_DATE);

        final boolean justMonthAndYear = getArguments().getBoolean(JUST_MONTH_YEAR);
        if (defaultStringDate != null && defaultStringDate.length() > 0) {

            try {
                if (justMonthAndYear) {
                    defaultTimeDate = convertedMonthFormat.parse(defaultStringDate);
                } else {
                    // the date follows the last space; a text without a space is taken whole
                    String dayMonthYear = defaultStringDate.substring(defaultStringDate.lastIndexOf(" ") + 1, defaultStringDate.length());
                    defaultTimeDate = convertedFormat.parse(dayMonthYear);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        calendar.setTime(defaultTimeDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                // Without a handler, the selection is dropped.
                if (datSetHandler == null) {
                    return;
                }
                if (justMonthAndYear) {
                    datSetHandler.onDateSet(view, year, month + 1, dayOfMonth);
                } else {
                    datSetHandler.onDateSet(view, year, month, dayOfMonth);
                }


            }
        }, year, month, day);
    }

    public void setDatSetHandler(EndlessPagerFragment.OnDateSetHandler datSetHandler) {
        this.datSetHandler = datSetHandler;
    }
}
