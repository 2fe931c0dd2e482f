/*
 * Common base for document tab pages: it shows the progress indicator when a refresh or paging
 * request starts and hides it when a DocumentService batch callback arrives. It reloads the list
 * when the tab's reload flag is set at onStart or when an EventShouldReloadListForStatus arrives,
 * and it wires the add button to the subclass's checks. Subclass request methods call super and
 * then start their own service request. Subclasses also supply the statuses for status changes and
 * the API endpoint used by the send and status dialogs.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import ch.ls.core.model.Layout;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.SwipeTabPageFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.controller.events.EventShouldReloadListForStatus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.SendDialogHandler;
import ch.ls.si.utilities.StatusChangeHandler;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.view.helpers.StatusChangeAble;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.squareup.otto.Subscribe;

public abstract class DocumentSwipePageFragment extends SwipeTabPageFragment implements DocumentService.DocumentServicable, StatusChangeAble {
    private static final String TAG = DocumentSwipePageFragment.class.getSimpleName();


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments args) {
        // This only shows progress; overriding subclasses call super and then start their service
        // request.
        showProgress(true);
    }

    @Override
    protected final void setupFloatingActionButtonForPermission(View v, @IdRes int idRes) {
        // SIUIHandler decides how the button appears, using the subclass's feature and permission
        // checks; a click goes to onAddActionClicked, whose return value is ignored.
        SIUIHandler.setupFloatingActionButtonForPermission(v, idRes, hasFeatureToAdd(),
                hasPermissionToAdd(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that UIHandler flags as double clicks are dropped.
                if (!UIHandler.isDoubleClick()) {
                    onAddActionClicked();
                }
            }
        });
    }

    @Override
    protected void startRequestMoreItems(TabEnabled tab, int next, TabHostFragment.RequestFilterArguments args) {
        showProgress(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This receiver handles status reload events for every subclass.
        addEventReciever(new DocumentTabPageFragmentEventReciever());
    }

    /**
     * Resets the page when the given status is this very tab and its reload flag is set. It also
     * resets when the tab is a WrapperStatus whose corresponding status is flagged, whatever
     * status was passed. If both hold, resetFragment runs twice.
     */
    protected void refreshListIfNecessary(DocumentStatus status) {
        TabEnabled tab = getTab();
        if (tab != null) {
            // == compares identity, so the status must be the same constant as the tab.
            if (tab == status && tab.shouldReloadList()) {
                resetFragment();
            }
            if (tab instanceof WrapperStatus) {
                WrapperStatus ws = (WrapperStatus) tab;
                if (ws.getCorrespondingStatus().shouldReloadList()) {
                    resetFragment();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStartED");
        // clear the reload flag, then refresh the list
        TabEnabled tab = getTab();
        if (tab.shouldReloadList()) {
            // Clearing the flag first keeps a later onStart from fetching the same list again.
            tab.shouldReloadList(false);
            startRefreshItems(tab, mAdditionalServiceArguments);
        }
    }

    @Override
    public void onListItemUpdated(DocumentStatus documentData) {
        // Swiped-open rows are closed before the reload.
        SwipeListView rv = ptrListView.getRefreshableView();
        rv.closeOpenedItems();
        // Any updated item refreshes the whole current tab; the argument is not inspected.
        startRefreshItems(getTab(), mAdditionalServiceArguments);
    }

    @Override
    public void onNewDocumentListFetched(ResponseList<? extends SIDocument> response) {
        // Asks the filter to refresh the empty-list message once the new items are processed.
        getAdapter().getFilter().shouldRefreshMessage(true);
        processNewBatch(response);
        showProgress(false);
    }

    @Override
    public void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> response) {
        getAdapter().getFilter().shouldRefreshMessage(true);
        processNextBatch(response);
        showProgress(false);
    }

    /**
     * The remaining DocumentServicable callbacks are required by the interface and do nothing on
     * list pages.
     */
    @Override
    public void onDocumentUpdatedToComplete(SIDocument _document) {

    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {

    }

    @Override
    public void onDocumentCreatedResponse(SIDocument document) {

    }


    @Override
    public void onDocumentLayoutUpdated(Layout layout_id) {
    }

    /**
     * Holds the row actions shared by all document pages; each item is cast to SIDocument, so rows
     * must hold documents.
     */
    protected abstract class DocumentSwipeTabFragmentAdapter extends SwipetabFragmentAdapter {


        @Override
        protected void onSendClicked(Listable item) {

            SendDialogHandler.with(DocumentSwipePageFragment.this).forDocument((SIDocument) item).show(DocumentSwipePageFragment.this.getApiEndpoint());
        }

        /**
         * The status dialog is built from getPossibleStatuses() and the page's endpoint.
         */
        @Override
        protected void onStatusClicked(Listable item) {
            (new  StatusChangeHandler(DocumentSwipePageFragment.this, (SIDocument) item, getPossibleStatuses())).build(DocumentSwipePageFragment.this.getApiEndpoint());
        }


        protected abstract DocumentStatus[] getPossibleStatuses();
    }

    private class DocumentTabPageFragmentEventReciever {
        @Subscribe
        public void onEventShouldReloadListForStatus(EventShouldReloadListForStatus event) {
            // Logs ? when no tab is set.
            Log.v(TAG, "onEventShouldReloadListForStatus " + (getTab() != null ? getTab() : "?"));
            refreshListIfNecessary(event.status);
        }
    }

    /**
     * The endpoint name comes from the subclass, such as receipt or invoice, and is passed to the
     * send and status dialogs.
     */
    protected abstract String getApiEndpoint();
}
