/*
 * Option list for choosing the activity of an effort, backed by an LSActivityService that the
 * caller supplies and that loads activities in batches. The service travels in the arguments and
 * saved state. On first creation it gets this fragment as callback and starts a fetch when fewer
 * than ten activities are loaded. The running-request flag, set before each fetch and cleared in
 * onActivityListFetched, chooses the empty-list message. Picking a row writes the activity into
 * the effort, and leaving with back posts EventAssignActivityChanged with the flow id and effort.
 * An EventLSActivityCreated makes the service reset and reload from its first batch.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventLSActivityCreated;
import ch.ls.si.model.Assign;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.LSActivityService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.LazyListOptionsFragment;
import ch.ls.si.view.cost_group.edit.EditCostEntityFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public final class EditAssignActivityOptionFragment
    extends LazyListOptionsFragment
    implements
    LSActivityService.LSActivityServicable
{
    private static final String TAG = EditCostEntityFragment.class.getSimpleName();
    private static final String KEY_ASSIGN = "KEY_ASSIGN";
    private static final String KEY_SERVICE = "KEY_SERVICE";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * True while a batch request is outstanding; while true, an empty list shows the running
     * message instead of the no-items message.
     */
    protected boolean mIsEntityServiceRunning;
    private Assign mAssign;
    private LSActivitiesOptionAdapter mAdapter;
    private LSActivityService mLSActivityService;
    private int mFlowId;

    @Override
    protected void refreshNoItemsMessage(final int count) {
        if (tvMessage != null) {
            if (count == 0) {
                // With no rows, the message depends on whether a fetch is still in progress.
                tvMessage.setText(mIsEntityServiceRunning ? R.string.edit_assign_ascreen_is_running : R.string.no_assigns);
            } else {
                tvMessage.setText(""); // MUST remove progress message
            }
        }
    }

    /**
     * Checks the effort, the service and a non-zero flow id in that order, then stores all three
     * in the arguments, the service as a Serializable.
     */
    public static EditAssignActivityOptionFragment newInstance(Assign assign, int flowId, final LSActivityService service)
        throws WrongFragmentArgumentsException, FlowIdNotSetException
    {
        if (assign == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (service == null) {
            throw new WrongFragmentArgumentsException("service is null");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_ASSIGN, assign);
        b.putSerializable(KEY_SERVICE, service);
        b.putInt(KEY_FLOW_ID, flowId);

        EditAssignActivityOptionFragment fragment = new EditAssignActivityOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public LSActivityService getService()
        throws LSActivityService.LSActivityException
    {
        if (mLSActivityService == null) {
            // Only reached when no service came from the arguments or state; a new one is then
            // created with this fragment as delegate.
            mLSActivityService = LSActivityService.createForDelegate(this);
        }
        return mLSActivityService;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_ASSIGN, mAssign);
        outState.putSerializable(KEY_SERVICE, mLSActivityService);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the pager screen, super.onCreate runs here before the fields are restored.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAssign = (Assign) savedInstanceState.getSerializable(KEY_ASSIGN);
            mLSActivityService = (LSActivityService) savedInstanceState.getSerializable(KEY_SERVICE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mAssign = (Assign) getArguments().getSerializable(KEY_ASSIGN);
            mLSActivityService = (LSActivityService) getArguments().getSerializable(KEY_SERVICE);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);

            // attach the activity service and fetch more activities if too few are loaded
            try {
                getService().setCallback(this);
                // Example: with 4 activities loaded a batch is requested and the flag is set; with
                // 10 or more no request is made and the list shows what is already there.
                if (getService().getActivities().size() < 10) {
                    mIsEntityServiceRunning = true;
                    getService().startRequestGetNextBatchActivityList();
                }
            } catch (LSActivityService.LSActivityException e) {
                Analytics.reportException(e);
            }
        }
        // A subscriber object is registered on every creation, so a new activity triggers the
        // reload below.
        addEventReciever(new EditAssignEventReciever());
    }

    @NonNull
    public List<LSActivity> getLSActivities() {
        List<LSActivity> activities;
        try {
            // A failing service yields an empty list, so the adapter shows zero rows instead of
            // throwing.
            activities = getService().getActivities();
        } catch (LSActivityService.LSActivityException e) {
            Analytics.reportException(e);
            activities = new ArrayList<>();
        }
        return activities;
    }


    protected Assign getAssign() {
        return mAssign;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.activity);
    }


    @Override
    protected LSActivitiesOptionAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new LSActivitiesOptionAdapter();
        }
        return mAdapter;
    }

    @Override
    public boolean onBackPressed() {
        // The event is posted before the base back handling, carrying the flow id and the effort
        // as they are when back is pressed.
        SimpleBus.getBus().post(new EventAssignActivityChanged());
        return super.onBackPressed();
    }


    @Override
    protected void onRowSelected(final int position) {
        // A selection equal to the current activity changes nothing; a CostException from
        // getActivity_id, meaning no activity read, is handled as no selection so the picked row
        // is applied.
        LSActivity selected = (LSActivity) listView.getItemAtPosition(position);

        final Assign cost = getAssign();
        try {
            LSActivity activity = cost.getActivity_id();
            if (!selected.equals(activity)) {
                setupCostActivity(selected, cost);
            }
        } catch (Unit.CostException e) {
            setupCostActivity(selected, cost);
        }

    }

    private void setupCostActivity(LSActivity selected, Assign cost) {
        // Mutates the shared effort in place and redraws so the checkbox moves to the new row.
        cost.setActivity_id(selected);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityListFetched(@NonNull final ResponseList<LSActivity> resp) {
        // Clears the running flag before redrawing, so an empty result now shows the no-items
        // message; onRefreshFinished ends the lazy-load state.
        mIsEntityServiceRunning = false;
        final LSActivitiesOptionAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        adapter.onRefreshFinished();
    }

    public class EventAssignActivityChanged extends EventBase {
        /**
         * Both values are captured when the event is constructed, so later changes to the fragment
         * are not reflected.
         */
        private final int flowId = mFlowId;
        private final Assign assign = mAssign;

        public EventAssignActivityChanged() {
            super(EditAssignActivityOptionFragment.this);
        }

        public int getFlowId() {
            return flowId;
        }

        public Assign getCost() {
            return assign;

        }
    }

    public class EditAssignEventReciever {
        @Subscribe
        public void onEventLSActivityCreated(EventLSActivityCreated event) {
            try {
                final LSActivityService service = getService();
                // Reset clears what was loaded so the next batch request starts over and includes
                // the new activity.
                service.reset();
                mIsEntityServiceRunning = true;
                service.startRequestGetNextBatchActivityList();
            } catch (LSActivityService.LSActivityException e) {
                e.printStackTrace();
            }
        }
    }

    private class LSActivitiesOptionAdapter
        extends LazyLoadingAdapter
    {

        private LSActivitiesOptionAdapter() {
            super(getActivity());
        }

        @Override
        public int getCount() {
            // Count and item both read the service list live, so a batch appended by the service
            // shows on the next redraw.
            List<LSActivity> activity = getLSActivities();
            return activity.size();
        }

        @Override
        public LSActivity getItem(final int position) {
            List<LSActivity> activity = getLSActivities();
            return activity.get(position);
        }

        @Override
        protected void setupRow(final int position, Object item, OptionsViewHolder viewHolder) {
            final LSActivity activity = (LSActivity) item;
            final Assign assign = getAssign();
            try {
                final LSActivity currentActivity = assign.getActivity_id();
                // The current activity is found by id; when the effort has none, a CostException
                // leaves every row unchecked.
                if (currentActivity.getId() == activity.getId()) {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
                } else {
                    viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
                }
            } catch (Unit.CostException e) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
            // Deleted activities show a fixed label instead of their name.
            final String s = activity.isDeleted() ? getString(R.string.activity_deleted) : activity.getName();
            viewHolder.label.setText(s);
        }

        @Override
        protected void startRequestMoreItems() {
            super.startRequestMoreItems();
            try {
                // The flag is set before the request so an empty list shows the running message
                // until the batch arrives.
                mIsEntityServiceRunning = true;
                getService().startRequestGetNextBatchActivityList();
            } catch (
                LSActivityService.LSActivityException
                    e) {
                Analytics.reportException(e);
            }
        }

        @Override
        protected boolean isAllDataAppended() {
            boolean allDataAppended;
            try {
                final LSActivityService service = getService();
                allDataAppended = service.isAllDataAppended();
            } catch (LSActivityService.LSActivityException e) {
                Analytics.reportException(e);
                // On failure loading is treated as finished, so the adapter stops asking for more
                // items.
                allDataAppended = true;
            }
            return allDataAppended;
        }
    }
}
