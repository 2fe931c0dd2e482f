/*
 * Time-picker screen for the end of one Time record. The picker takes its initial value from
 * getLocalTime, and onSetNewDate writes a chosen hour and minute into the Time's end.
 * notifyModelObjectChanged posts an EventOverviewUpdated carrying the Time, which the overview
 * fragment's receiver uses to refresh its rows. The Time comes from the arguments on first
 * creation and from saved state afterwards, both stored under the Time class's simple name.
 */
package ch.ls.si.view.time_reporting.edit;

import android.os.Bundle;

import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.model.Time;
import ch.ls.si.view.base.TimePickerFragment;

import org.joda.time.LocalTime;

public final class EditTimeEndFragment extends TimePickerFragment
{
    private static final String TAG = EditTimeEndFragment.class.getSimpleName();
    private Time mTime;

    /**
     * Rejects a null Time with IllegalArgumentException before building the arguments bundle.
     */
    public static EditTimeEndFragment newInstance(Time pTime)
    {
        if (pTime == null)
        {
            throw new IllegalArgumentException("must pass bundle");
        }

        final Bundle args = new Bundle();
        args.putSerializable(Time.class.getSimpleName(), pTime);

        final EditTimeEndFragment f = new EditTimeEndFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(Time.class.getSimpleName(), mTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            mTime = (Time) savedInstanceState.getSerializable(Time.class.getSimpleName());
        }
        else
        {
            final Bundle args = getArguments();
            mTime = (Time) args.getSerializable(Time.class.getSimpleName());
        }
    }

    /**
     * With no end set, it returns the current time without storing it in the Time, and still posts
     * an update event.
     */
    @Override
    protected LocalTime getLocalTime()
    {
        final Time time = getTime();
        final LocalTime localTime = time.getEnd();
        if (localTime == null)
        {
            LocalTime now = LocalTime.now();
            notifyModelObjectChanged();
            return now;
        }
        return localTime;
    }

    @Override
    protected void notifyModelObjectChanged()
    {
        final Time time = getTime();
        SimpleBus.getBus().post(new EventOverviewUpdated(time));
    }

    @Override
    protected void onSetNewDate(int pHour, int pMinute)
    {
        final Time time = getTime();
        // Joda's LocalTime takes hour 0–23 and minute 0–59 and sets seconds to zero, so (17, 45)
        // gives 17:45:00.000. Values out of range throw.
        final LocalTime newValue=new LocalTime(pHour, pMinute);
        time.setEnd(newValue);
    }

    public Time getTime()
    {
        return mTime;
    }

}
