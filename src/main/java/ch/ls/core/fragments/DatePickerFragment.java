/*
 * Abstract fragment that shows a CalendarPickerView for a single date, seeded from getDate, and
 * hands the chosen date back as year, month and day through onSetNewDate. The choice is passed
 * back when instance state is saved, on the home action and on back. The home and back paths then
 * call notifyObjectChanged. Subclasses supply the date source, the setter and the change
 * notification.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;

import org.joda.time.LocalDate;

public abstract class DatePickerFragment extends EventRecieverFragment{
    protected CalendarPickerView datePicker;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_datepicker,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pushes the selection before the state is saved; this relies on setupUI having assigned
        // datePicker, otherwise it throws NullPointerException.
        onSaveChanges();
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onHomeActionClicked() {
        onSaveChanges();
        notifyObjectChanged();
        return super.onHomeActionClicked();
    }

    /**
     * Returns false without calling super, so the back press is reported as not consumed once the
     * date has been saved.
     */
    @Override
    public boolean onBackPressed() {
        onSaveChanges();
        notifyObjectChanged();
        return false;
    }

    /**
     * Joda months are 1-based, so a selected 15 March arrives as monthOfYear 3 and dayOfMonth 15.
     */
    protected void onSaveChanges(){
        LocalDate ld = new LocalDate(datePicker.getSelectedDate());
        int year = ld.getYear();
        int monthOfYear = ld.getMonthOfYear();
        int dayOfMonth = ld.getDayOfMonth();

        onSetNewDate(year, monthOfYear, dayOfMonth);
    }

    protected abstract void onSetNewDate(int year, int monthOfYear, int dayOfMonth);

    protected void setupUI(View view){
        datePicker = (CalendarPickerView) view.findViewById(R.id.datePicker);
        LocalDate date = getDate();

        if (date == null){
            date = LocalDate.now();
        }

        // The selectable range is five years either side of now, widened so that it always
        // contains the date. If the current year is Y, the range runs at least from Y-5 to Y+5.
        Calendar start = Calendar.getInstance();
        // Example: if the date falls in year Y-8, start moves to it and then back five years to
        // Y-13, while stop stays at now plus five years.
        if (date.toDate().before(start.getTime())) start.setTime(date.toDate());
        start.add(Calendar.YEAR,-5);
        Calendar stop = Calendar.getInstance();
        if (date.toDate().after(stop.getTime())) stop.setTime(date.toDate());
        stop.add(Calendar.YEAR,5);
        datePicker.init(start.getTime(),stop.getTime()).withSelectedDate(date.toDate());
    }

    protected abstract LocalDate getDate();

    protected abstract void notifyObjectChanged();


}
