/*
 * Opens date pickers from a FragmentManager: a full date dialog whose result goes to a standard
 * OnDateSetListener, or a month-and-year-only picker.
 */
package ch.ls.si.utilities;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentManager;

import ch.dorroria.basecore.R;

import com.codetroopers.betterpickers.datepicker.DatePickerBuilder;
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment;
import com.valtalio.myp.MonthYearPicker;

public class DatePickerUtils
{
	private static String TAG = DatePickerUtils.class.getSimpleName();
	
	
	public static void startDatePicker(FragmentManager fm, final DatePickerDialog.OnDateSetListener cb)
	{
		DatePickerBuilder dpb = new DatePickerBuilder()
				.setFragmentManager(fm)
				.addDatePickerDialogHandler(new DatePickerDialogFragment.DatePickerDialogHandler() {
					@Override
					public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
						// The picker has no DatePicker view, so null is passed as the view. The
						// reference value is dropped, and the month is forwarded unchanged.
						cb.onDateSet(null, year, monthOfYear, dayOfMonth);
					}
				})
				.setStyleResId(R.style.SIBetterPickersDialogFragment);

		dpb.show();
	}

	/**
	 * Builds the month-year picker with the given callback before showing it, since build must
	 * come first.
	 */
	public static void startDatePickerMonthYearOnly(FragmentManager fm, MonthYearPicker.OnMonthYearPickerPicked onMonthYearPickerPicked) {
		MonthYearPicker myp = new MonthYearPicker(fm);
		myp.build(onMonthYearPickerPicked);

		myp.show();
	}
}
