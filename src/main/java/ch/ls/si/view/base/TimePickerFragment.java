/*
 * Time-picker fragment that shows a 24-hour clock. The clock starts at the subclass's time, or at
 * the current time when that time is null, and its colours come from theme attributes. A listener
 * records any change. On back, a changed time is split into hour and minute and passed to
 * onSetNewDate, and then notifyModelObjectChanged is called.
 */
package ch.ls.si.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;

import com.erz.timepicker_library.TimePicker;

import java.util.Date;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

public abstract class TimePickerFragment extends EventRecieverFragment {

    protected TimePicker mTimePicker;
    /**
     * Set by the time listener and never cleared in this class.
     */
    private boolean mIsChanged;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_time_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    @Override
    public boolean onBackPressed() {
        if (mIsChanged) {
            // Joda converts the picker's Date to a local time in the default zone. For example,
            // 14:30 leads to onSetNewDate(14, 30).
            LocalTime lt = new LocalTime(mTimePicker.getTime());
            onSetNewDate(lt.get(DateTimeFieldType.hourOfDay()), lt.get(DateTimeFieldType.minuteOfHour()));
            notifyModelObjectChanged();
        }
        // Returns false whether or not a change was saved.
        return false;
    }

    protected abstract void notifyModelObjectChanged();

    protected void setupUI(View view) {

        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        LocalTime localdate = getLocalTime();

        if (localdate == null) {
            localdate = LocalTime.now();
        }

        // One TypedValue is reused, so the second resolveAttribute below overwrites the dial
        // colour value.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.selectedTabIndicatorColor, typedValue, true);
        mTimePicker.setDialColor(typedValue.data);

        getContext().getTheme().resolveAttribute(R.attr.bottomTabsColor, typedValue, true);
        mTimePicker.setClockColor(typedValue.data);

        mTimePicker.setTextColor(getResources().getColor(R.color.grey_900));
        mTimePicker.disableTouch(false);
        mTimePicker.enableTwentyFourHour(true);
        // The time is placed on today's date in the default zone, because the picker takes a Date.
        Date d = localdate.toDateTimeToday().toDate();
        mTimePicker.setTime(d);
        mTimePicker.getTime();

        mTimePicker.setTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void timeChanged(Date date) {
                // Any change sets the flag, even one that moves back to the starting time.
                mIsChanged = true;
            }
        });
    }

    public TimePicker getTimePicker() {
        return mTimePicker;
    }

    protected abstract LocalTime getLocalTime();

    protected abstract void onSetNewDate(int hourOfDay, int minute);
}
