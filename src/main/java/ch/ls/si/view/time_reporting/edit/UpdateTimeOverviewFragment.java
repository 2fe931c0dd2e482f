/*
 * Fragment for editing an existing Time record, taken from its arguments on first creation and
 * from saved state afterwards. Save shows progress and sends the Time to the reporting service's
 * update request. When the service calls onTimeUpdated, it hides progress, leaves the screen and
 * then posts the updated Time on the event bus.
 */
package ch.ls.si.view.time_reporting.edit;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventTimeUpdated;
import ch.ls.si.model.Time;
import ch.ls.si.model.service.TimeReportingService;

public final class UpdateTimeOverviewFragment extends EditTimeOverviewFragment
{
    private static final String TAG = UpdateTimeOverviewFragment.class.getSimpleName();
    private Time mTime;

    /**
     * Rejects a null Time; the key is the same one that onCreate and onSaveInstanceState use.
     */
    public static UpdateTimeOverviewFragment newInstance(Time pTime)
    {
        if (pTime == null)
        {
            throw new IllegalArgumentException("must pass bundle");
        }

        final Bundle args = new Bundle();
        args.putSerializable(Time.class.getSimpleName(), pTime);

        final UpdateTimeOverviewFragment f = new UpdateTimeOverviewFragment();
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

    @Override
    public String getActionBarTitle()
    {
        return getString(R.string.udate_time);
    }

    @Override
    protected void onSaveActionClicked()
    {
        // Progress is shown before the update request is started.
        showProgress(true);
        final Time time = getTime();
        final TimeReportingService service = getService();
        service.startRequestUpdateTime(time);
    }

    @Override
    protected Time getTime()
    {
        return mTime;
    }

    @Override
    public void onTimeUpdated(Time pTime)
    {
        showProgress(false);
        popBackStack();
        // The event is posted after the fragment has popped itself off the back stack.
        SimpleBus.getBus().post(new EventTimeUpdated(pTime));

    }

}
