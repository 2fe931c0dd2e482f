/*
 * Lets the user pick one client for a project from a searchable checkbox list. The project, the
 * client list and a nonzero flow id come from the arguments, or from the saved state after
 * recreation, which onCreate prefers. The adapter's ClientFilter reads mClients, and setupClients
 * clears the search and scrolls to the current client; a new list from onClientsListUpdated is
 * shown the same way. Tapping a row sets that client on the held project, redraws the checkboxes
 * and posts an EventProjectClientsSelect with the flow id and that project on SimpleBus.
 */
package ch.ls.si.view.cost_group.panel.project.old.edit;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.BaseFragment;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.SearchHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.Project;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class EditProjectClientsSelectFragment extends OptionsFragment implements
        Filterable, ClientService.ClientServicable {
    /**
     * Bundle keys used by both the arguments and the saved state; KEY_CLIENT holds the whole
     * client list, not a single client.
     */
    private static final String KEY_PROJECT = "KEY_PROJECT";
    private static final String KEY_CLIENT = "KEY_CLIENT";

    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private Project mProject;
    private ArrayList<Client> mClients;
    private ClientsSelectAdapter mAdapter;
    private int mFlowId;


    /**
     * Rejects a null project or list before building the arguments. A zero flow id is refused
     * because Bundle.getInt returns 0 for a missing key, so onCreate could not tell zero from an
     * unset id.
     */
    public static EditProjectClientsSelectFragment newInstance(final Project project, final ArrayList<Client> clients, final int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (project == null || clients == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_CLIENT, clients);
        b.putSerializable(KEY_PROJECT, project);
        EditProjectClientsSelectFragment fragment = new EditProjectClientsSelectFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected ClientsSelectAdapter getAdapter() {
        // Created on first use and kept, so getAdapter returns the same instance that
        // onRowSelected later notifies.
        if (mAdapter == null) {
            mAdapter = new ClientsSelectAdapter();
        }
        return mAdapter;
    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {
    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {

    }

    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {
        // Replaces the list the filter reads from; setupClients then reruns the empty filter so
        // the adapter shows the new rows.
        mClients = clients;
        setupClients();
    }

    @Override
    public void onClientFetched(Client item) {

    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientCreated(Client cli) {
    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onClientDeleted(Client client) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the project held here, which carries any client picked in onRowSelected, so the
        // choice survives recreation.
        outState.putSerializable(KEY_PROJECT, mProject);
        outState.putSerializable(KEY_CLIENT, mClients);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first, so a restored fragment uses what onSaveInstanceState stored;
        // only a fresh start reads the newInstance arguments.
        if (savedInstanceState != null) {
            mProject = (Project) savedInstanceState.getSerializable(KEY_PROJECT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mClients = (ArrayList<Client>) savedInstanceState.getSerializable(KEY_CLIENT);

        } else {
            mProject = (Project) getArguments().getSerializable(KEY_PROJECT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mClients = (ArrayList<Client>) getArguments().getSerializable(KEY_CLIENT);
        }
    }

    @Override
    public SearchManager getSearchManager() {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        return searchManager;
    }

    @Override
    public ComponentName getComponentName() {
        return getActivity().getComponentName();
    }

    @Override
    public boolean filter(final String constraint) {
        // Filtering runs through the adapter's ClientFilter; the method returns true whether or
        // not any client matches.
        Filter filter = getAdapter().getFilter();
        filter.filter(constraint);
        return true;
    }

    @Override
    protected void onRowSelected(final int position) {
        // The item is resolved through the list view's adapter, so the position refers to the rows
        // currently shown.
        Client client = (Client) listView.getItemAtPosition(position);
        Project proj = getProject();
        proj.setClient(client);
        // Redraws the rows so the checkbox moves to the new client; the event then captures the
        // project with the client already set.
        mAdapter.notifyDataSetChanged();
        SimpleBus.getBus().post(new EventProjectClientsSelect());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchHandler.setupSearchView(this, menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onMenuCollapsed(MenuItem item) {
        // A missing navigation callback is reported to Analytics instead of being thrown, so
        // collapsing the search view does not crash the screen.
        try {
            getNavigationActivity().surppressProgressBarVisibility();
        } catch (BaseFragment.CallbackIsNullException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.select);
    }

    @Override
    protected void initUI(final View view) {
        super.initUI(view);
        setupClients();
    }

    protected void setupClients() {
        // An empty constraint clears any earlier search so the full list is shown again.
        filter("");
        try {
            Project doc = getProject();
            Client cli = doc.getClient();
            // Looks the current client up in the unfiltered list; -1 means it is not there.
            final int indexOf = mClients.indexOf(cli);
            // Index 0 is already at the top and -1 means not found, so only index 1 or later
            // scrolls; for example, index 5 places row 5 fromTop pixels below the top edge.
            if (indexOf > 0) {
                // Posted so the selection is applied after the list view has taken in the new data
                // and laid out its rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int fromTop = UIHandler.getListViewSelectionDistanceFromTop(getActivity());
                        listView.setSelectionFromTop(indexOf, fromTop);
                    }
                });
            }
        } catch (ClientNotSetException e) {

        }
    }

    protected Project getProject() {
        return mProject;
    }

    private int getFlowId() {
        return mFlowId;
    }

    /**
     * Posted after a pick; it captures the flow id and the project reference when built, so
     * receivers get the project with the new client.
     */
    public class EventProjectClientsSelect extends EventBase {
        private final int flowId;
        private final Project project;

        public EventProjectClientsSelect() {
            super(EditProjectClientsSelectFragment.this);
            this.flowId = EditProjectClientsSelectFragment.this.getFlowId();
            this.project = EditProjectClientsSelectFragment.this.getProject();
        }

        public int getFlowId() {
            return flowId;
        }

        public Project getProject() {
            return project;
        }
    }


    public class ClientsSelectAdapter extends FilterableOptionsAdapter {

        /**
         * Created on the first getFilter call and reused afterwards.
         */
        public ClientFilter mFilter;

        @Override
        public View getView(final int position, final View row, final ViewGroup root) {
            return createRow(position, row, root);
        }

        @Override
        protected Context getContext() {
            return getActivity();
        }

        @Override
        public FilterableAdapter.ListItemFilter getFilter() {
            if (mFilter == null) {
                mFilter = new ClientFilter();
            }
            return mFilter;
        }

        /**
         * Reuses a recycled row and the OptionsViewHolder stored in its tag; only a null row
         * inflates row_checkbox and attaches a new holder.
         */
        private View createRow(final int position, final View row, final ViewGroup root) {
            OptionsViewHolder viewHolder;
            View newrow = row;
            if (newrow == null) {
                newrow = LayoutInflater.from(getActivity()).inflate(
                        R.layout.row_checkbox, root, false);
                viewHolder = new OptionsViewHolder(newrow);
                newrow.setTag(viewHolder);
            } else {
                viewHolder = (OptionsViewHolder) newrow.getTag();
            }

            setupRow(getItem(position), viewHolder);
            viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
            return newrow;
        }

        private void setupRow(final Object item, final OptionsViewHolder viewHolder) {
            Client client = (Client) item;
            // The label is "name (number)". For example, name Acme and number 42 give "Acme (42)",
            // a null name gives " (42)", and both null give an empty label.
            String label = "";
            if (client.name != null) {
                label += client.name;
            }
            if (client.number != null) {
                label += " (" + client.number + ")";
            }
            // Passes the current filter constraint and the bold title style to BoldStringBuilder
            // along with the label.
            viewHolder.label.setText(new BoldStringBuilder(getActivity(), label).constraint(getConstraint())
                    .boldStyle(R.style.TextRowTitleBold).build());
            if (isSelected(client)) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        }

        private boolean isSelected(Client item) {
            boolean selected;
            try {
                // A null client and ClientNotSetException both count as no selection, so every row
                // is unchecked for a project without a client.
                selected = getProject().getClient() != null && getProject().getClient().equals(item);
            } catch (ClientNotSetException e) {
                selected = false;
            }
            return selected;
        }

        public class ClientFilter extends FragmentListItemFilter {

            @Override
            protected List<? extends Searchable> getListItems() {
                // Returns the field at filter time, so the next filter run searches a list swapped
                // in by onClientsListUpdated.
                return mClients;
            }

            @Override
            protected void onResultsPublished(boolean shouldRefreshMessage, @NonNull List<Searchable> objects) {

            }

        }
    }
}
