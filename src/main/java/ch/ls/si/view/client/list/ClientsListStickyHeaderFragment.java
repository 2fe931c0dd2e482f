/*
 * Shows clients in a sticky-header list and loads them page by page through a ClientService that
 * is created on first use. The loaded pages live in a static wrapper that every instance shares.
 * onCreate restores or creates that wrapper, and onViewCreated starts a full load while the
 * wrapper holds no list yet. The service's batch callbacks store each batch and then, on the UI
 * thread, end the pull-to-refresh and hide progress. Bus events for an uploaded or deleted client,
 * or an explicit refresh request, start the full load again, and search text is passed to the
 * subclass's adapter.
 */
package ch.ls.si.view.client.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.StickyHeaderListFragment;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.utils.SearchHandler;
import ch.ls.si.controller.events.EventClientUploaded;
import ch.ls.si.model.Client;
import ch.ls.si.model.service.client.ClientService;
import ch.ls.si.view.client.summary.ClientSummaryFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class ClientsListStickyHeaderFragment extends StickyHeaderListFragment
        implements ClientService.ClientServicable, Filterable {

    protected abstract StickyHeaderListFragment.StickyHeaderAdapter getAdapter();
    protected abstract boolean onAddActionClicked();

    private static final String TAG = ClientsListStickyHeaderFragment.class.getSimpleName();
    /**
     * Static, so the loaded clients outlive a single fragment instance and are shared by all
     * subclasses until reset or a restored state replaces them.
     */
    private static ClientsListWrapper mWrapper;

    private ClientService mClientService;

    @Override
    protected ClientsListWrapper getWrapper() {
        return mWrapper;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the wrapper's simple class name, which is the same key onCreate reads back.
        outState.putSerializable(ClientsListWrapper.class.getSimpleName(), mWrapper);
        super.onSaveInstanceState(outState);
    }
    /**
     * The new wrapper's list is null, so the next onViewCreated sees shouldRequestMoreItems as
     * true and starts a full refresh.
     */
    public static void reset(){
        mWrapper = new ClientsListWrapper();
    }
    @Override
    public void onMenuCollapsed(MenuItem item) {
        supressProgressBarVisibility();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the items added by the
        // search setup remain.
        menu.clear();
        SearchHandler.setupSearchView(this, menu, inflater);
    }
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        showProgress(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a fresh start with an existing static wrapper, the loaded data is reused and no
        // progress is shown; only the very first creation shows progress and builds an empty
        // wrapper.
        if (savedInstanceState == null) {
            if (mWrapper == null){
                showProgress(true);
                mWrapper = new ClientsListWrapper();
            }
        }
        else{
            // Restoring overwrites the static wrapper, so every instance sees the saved list from
            // then on.
            mWrapper = (ClientsListWrapper) savedInstanceState.getSerializable(ClientsListWrapper.class.getSimpleName());
        }
        super.onCreate(savedInstanceState);
        // Without this receiver, uploads, deletions and refresh events would not reload the list.
        addEventReciever(new ClientsListStickyHeaderFragmentEventReciever());

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // True only while the wrapper's list is null, meaning new, reset or cleared; a list that
        // was loaded, even an empty one, does not trigger this automatic load.
        if (getWrapper().shouldRequestMoreItems()) {
            setBackgroundMessage(R.string.pending);
            startRefreshList();
        }

    }
    @Override
    public void onClientsListUpdated(ArrayList<Client> clients) {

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
    public void onClientCreated(Client cli) {

    }
    @Override
    public void onClientDeleted(Client client) {

    }

    @Override
    protected final void initUI(View view) {
        super.initUI(view);

    }

    @Override
    public void onNextClientBatchFetched(ResponseList<Client> cus) {
        Log.d(TAG, "next list fetched of size " + cus.getItems().size());

        /**Get data to adapter and also store*/
        processNextBatch(cus);

        /**Shutdown view and controls*/
        Activity act = getActivity();
        // The fragment may be detached by the time the service answers; the batch is still
        // processed, but the UI shutdown is skipped.
        if(act != null)
            act.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    stickyList.getWrappedList().onRefreshComplete();
                    showProgress(false);
                    Log.d(TAG, "next list fetched of size [SHUTDOWN]");
                }
            });
    }
    @Override
    public void onNewClientListFetched(ResponseList<Client> cus) {
        Log.d(TAG, "new list fetched of size " + cus.getItems().size());

        /**Get data to adapter and also store*/
        processNewBatch(cus);

        // Runs the adapter's filter again over the freshly loaded data.
        StickyHeaderAdapter adapter = getAdapter();
        adapter.getFilter().filter();

        /**Shutdown view and controls*/
        Activity act = getActivity();
        if(act != null)
            act.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    stickyList.getWrappedList().onRefreshComplete();
                    showProgress(false);
                }
            });
    }
    @Override
    protected void startRequestMoreItems(int nextPageNumber) {
        Log.d(TAG, "startRequestMoreItems nextPageNumber=" + nextPageNumber);
        showProgress(true);
        // The nextPageNumber argument is only logged; the request uses the page number kept in the
        // wrapper.
        getClientsService().startRequestMoreItems(getWrapper().getNextPageNumber());
    }
    @Override
    protected void startRefreshList() {
        Log.d(TAG, "startRefreshList");
        showProgress(true);
        getClientsService().startRequestListItems();
    }

    /**
     * Created once per instance with this fragment as delegate, so every service result arrives
     * through the ClientServicable callbacks above.
     */
    private ClientService getClientsService() {
        if(mClientService == null){
            mClientService = ClientService.createForDelegate(this, getActivity());
        }
        return mClientService;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.clients_list_fragment_actionbar_title);
    }
    @Override
    public boolean filter(String constraint) {
        Log.d(TAG, "filtering by constraint: " + constraint);

        getAdapter().filter(constraint);
        // Always reports the constraint as handled.
        return true;
    }

    /**
     * Posting this event on the bus makes every registered list fragment start a full refresh.
     */
    public static class EventCustomerListShouldBeRefreshed extends EventBase {
        public EventCustomerListShouldBeRefreshed(Object sender) {
            super(sender);
        }
    }
    /**
     * Each subscribed event, whatever its content, leads to the same full list reload.
     */
    private class ClientsListStickyHeaderFragmentEventReciever {
        @Subscribe
        public void onEventClientUploaded(EventClientUploaded event){
            startRefreshList();
        }
        @Subscribe
        public void onEventClientDeleted(ClientSummaryFragment.EventClientDeleted  event){
            startRefreshList();
        }
        @Subscribe
        public void onEventClientListShouldBeRefreshed(EventCustomerListShouldBeRefreshed event){
            startRefreshList();
        }
    }
    /**
     * A null list means nothing has been loaded yet, and an empty list means a load returned no
     * clients; shouldRequestMoreItems depends on this difference.
     */
    private static class ClientsListWrapper extends ListEnabledFragment.ListWrapper {
        public ArrayList<Client> list;
        @Override
        public ArrayList<Client> getList() {
            return list;
        }
        @Override
        public void clearPages() {
            // Setting the list to null makes shouldRequestMoreItems true again.
            list = null;
            super.clearPages();
        }
        @Override
        public boolean shouldRequestMoreItems() {
            return list == null;
        }
        @Override
        public void addItem(Listable item) {
            // Null items are skipped, and the list is created when the first item arrives, which
            // also turns shouldRequestMoreItems false.
            if (item != null) {
                if (list == null) list = new ArrayList<>();
                list.add((Client)item);
            }
        }
        @Override
        public void initList() {
            list = new ArrayList<>();
        }
    }
}
