/*
 * Wraps a month-and-year picker dialog for a given fragment manager. build must run first to
 * create the dialog builder and register the handler, and show then displays it. The chosen values
 * go to the caller's OnMonthYearPickerPicked.
 */
package com.valtalio.myp;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;

import ch.dorroria.basecore.R;

import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerBuilder;
import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerDialogFragment;

@SuppressLint("InflateParams")
public class MonthYearPicker {

	/**
	 * Passed to setMinYear as the lowest year the picker accepts.
	 */
	private static final int MIN_YEAR = 2000;
	private boolean build = false;

	private final FragmentManager mFragmentManager;
	private ExpirationPickerBuilder pickerDialog;

	public MonthYearPicker(FragmentManager fragmentManager) {
		this.mFragmentManager = fragmentManager;
	}

	public void build(final OnMonthYearPickerPicked callback) {


		// Each call replaces any earlier builder and callback.
		pickerDialog = new ExpirationPickerBuilder().setFragmentManager(mFragmentManager)
				.setStyleResId(R.style.SIBetterPickersDialogFragment).addExpirationPickerDialogHandler(new ExpirationPickerDialogFragment.ExpirationPickerDialogHandler() {
					@Override
					public void onDialogExpirationSet(int reference, int year, int monthOfYear) {

						// The handler receives year before month, so the arguments are swapped
						// here to match onPicked; reference is ignored.
						callback.onPicked(monthOfYear, year);

					}


				})
				.setMinYear(MIN_YEAR);

		this.build = true;

	}

	public void show() {
		// Throws if show is called before build.
		if(!build) {
			throw new IllegalStateException("Build picker before use");
		}
		pickerDialog.show();

	}

	public interface OnMonthYearPickerPicked {

		void onPicked(int month, int year);

	}


}
