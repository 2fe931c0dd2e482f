/*
 * Edits a project's description as free text and announces the change on SimpleBus. newInstance
 * puts the project and a nonzero flow id in the arguments. onCreate restores them from the saved
 * state when it is present and from the arguments otherwise. getCurrentValueAsText and setNewValue
 * read and write the description on the held project. notifyItemUpdated posts
 * EventProjectDescriptionChanged with the flow id and that project.
 */
package ch.ls.si.view.cost_group.panel.project.old.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Project;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditProjectDescriptionTextEditFragment extends EditTextFragment {
    private static final String TAG = EditProjectDescriptionTextEditFragment.class.getSimpleName();
    private static final String KEY_PROJECT = "KEY_PROJECT";

    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Project mProject;
    private int mFlowId;


    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching, because a fragment returns its root view unattached and the
        // fragment system adds it to the container.
        View view = inflater.inflate(R.layout.f_text_area, container, false);
        return view;
    }

    /**
     * A null project is refused, and so is flow id 0, because Bundle.getInt returns 0 for a
     * missing key.
     */
    public static EditProjectDescriptionTextEditFragment newInstance(final Project project, final int flowId)
            throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (project == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }
        Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_PROJECT, project);
        EditProjectDescriptionTextEditFragment fragment = new EditProjectDescriptionTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }


    protected Project getProject() {
        return mProject;
    }


    public class EventProjectDescriptionChanged extends EventBase {
        private final int flowId;
        private final Project project;

        /**
         * Captures the flow id and the project reference when built, so an event created after
         * setNewValue carries the edited description.
         */
        public EventProjectDescriptionChanged() {
            super(EditProjectDescriptionTextEditFragment.this);
            this.flowId = EditProjectDescriptionTextEditFragment.this.getFlowId();
            this.project = EditProjectDescriptionTextEditFragment.this.getProject();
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
        // Saved state is preferred, so a recreated fragment keeps the project it saved, including
        // an edited description.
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
        return getString(R.string.description);
    }

    @Override
    protected boolean setNewValue(String text) {
        Project proj = getProject();
        // Writes straight into the held project and reports success for any text, including an
        // empty string.
        proj.setDescription(text);
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        Project proj = getProject();
        return proj.getDescription();
    }

    @Override
    protected void onEditTextCreated(EditText et) {

    }

    @Override
    protected void notifyItemUpdated() {
        // Receivers find the edited project in the event rather than reading it from this
        // fragment.
        SimpleBus.getBus().post(new EventProjectDescriptionChanged());
    }


    public int getFlowId() {
        return mFlowId;
    }
}
