/*
 * Lets the user pick a document's client from a searchable checkbox list. newInstance requires a
 * client list, a document and a nonzero flow id and stores all three as arguments. onCreate
 * restores them from saved state when present, and onSaveInstanceState writes them back. The
 * search view set up in onCreateOptionsMenu drives filter, which hands the query to the adapter's
 * ClientFilter over mClients, and each row passes the current constraint to BoldStringBuilder for
 * its label. Choosing a row sets the client and its default address and contact on the document,
 * redraws, and posts an event with the document and flow id.
 */
package ch.ls.si.view.document.edit.client.content;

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
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.SearchHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.util.ArrayList;
import java.util.List;

public final class EditDocumentSelectClientFragment
        extends OptionsFragment
        implements Filterable, ClientService.ClientServicable {

    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";

    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    /**
     * Key for the full client list that the filter searches.
     */
    private static final String KEY_CLIENT = "KEY_CLIENT";

    //********************************* extras **************************************************************************
    private ArrayList<Client> mClients;
    private SIDocument mSIDocument;
    private int mFlowId;

    public static EditDocumentSelectClientFragment newInstance(
            final SIDocument document,
            final ArrayList<Client> clients,
            final int flowId
    ) throws FlowIdNotSetException, WrongFragmentArgumentsException {

        // A missing client list or document is refused up front.
        if (clients == null || document == null)
            throw new WrongFragmentArgumentsException("must pass bundle");

        // Flow id 0 is refused; Bundle.getInt also returns 0 for an absent key.
        if (flowId == 0)
            throw new FlowIdNotSetException("when selecting client you must provide flow id");


        final Bundle b = new Bundle();
        b.putSerializable(KEY_CLIENT, clients);
        b.putSerializable(KEY_DOCUMENT, document);
        b.putInt(KEY_FLOW_ID, flowId);

        EditDocumentSelectClientFragment fragment;
        fragment = new EditDocumentSelectClientFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Left empty, as are the other client service callbacks below except onClientsListUpdated;
     * this screen does not react to them.
     */
    @Override
    public void onClientDeleted(Client client) {
    }

    @Override
    public ComponentName getComponentName() {
        // Requires the fragment to be attached, since it asks the hosting activity.
        return getActivity().getComponentName();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putSerializable(KEY_CLIENT, mClients);
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments whenever it is present.
        if (savedInstanceState != null) {
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);;
            mClients = (ArrayList<Client>) savedInstanceState.getSerializable(KEY_CLIENT);
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
        }
        else {
            mClients = (ArrayList<Client>) getArguments().getSerializable(KEY_CLIENT);
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);;
        }
    }

    public class ClientsSelectAdapter extends FilterableOptionsAdapter {


        private ClientsSelectAdapter() {
            super();
            // The filter is created and run once at construction, over the clients that
            // ClientFilter.getListItems returns.
            final FilterableAdapter.ListItemFilter f = getFilter();
            f.filter();

        }

        @Override
        public View getView(int position, View row, ViewGroup root) {
            // Replaces the inherited row building with this adapter's own createRow.
            return createRow(position, row, root);
        }

        @Override
        public FilterableAdapter.ListItemFilter getFilter() {
            if (mFilter == null)
                mFilter = new ClientFilter();

            return mFilter;
        }

        @Override
        protected Context getContext() {
            return getActivity();
        }

        private View createRow(int position, View row, ViewGroup root) {
            OptionsViewHolder viewHolder;
            // View-holder reuse: a new row inflates row_checkbox and stores its holder in the tag,
            // and a recycled row reads it back, so the holder is built once per inflated view.
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_checkbox, root, false);
                viewHolder = new OptionsViewHolder(row);
                row.setTag(viewHolder);
            }
            else {
                viewHolder = (OptionsViewHolder) row.getTag();
            }

            Client client = (Client) getItem(position);
            setupRow(client, viewHolder);
            // The spacer colour is set on every bind, recycled rows included.
            viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
            return row;
        }

        private void setupRow(Object item, OptionsViewHolder viewHolder) {

            final Client client = (Client) item;

            /** first row */
            String label = "";
            // The label is the name followed by the number in parentheses, each part skipped when
            // null. Example: name "Shop" and number "42" give "Shop (42)"; a null name gives "
            // (42)", and both null give an empty label.
            if (client.name != null)
                label += client.name;

            if (client.number != null)
                label += " (" + client.number + ")";

            // The current search constraint and the bold row style are passed to BoldStringBuilder
            // to build the label text.
            viewHolder.label.setText(
                    new BoldStringBuilder(getActivity(), label)
                            .constraint(getConstraint())
                            .boldStyle(R.style.TextRowSubtitleBold)
                            .build());

            if (isSelected(client)) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            }
            else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }


        }

        /**
         * Matches by id rather than by object, so a different Client object with the same id still
         * counts as selected; false when the document has no client.
         */
        private boolean isSelected(Client client) {
            return getDocument().client_id != null &&
                    getDocument().client_id.getId() == client.getId();
        }
        
        public class ClientFilter extends FilterableOptionsAdapter.FragmentListItemFilter {

            @Override
            protected List<Searchable> getListItems() {
                // The raw cast lets the List<Client> serve as a List<Searchable>, so the filter
                // always works over the fragment's full client list.
                return (List) mClients;
            }

            /**
             * Publishing results triggers nothing extra here.
             */
            @Override protected void onResultsPublished(boolean shouldRefreshMessage,
                                                        @NonNull List<Searchable> results) {
            }
        }

        /**
         * Created lazily in getFilter and reused afterwards.
         */
        public ClientFilter mFilter;
    }

    @Override
    public SearchManager getSearchManager() {
        return (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    }

    @Override
    public boolean filter(String constraint) {
        // Passes the query text to the adapter's filter and always reports true.
        final Filter filter = getAdapter().getFilter();
        filter.filter(constraint);
        return true;
    }

    @Override
    public void onMenuCollapsed(MenuItem item) {
        supressProgressBarVisibility();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Hooks the search view to this fragment, which serves as the Filterable that receives the
        // queries.
        SearchHandler.setupSearchView(this, menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.edit_document_screen_select_customer_actionbar_title);
    }

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
    }

    @Override
    protected int getPositionToScrollTo() {
        // Returns the index in mClients of the client whose id equals the document's client id, or
        // -1 when either is null, nothing matches or the document has no client
        // (ClientNotSetException is swallowed). Example: client ids 3, 8, 5 with document client 8
        // give 1.
        try {
            if (mClients != null && mSIDocument != null)
                for (int i = 0; i < mClients.size(); i++) {
                    if (mClients.get(i).getId() == mSIDocument.getClient().getId())
                        return i;
            }
        } catch (ClientNotSetException ignored) {}
        return -1;
    }

    @Override
    protected void onRowSelected(int position) {
        final Client client = (Client) listView.getItemAtPosition(position);
        final SIDocument doc = getDocument();
        doc.setClient(client);
        // Address and contact are reset to the new client's defaults, so ids chosen for a previous
        // client are not kept.
        doc.setClientAddressId(client.getDefaultAddressId());
        doc.setClientContactId(client.getDefaultContactId());
        // Redraws so the tick moves to the chosen client.
        mAdapter.notifyDataSetChanged();
        SimpleBus.getBus().post(new EventClientSelected(doc));
    }

    @Override
    protected ClientsSelectAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ClientsSelectAdapter();
        }
        return mAdapter;
    }

    private ClientsSelectAdapter mAdapter;
    /**
     * The document is passed into the constructor, while the flow id is still read from the
     * enclosing fragment at construction time.
     */
    public class EventClientSelected extends EventBase {

        private final int flowId;
        private final SIDocument document;

        public EventClientSelected(final SIDocument document) {
            super(EditDocumentSelectClientFragment.this);
            this.document = document;
            flowId = EditDocumentSelectClientFragment.this.getFlowId();
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }

    public int getFlowId() {
        return mFlowId;
    }

    @Override public void onClientsListUpdated(ArrayList<Client> clients) {
        // Ignored when the fragment is detached, since filtering and scrolling need the activity.
        if (getActivity() != null) {
            // Filtering with an empty string clears the search constraint.
            filter("");
            SIDocument doc = getDocument();
            Client cli = doc.client_id;
            // indexOf looks the document's client up in mClients using equals, not by id as
            // isSelected does. The list scrolls only when the index is above 0, so a match at the
            // top and no match (-1) both leave the position unchanged.
            int indexOf = mClients.indexOf(cli);
            if (indexOf > 0) {
                listView.setSelectionFromTop(indexOf, UIHandler.getListViewSelectionDistanceFromTop(getActivity()));
            }

        }
    }

    @Override
    public void onClientUploaded(Client client) {

    }

    @Override
    public void onClientCreated(Client cli) {

    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {

    }

    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {

    }

    @Override
    public void onDefaultClientFetched(Client item) {

    }

    @Override
    public void onClientFetched(Client client) {

    }

}
