/*
 * Shared base for the screens that create or edit one Time record. Each subclass supplies the
 * Time, the save action and the title. The list shows a header row, a start row and an end row
 * built from that Time. Tapping start or end opens a picker fragment on the same Time, and the
 * picker's EventOverviewUpdated reaches NewTimeEventReciever, which turns on edit mode and redraws
 * the list and menu. The lazily built TimeReportingService reports back through the delegate
 * methods here, which do nothing unless a subclass overrides them.
 */
package ch.ls.si.view.time_reporting.edit;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.OverviewFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.model.Time;
import ch.ls.si.model.service.TimeReportingService;
import ch.ls.si.utilities.SIDialogMaker;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTimeOverviewFragment extends OverviewFragment implements TimeReportingService.TimeReportingServiceDelegate
{
    private static final String TAG = EditTimeOverviewFragment.class.getSimpleName();
    private OverviewAdapter mAdapter;
    private TimeReportingService mService;

    @Override
    final protected  Dialog getDialog() throws DialogMaker.DialogMakerException
    {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    protected abstract Time getTime();

    /**
     * Built on first use and then reused, so every call returns the same adapter.
     */
    @Override
    protected OverviewAdapter getAdapter()
    {
        if (mAdapter == null)
        {
            mAdapter = new OverviewAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void handleBackButtonClick()
    {
        // In edit mode, leaving needs confirmation through the discard dialog; otherwise the
        // fragment is popped at once.
        if (isInEditMode())
        {
            showConfirmDiscardDialog();
        }
        else
        {
            popBackStack();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The save item is consumed here with true; any other item goes to the parent class.
        boolean result = true;
        if (item.getItemId() == R.id.action_save)
        {
            onSaveActionClicked();
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result ;
    }

    protected abstract void onSaveActionClicked();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate; a subclass can supply another one through
        // getEventReciever.
        addEventReciever(getEventReciever());
    }

    protected NewTimeEventReciever getEventReciever()
    {
        return new NewTimeEventReciever();
    }

    protected OverviewRow getRowDate()
    {
        final Time time = getTime();
        // The date text is the Time's swipe-right title, built with an empty second argument.
        final CharSequence dateTxt = time.getSwipeRightTitle(getActivity(), "");
        return new OverviewRow(R.string.date, dateTxt.toString(), OverviewRowId.DATE);
    }

    @Override
    protected void onRowClicked(Object pPosition)
    {
        final OverviewRow row = (OverviewRow) pPosition;
        // Blocked rows are logged and ignored.
        if (row.isBlocked())
        {
            Log.w(TAG, "blocked row");
            return;
        }

        final Time time = getTime();
        final OverviewRowId type = row.type;
        switch (type)
        {
            case START:
                addFragment(EditTimeStartFragment.newInstance(time));
                break;

            case END:
                addFragment(EditTimeEndFragment.newInstance(time));
                break;
            case HEADER:
                break;
            // Any row type other than START, END and HEADER throws.
            default:
                throw new IllegalStateException("this menu item is not supported (" + type + ")");
        }

    }

    protected TimeReportingService getService()
    {
        if (mService == null)
        {
            // The fragment passes itself as delegate, so the service's results arrive at the
            // callbacks below.
            mService = TimeReportingService.createForDelegate(this);
        }
        return mService;
    }

    @Override
    public List<OverviewRow> getRows()
    {
        final Time time = getTime();

        // mList is replaced on each call, so the rows always show the Time's current start and end
        // text.
        mList = new ArrayList<OverviewRow>();

        mList.add(new OverviewRow(R.string.time, OverviewRowId.HEADER));

        final String startText = time.getStartAsText();
        final OverviewRow startRow = new OverviewRow(R.string.edit_time_start_title, startText, OverviewRowId.START);
        mList.add(startRow);

        final OverviewRow endRow = new OverviewRow(R.string.edit_time_end_title, time.getEndAsText(), OverviewRowId.END);
        mList.add(endRow);

        return mList;
    }

    /**
     * Empty default, so each subclass overrides only the callback for its own request.
     */
    @Override
    public void onTimeCreated(Time pTime)
    {
    }

    @Override
    public void onTimeUpdated(Time pTime)
    {
    }

    @Override
    public void onTimesFetched(Pageable pPage, List<Time> pTimes)
    {
    }

    @Override
    public void onTimeDeleted(Time pTime)
    {
    }

    protected class NewTimeEventReciever
    {
        @Subscribe
        public void onEventOverviewUpdated(EventOverviewUpdated event)
        {
            final Time time = getTime();
            // This is an identity comparison, so events for any other Time instance are ignored,
            // even an equal one.
            if (event.sender == time)
            {
                isInEditMode(true);
                invalidateOptionsMenu();
                getAdapter().notifyDataSetChanged();
            }
        }

    }
}
