/*
 * Sets a project's date from a date picker and announces the change on SimpleBus. The project and
 * a nonzero flow id arrive through the arguments and are restored from the saved state after
 * recreation. getDate supplies the starting date from the project's start and falls back to today.
 * onSetNewDate writes the chosen day into the project, and notifyObjectChanged posts
 * EventProjectStartDateChanged with the flow id and that project.
 */
package ch.ls.si.view.cost_group.panel.project.old.edit;

import android.os.Bundle;

import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Project;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import org.joda.time.LocalDate;

public final class EditProjectStartDatePickerFragment extends DatePickerFragment {

    private static final String TAG = EditProjectStartDatePickerFragment.class.getSimpleName();

    private static final String KEY_PROJECT = "KEY_PROJECT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Project mProject;
    private int mFlowId;

    protected Project getProject() {
        return mProject;
    }

    /**
     * Rejects a null project and flow id 0; 0 is what Bundle.getInt returns when the key is
     * absent.
     */
    public static EditProjectStartDatePickerFragment newInstance(final Project project, final int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (project == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_PROJECT, project);
        EditProjectStartDatePickerFragment fragment = new EditProjectStartDatePickerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public class EventProjectStartDateChanged extends EventBase {
        private final int flowId;
        private final Project project;

        /**
         * Copies the fields when built, so the event holds the same project object that
         * onSetNewDate changed.
         */
        public EventProjectStartDateChanged() {
            super(EditProjectStartDatePickerFragment.this);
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
        // Saved state is used when present, so a date already written into the project survives
        // recreation.
        if (savedInstanceState != null) {
            mProject = (Project) savedInstanceState.getSerializable(KEY_PROJECT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mProject = (Project) getArguments().getSerializable(KEY_PROJECT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    protected void onSetNewDate(int year, int monthOfYear, int dayOfMonth) {
        Project project = getProject();
        // Joda's LocalDate takes a 1-based month, so 3 means March; an out-of-range month or day
        // makes the constructor throw.
        LocalDate date = new LocalDate(year, monthOfYear, dayOfMonth);
        project.setDate(date);
    }

    @Override
    protected LocalDate getDate() {
        LocalDate date = getProject().getStart();
        // A project with no start date opens the picker on today's date.
        if (date == null) {
            date = LocalDate.now();
        }
        return date;
    }

    @Override
    protected void notifyObjectChanged() {
        SimpleBus.getBus().post(new EventProjectStartDateChanged());
    }

}
