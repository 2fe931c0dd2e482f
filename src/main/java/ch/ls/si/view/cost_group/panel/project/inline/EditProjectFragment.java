/*
 * Base form for editing a project inline, holding the project, the client list and a flow id.
 * onCreate restores all three from saved state, or on first creation takes the project and flow id
 * from the arguments. It requests the client list whenever none was restored. Clicking a row first
 * stores the typed values, then opens a sub-editor fragment with the project and flow id. Those
 * sub-editors post bus events, and the receiver only accepts events whose flow id matches,
 * replacing mProject and refreshing the views. The save menu item calls onSaveActionClicked.
 * onProjectUpdated posts EventProjectChanged and pops the fragment.
 */
package ch.ls.si.view.cost_group.panel.project.inline;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Project;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.ProjectService;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.panel.project.old.edit.EditProjectClientsSelectFragment;
import ch.ls.si.view.cost_group.panel.project.old.edit.EditProjectDescriptionTextEditFragment;
import ch.ls.si.view.cost_group.panel.project.old.edit.EditProjectStartDatePickerFragment;
import ch.ls.si.view.cost_group.panel.project.old.edit.EditProjectStatusEnumFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.LocalDate;

public abstract class EditProjectFragment extends EditorFragment implements ProjectService.ProjectServicable, ClientService.ClientServicable, View.OnClickListener {
    protected static final String KEY_PROJECT = "KEY_PROJECT";
    private static final String KEY_CLIENT = "KEY_CLIENT";
    protected static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private String TAG = EditProjectFragment.class.getSimpleName();
    /**
     * Identifies this editing flow. It is compared with the flow id carried by each sub-editor
     * event.
     */
    private int mFlowId;
    @Nullable
    private ClientService mClientService;
    @Nullable
    private EditText etMaximalEffortValue;
    @Nullable
    private EditText etHourlyRateValue;
    @Nullable
    private EditText etNameValue;
    /**
     * Stays null until a client list arrives or is restored. While null, onCreate fetches the list
     * and the client row only shows a toast.
     */
    @Nullable
    protected ArrayList<Client> mClients;
    @Nullable
    private Project mProject;
    @Nullable
    private ProjectService mService;
    @Nullable
    private TextView txtClientValue;
    @Nullable
    private TextView txtStartValue;
    @Nullable
    private TextView txtStatusValue;
    @Nullable
    private TextView txtDescriptionValue;


    /**
     * Checked before anything is written to the bundle, so a failed check leaves the fragment
     * without arguments.
     */
    protected static void setupArgs(Project project,int flowId, EditProjectFragment fragment) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (project == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0){
            throw new FlowIdNotSetException("flow id must be set");
        }

        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PROJECT, project);
        bundle.putInt(KEY_FLOW_ID, flowId);
        fragment.setArguments(bundle);
    }

    protected Project getProject() {
        return mProject;
    }

    @Override
    public void onClientDeleted(Client client) {

    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(this.getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the clients means a restored fragment does not request them again.
        outState.putSerializable(KEY_CLIENT, mClients);
        outState.putSerializable(KEY_PROJECT, mProject);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Saved state takes priority over the arguments, so the start date is reset only on first
        // creation.
        if (savedInstanceState != null) {
            //noinspection unchecked
            mClients = (ArrayList<Client>) savedInstanceState.getSerializable(KEY_CLIENT);
            mProject = (Project) savedInstanceState.getSerializable(KEY_PROJECT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            final Bundle bundle = getArguments();
            this.mProject = (Project) bundle.getSerializable(KEY_PROJECT);
            this.mFlowId = bundle.getInt(KEY_FLOW_ID);
            if (this.mProject != null) {
                // A fresh editor always starts the project today, replacing any start date that
                // was passed in.
                mProject.setStart(LocalDate.now());
            }

        }
        // The project and flow id are assigned before super.onCreate runs.
        super.onCreate(savedInstanceState);

        // Progress stays visible until onClientsListUpdated hides it.
        if (mClients == null) {
            this.showProgress(true);
            final ClientService service = getClientService();
            service.startRequestClientsList();
        }
        // Subscribes to the sub-editor events that deliver the changed project.
        this.addEventReciever(new EditProjectFragmentEventReciever());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initUI(view);
    }

    private void initUI(View view) {
        this.txtStartValue = (TextView) view.findViewById(R.id.txtStartValue);
        this.txtClientValue = (TextView) view.findViewById(R.id.txtClientValue);
        this.txtDescriptionValue = (TextView) view.findViewById(R.id.txtDescriptionValue);
        this.txtStatusValue = (TextView) view.findViewById(R.id.txtStatusValue);
        this.etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        if (etNameValue != null) {
            // Losing focus checks that the name is not empty. Gaining focus resets the field to
            // its normal look.
            etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onFocusChanged();
                    onEditNameStateChanged(hasFocus);
                }


            });

        }
        this.etHourlyRateValue = (EditText) view.findViewById(R.id.etHourlyRateValue);
        this.etMaximalEffortValue = (EditText) view.findViewById(R.id.etMaximalEffortValue);
        View wrapper;
        // The layout must contain all four wrapper views, because a missing one makes the
        // setOnClickListener call throw.
        wrapper = view.findViewById(R.id.llClientWrapper);
        wrapper.setOnClickListener(this);
        wrapper = view.findViewById(R.id.llDescriptionWrapper);
        wrapper.setOnClickListener(this);
        wrapper = view.findViewById(R.id.llStartWrapper);
        wrapper.setOnClickListener(this);
        wrapper = view.findViewById(R.id.llStatusWrapper);
        wrapper.setOnClickListener(this);
        // Fills the freshly bound views from the current project.
        this.refreshUI();

    }

    protected void onSaveActionClicked() throws Project.WrongProjectArgumentException {
        this.saveInputValues();
    }

    /**
     * Writes the name, then the hourly rate, then the estimate. If the rate has a bad format, the
     * name is already stored and the estimate is left unchanged.
     */
    private void saveInputValues() throws Project.WrongProjectArgumentException {
        final Project p = getProject();
        if (etNameValue != null) {
            p.setName(etNameValue.getText().toString());
        }
        if (etHourlyRateValue != null) {
            p.setCostPerHour((etHourlyRateValue.getText().toString()));
        }
        if (etMaximalEffortValue != null) {
            p.setEstimate((etMaximalEffortValue.getText().toString()));
        }
    }

    private void onEditNameStateChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (etNameValue != null) {
                UIHandler.setupErrorIfNecessary(etNameValue, new UIHandler.CheckType[]{UIHandler.CheckType.NOT_EMPTY});
            }

        } else {
            if (etNameValue != null) {
                EditTextHandler.setNormal(etNameValue);
            }
        }
    }

    /**
     * Hook called on every focus change of the name field, before the name check.
     */
    protected void onFocusChanged() {

    }

    /**
     * Copies the project values into every bound view. When the project has no client, the
     * subclass's placeholder text is shown instead of a client name.
     */
    protected void refreshUI() {
        final Project project = getProject();

        if (this.txtStartValue != null) {
            this.txtStartValue.setText(project.getStartAsText());
        }
        if (this.txtDescriptionValue != null) {
            this.txtDescriptionValue.setText(project.getDescription());
        }
        if (this.txtStatusValue != null) {
            this.txtStatusValue.setText(project.getStatusAsText(getActivity()));
        }

        try {
            if (this.txtClientValue != null) {
                this.txtClientValue.setText(project.getClient().getName());
            }
        } catch (ClientNotSetException e) {
            txtClientValue.setText(this.getPlaceholderClientText());
        }

        if (this.etNameValue != null) {
            this.etNameValue.setText(project.getName());
        }
        if (this.etHourlyRateValue != null) {
            // Numbers pass through StringHandler's edit-text formatting before they are shown.
            this.etHourlyRateValue.setText(StringHandler.getInPrettyFormatEditText(project.getCostPerHour()));
        }
        if (etMaximalEffortValue != null) {
            this.etMaximalEffortValue.setText(StringHandler.getInPrettyFormatEditText(project.getEstimate()));
        }
    }

    /**
     * Placeholder shown while the project has no client. Subclasses may override it.
     */
    protected int getPlaceholderClientText() {
        return R.string.edit_project_fragment_placeholder_client_text;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_project_edit_inline, container, false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    /**
     * Falls back to the generic name string while the project name is empty.
     */
    @Override
    public String getActionBarTitle() {
        final Project project = this.getProject();
        String name = project.getName();
        if (StringHandler.isEmptyString(name)) {
            name = getString(R.string.name);
        }
        return name;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        final int i = item.getItemId();
        // Save is always reported as handled. A format error only shows a toast and sends no
        // request.
        if (i == R.id.action_save) {
            try {
                this.onSaveActionClicked();
            } catch (Project.WrongProjectArgumentException e) {
                this.showToast(R.string.edit_project_wrong_values_format);
            }
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onProjectUpdated(Project updatedProject) {
        final Project pro = getProject();
        // Compares references, so only an update carrying the very instance held here ends the
        // edit. Any other instance leaves the progress and fragment in place.
        if (updatedProject == pro) {
            // The event captures mProject and mFlowId when it is constructed, before this fragment
            // pops itself.
            getBus().post(new EventProjectChanged());
            this.showProgress(false);
            this.popBackStack();

        }
    }

    /**
     * Created once with this fragment as delegate and reused.
     */
    protected ProjectService getService() {
        if (this.mService == null) {
            this.mService = ProjectService.createForDelegate(this);
        }
        return mService;
    }

    @NonNull
    private ClientService getClientService() {
        if (mClientService == null) {
            // Unlike the project service, the client service is also given the activity.
            mClientService = ClientService.createForDelegate(this, this.getActivity());
        }
        return mClientService;
    }

    @Override
    public void onClick(View v) {
        try {
            // Stores the current input before navigating, so the sub-editor receives the typed
            // values. A format error is ignored here.
            this.saveInputValues();
        } catch (Project.WrongProjectArgumentException e) {
            // todo wollen wir zurück gehen wenn wrong?
        }
        final int id = v.getId();
        if (id == R.id.llClientWrapper) {
            this.onClientWrapperClicked();
        } else if (id == R.id.llDescriptionWrapper) {
            this.onDescriptionWrapperClicked();
        } else if (id == R.id.llStartWrapper) {
            this.onStartWrapperClicked();
        } else if (id == R.id.llStatusWrapper) {
            this.onStatusWrapperClicked();
        }
    }

    private void onStatusWrapperClicked() {
        try {
            addFragment(EditProjectStatusEnumFragment.newInstance(getProject(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }

    }

    /**
     * Otto subscribers for the sub-editor results. Events from other flows are dropped by the flow
     * id check, and a match replaces mProject with the event's project.
     */
    protected class EditProjectFragmentEventReciever {
        @Subscribe
        public void onEventProjectStatusChanged(EditProjectStatusEnumFragment.EventProjectStatusChanged event) {
            if (event.getFlowId() == getFlowId()) {
                mProject = event.getProject();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventProjectStartDateChanged(EditProjectStartDatePickerFragment.EventProjectStartDateChanged event) {
            if (event.getFlowId() == getFlowId()) {
                mProject = event.getProject();
                refreshUI();
            }

        }

        @Subscribe
        public void onEventProjectDescriptionChanged(EditProjectDescriptionTextEditFragment.EventProjectDescriptionChanged event) {
            if (event.getFlowId() == getFlowId()) {
                mProject = event.getProject();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventProjectClientsSelect(EditProjectClientsSelectFragment.EventProjectClientsSelect event) {
            if (event.getFlowId() == getFlowId()) {
                mProject = event.getProject();
                refreshUI();
            }
        }

    }

    private void onStartWrapperClicked() {
        try {
            addFragment(EditProjectStartDatePickerFragment.newInstance(getProject(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    private void onDescriptionWrapperClicked() {
        try {
            addFragment(EditProjectDescriptionTextEditFragment.newInstance(getProject(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    private void onClientWrapperClicked() {
        // The client picker needs the list, so until it arrives only a toast is shown.
        if ( mClients == null) {
            showToast(R.string.preparing_clients_list);
        } else {
            try {
                addFragment(EditProjectClientsSelectFragment.newInstance(getProject(), mClients, getFlowId()));
            } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                Analytics.reportException(e);
            }
        }
    }

    public int getFlowId() {
        return this.mFlowId;
    }


    @Override
    public void onNextClientBatchFetched(ResponseList<Client> clients) {

    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> clients) {

    }

    @Override
    public void onNextBatchFetched(ResponseList<Project> projects, TabEnabled _tab) {

    }

    @Override
    public void onNewListFetched(ResponseList<Project> projects, TabEnabled _tab) {

    }

    /**
     * Keeps the project's client but swaps it for the instance with the same id from the new list.
     * For example, a client with id 7 is replaced by the list's client 7, and with no match the
     * old object stays. Progress is hidden only when a project exists.
     */
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

        mClients = clients;
        final Project project = getProject();
        if (project != null) {
            Client oldClient = null;
            try {
                oldClient = project.getClient();
            } catch (ClientNotSetException e) {
                // kein Client gesetzt
            }

            if (clients != null && oldClient != null) {
                for (Client newClient : clients) {
                    if (newClient.getId() == oldClient.getId()) {
                        project.setClient(newClient);
                        break;
                    }
                }

            }
            this.showProgress(false);
        }
    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientFetched(Client client) {

    }

    @Override
    public void onClientCreated(Client client) {

    }

    /**
     * Carries a snapshot of the project and flow id taken when the event is constructed.
     */
    public class EventProjectChanged extends EventBase {
        private final Project project;
        private final int flowId;

        public EventProjectChanged() {
            super(EditProjectFragment.this);
            project = mProject;
            this.flowId = mFlowId;
        }

        public Project getProject() {
            return project;
        }
    }
}
