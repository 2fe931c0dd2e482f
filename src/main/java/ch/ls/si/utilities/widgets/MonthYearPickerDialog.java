/*
 * Shows an AlertDialog with one item naming the month, an OK button and a negative button, and
 * reports the choice through a DatePickerDialog.OnDateSetListener. The month, day and year travel
 * in the fragment arguments, while the listener and the negative title are plain fields that the
 * caller sets before showing. Tapping the item opens a MonthYearPicker, whose pick goes straight
 * to the same listener.
 */
package ch.ls.si.utilities.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valtalio.myp.MonthYearPicker;

import org.joda.time.YearMonth;

/**
 * Offers a period: the shown month (tap it to pick another with MonthYearPicker), OK to take it,
 * or the negative button for all periods. The listener gets a 1-based month, or -1 for all
 * periods, and never a DatePicker.
 */
public class MonthYearPickerDialog extends DialogFragment {

    private static final String KEY_MONTH = "KEY_MONTH";
    private static final String KEY_DAY = "KEY_DAY";
    private static final String KEY_YEAR = "KEY_YEAR";

    /**
     * Called with a null view and the 1-based month as the second date argument. It is not kept in
     * the arguments.
     */
    private DatePickerDialog.OnDateSetListener mListener;
    @StringRes
    private int mNegativeButtonTitle;

    /**
     * month is 1-based.
     */
    public static MonthYearPickerDialog newInstance(int month, int day, int year) {
        // Stored as arguments so the values survive the fragment being recreated.
        Bundle args = new Bundle();
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        args.putInt(KEY_YEAR, year);
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    public void setNegativeButtonTitle(@StringRes int negativeButtonTitle) {
        mNegativeButtonTitle = negativeButtonTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int month = getArguments().getInt(KEY_MONTH);
        final int day = getArguments().getInt(KEY_DAY);
        final int year = getArguments().getInt(KEY_YEAR);
        return new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{new YearMonth(year, month).toString("MMMM yyyy")}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMonthYearPicker(day);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK reports the shown month and year unchanged.
                        mListener.onDateSet(null, year, month, day);
                    }
                })
                .setNegativeButton(mNegativeButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Month -1 means all periods; the year and day are passed along anyway.
                        mListener.onDateSet(null, year, -1, day);
                    }
                })
                .create();
    }

    /**
     * The picker is shown in this dialog's fragment manager, so it stays up after this dialog
     * closes.
     */
    private void showMonthYearPicker(final int day) {
        // Copied into a final local so the picker's anonymous callback can use it.
        final DatePickerDialog.OnDateSetListener listener = mListener;
        MonthYearPicker picker = new MonthYearPicker(getFragmentManager());
        picker.build(new MonthYearPicker.OnMonthYearPickerPicked() {
            @Override
            public void onPicked(int month, int year) {
                // The day comes from the arguments, since the picker yields only a month and a
                // year.
                listener.onDateSet(null, year, month, day);
            }
        });
        picker.show();
    }
}
