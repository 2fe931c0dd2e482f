/*
 * Lets the user choose a project's status from a checkbox list with one row per Project.Status
 * constant. The project and a nonzero flow id come from the arguments, or from the saved state
 * after recreation. setupAdapterRow checks the row that matches the project's current status.
 * onRowSelected stores a new pick, redraws the rows and posts EventProjectStatusChanged with the
 * flow id and the project on SimpleBus. Picking the status that is already set changes nothing.
 */
package ch.ls.si.view.cost_group.panel.project.old.edit;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Project;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditProjectStatusEnumFragment extends EnumOptionsFragment {
    private static final String TAG = EditProjectStatusEnumFragment.class.getSimpleName();

    private static final String KEY_PROJECT = "KEY_PROJECT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Project mProject;
    private int mFlowId;

    protected Project getProject() {
        return mProject;
    }

    /**
     * A null project and flow id 0 are refused; Bundle.getInt returns 0 for an absent key, so 0
     * cannot stand for a real flow.
     */
    public static EditProjectStatusEnumFragment newInstance(final Project project, final int flowId)
            throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (project == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must not be zero");
        }
        Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_PROJECT, project);
        EditProjectStatusEnumFragment fragment = new EditProjectStatusEnumFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public class EventProjectStatusChanged extends EventBase {


        private final int flowId;
        private final Project project;

        /**
         * Captures the project reference, so receivers see the status that onRowSelected has
         * already set.
         */
        public EventProjectStatusChanged() {
            super(EditProjectStatusEnumFragment.this);
            this.flowId = mFlowId;
            this.project = mProject;
        }

        public int getFlowId() {
            return flowId;
        }

        public Project getProject() {
            return project;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_PROJECT, mProject);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the saved state first, so a status chosen before recreation is kept.
        if (savedInstanceState != null) {
            mProject = (Project) savedInstanceState.getSerializable(KEY_PROJECT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mProject = (Project) getArguments().getSerializable(KEY_PROJECT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.status);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
        Project.Status option = (Project.Status) item;
        // Each constant supplies a string resource for its row label.
        String txt = getString(option.getTitle());
        viewHolder.label.setText(txt);
        Project proj = getProject();
        try {
            Project.Status status = proj.getStatus();
            // Enum constants are singletons, so the identity check leaves only the row of the
            // current status checked.
            if (option == status) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        } catch (StatusNotSetException e) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Project.Status option = (Project.Status) listView.getItemAtPosition(position);
        Project proj = getProject();
        // null stands for no status and differs from every option, so the first pick on such a
        // project counts as a change.
        Project.Status status = null;
        try {
            status = proj.getStatus();
        } catch (StatusNotSetException e) {
            // no status yet, so any selection counts as a change
        }
        // Reselecting the current status skips the redraw and posts no event, so receivers hear
        // only of real changes.
        if (status != option) {
            proj.setStatus(option);
            mAdapter.notifyDataSetChanged();
            SimpleBus.getBus().post(new EventProjectStatusChanged());
        }

    }

    @Override
    protected Project.Status[] getEnumValues() {
        // Rows follow the enum's declaration order.
        return Project.Status.values();
    }
}
