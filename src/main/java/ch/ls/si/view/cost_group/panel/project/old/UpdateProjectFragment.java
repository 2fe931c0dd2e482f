/*
 * Edit screen for an existing project, built on EditProjectFragment. newInstance passes a clone of
 * the project into the arguments. Saving first runs the base checks, then shows progress and asks
 * ProjectService to send the edited project.
 */
package ch.ls.si.view.cost_group.panel.project.old;

import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.Project;
import ch.ls.si.model.service.ProjectService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.panel.project.inline.EditProjectFragment;

import java.util.ArrayList;

public final class UpdateProjectFragment extends EditProjectFragment {

    public static UpdateProjectFragment newInstance(Project project, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        UpdateProjectFragment fragment = new UpdateProjectFragment();

        // The fragment is set up with the result of clone, not with the caller's reference.
        Project clonedProject = project.clone();
        setupArgs(clonedProject, flowId, fragment);
        return fragment;
    }

    @Override
    protected void onFocusChanged() {
        // The first focus change switches to edit mode and rebuilds the menu. Later focus changes
        // do nothing.
        if (!isInEditMode()) {
            isInEditMode(true);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClientsListUpdated(final ArrayList<Client> clients) {
        super.onClientsListUpdated(clients);
        refreshUI();
        // Fields are enabled only after the clients list has arrived and the UI has been
        // refreshed.
        UIHandler.enableAllEditTexts(getView());
    }

    @Override
    public String getActionBarTitle() {
        return getProject().getName();
    }

    @Override
    protected void onSaveActionClicked() throws Project.WrongProjectArgumentException {
        // If the base call throws WrongProjectArgumentException, no progress is shown and no
        // request is sent.
        super.onSaveActionClicked();
        showProgress(true);
        Project cu = getProject();
        ProjectService service = getService();
        service.startRequestEditProject(cu);
    }
}
