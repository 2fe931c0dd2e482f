/*
 * Uses the inline project form to create a project rather than edit one. The form starts with
 * every text field enabled and has its own title and client placeholder. Saving first copies the
 * typed values into the project through the base class and then asks the project service to create
 * it. When the client list arrives, an empty list shows a dialog that leaves the screen, and a
 * non-empty list selects its first client as the project's client.
 */
package ch.ls.si.view.cost_group.panel.project.inline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.Project;
import ch.ls.si.model.service.ProjectService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.widgets.dialog.SimpleDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import java.util.ArrayList;

/**
 * Inline Projekt erstellen fragment
 */
public final class CreateProjectFragment extends EditProjectFragment {


    /**
     * setupArgs rejects a null project with WrongFragmentArgumentsException and a flow id of 0
     * with FlowIdNotSetException.
     */
    public static CreateProjectFragment newInstance(Project project,int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        final CreateProjectFragment f = new CreateProjectFragment();
        setupArgs(project,flowId, f);
        return f;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_project_string_new_project);
    }

    @Override
    protected void onSaveActionClicked() throws Project.WrongProjectArgumentException {
        // Copies the field values into the project first. If one has a bad format, the exception
        // propagates, no create request is sent, and onOptionsItemSelected shows a toast.
        super.onSaveActionClicked();
        final Project pro = getProject();
        final ProjectService service = getService();
        service.startRequestCreateProject(pro);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has bound the views, so every edit text in the inflated layout
        // is enabled.
        UIHandler.enableAllEditTexts(view);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }


    @Override
    protected int getPlaceholderClientText() {
        return R.string.create_project_fragment_pending_client_list;
    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
        // Progress is hidden for every result. A null list changes nothing else.
        showProgress(false);
        if (clients != null) {
            // A project cannot be created without a client, so the only button closes the dialog
            // by popping this fragment off the back stack.
            if (clients.size() == 0) {
                new SimpleDialog.SimpleDialogBuilder(getActivity())
                        .message(getString(R.string.create_project_you_must_have_at_least_client))
                        .buttons(new SimpleDialogButton[]{
                                new SimpleDialogButton.Builder().title(getString(R.string.ok)).callback(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                popBackStack();
                                            }
                                        }
                                ).build()
                        })
                        .display();
            } else {
                // Unlike the base class, this preselects a client. For example, with the list [A,
                // B] the project's client becomes A and refreshUI shows A's name.
                mClients = clients;
                final Client client = mClients.get(0);
                final Project project = getProject();
                project.setClient(client);
                refreshUI();
            }
        }

    }


}
