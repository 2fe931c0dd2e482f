/*
 * Fragment for entering a new time record. It holds one Time, taken from its arguments on first
 * creation and from saved state afterwards, and shows the overview rows built by its parent class.
 * Pressing save sends that Time to the reporting service's create request and shows progress. When
 * the service calls back onTimeCreated, it posts the created Time on the event bus, hides progress
 * and leaves the screen.
 */
package ch.ls.si.view.time_reporting.edit;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventTimeCreated;
import ch.ls.si.model.Time;
import ch.ls.si.model.service.TimeReportingService;

public final class CreateTimeOverviewFragment extends EditTimeOverviewFragment
{
    private static final String TAG = CreateTimeOverviewFragment.class.getSimpleName();
    private Time mTime;

    /**
     * Rejects a null Time with IllegalArgumentException and stores it under the Time class's
     * simple name, the same key that onCreate and onSaveInstanceState use.
     */
    public static CreateTimeOverviewFragment newInstance(Time pTime)
    {
        if (pTime == null)
        {
            throw new IllegalArgumentException("must pass bundle");
        }

        final Bundle args = new Bundle();
        args.putSerializable(Time.class.getSimpleName(), pTime);

        final CreateTimeOverviewFragment f = new CreateTimeOverviewFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public boolean isInEditMode()
    {
        // Always true, so the parent's back handling always shows the discard dialog on this
        // screen.
        return true;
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
            // The inherited edit-mode flag is set only on first creation, not when restoring from
            // saved state.
            isInEditMode(true);
        }
    }

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.new_time);
    }

    @Override
    protected void onSaveActionClicked()
    {
        final Time time = getTime();
        final TimeReportingService service = getService();
        service.startRequestCreateNewTime(time);
        showProgress(true);
    }

    @Override
    protected Time getTime()
    {
        return mTime;
    }

    @Override
    public void onTimeCreated(Time pTime)
    {
        // The created Time is posted before the fragment pops itself off the back stack.
        SimpleBus.getBus().post(new EventTimeCreated(pTime));
        showProgress(false);
        popBackStack();
    }

}
