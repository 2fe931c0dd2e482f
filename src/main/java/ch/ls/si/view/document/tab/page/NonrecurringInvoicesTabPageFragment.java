/*
 * Lists nonrecurring invoices for one status tab on top of DocumentSwipePageFragment. Refresh and
 * paging go through a NonrecurringInvoiceService created on first use, and the results collect in
 * an InvoiceListWrapper shown through an adapter that is built once. Tab ids are resolved with
 * InvoicesTabHostFragment.Status, while the status dialog offers NonrecurringInvoice.Status
 * values. A receiver added in onCreate refreshes the list when an invoice is created or a document
 * is modified. After an invoice update or upload, it passes the invoice's status to
 * refreshListIfNecessary.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventInvoiceCreated;
import ch.ls.si.controller.events.EventInvoiceUploaded;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.NonrecurringInvoiceService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.document.invoice.CreateNewNonrecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.invoice.UpdateNonrecurringInvoiceFragment;
import ch.ls.si.view.document.preview.NonrecurringInvoicePreviewFragment;
import ch.ls.si.view.document.tab.host.InvoicesTabHostFragment;

import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class NonrecurringInvoicesTabPageFragment extends DocumentSwipePageFragment {
    private static final String TAG = NonrecurringInvoicesTabPageFragment.class.getSimpleName();
    /**
     * Created lazily by getAdapter and kept for this fragment's lifetime.
     */
    private DocumentSwipeTabFragmentAdapter mTabFragmentAdapter;
    /**
     * Null until getService first runs.
     */
    @Nullable
    private NonrecurringInvoiceService mInvoicesService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the base receiver registered in super.onCreate, so both sets of handlers receive
        // events.
        addEventReciever(new NonrecurringInvoicesTabPageFragmentEventReceiver());
    }

    @Override
    protected void setBackgroundMessageForSize(int size) {
        // The text is empty whenever items exist, which clears an earlier message: size 0 shows
        // no_invoices_to_show, and size 2 shows nothing.
        if (txtMessage != null) {
            String msg = "";
            if (size == 0) {
                msg = getString(R.string.no_invoices_to_show);
            }
            txtMessage.setText(msg);
        }
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // Adding is governed by a project-wide configuration flag rather than the user's invoice
        // access permission.
        return (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY");
    }

    @Override
    protected boolean hasFeatureToAdd() {
        // Both this feature flag and hasPermissionToAdd go to SIUIHandler in the base class to set
        // up the add button.
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    protected SwipeListViewListener getSwipeListener() {
        return new TabListPageFragment.TabSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                try {
                    // adapter index is one less than the list position
                    NonrecurringInvoice itm = (NonrecurringInvoice) getAdapter().getItem(position - 1);
                    addFragment(NonrecurringInvoicePreviewFragment.newInstance(itm));
                } catch (WrongFragmentArgumentsException e) {
                    // A preview that rejects its arguments is reported instead of opened.
                    Analytics.reportException(e);
                }
            }
        };
    }

    @Override
    protected DocumentSwipeTabFragmentAdapter getAdapter() {
        // The first call builds the adapter and runs one filter pass; later calls reuse it.
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter = new DocumentSwipeTabFragmentAdapter() {

                @Override
                protected DocumentStatus[] getPossibleStatuses() {
                    // The row status dialog offers NonrecurringInvoice statuses, while fromKey
                    // maps tab ids through InvoicesTabHostFragment.Status.
                    return NonrecurringInvoice.Status.values();
                }
            };
            mTabFragmentAdapter.getFilter().filter();
        }
        return mTabFragmentAdapter;
    }

    @Override
    protected TabEnabled fromKey(int statusId) {
        return InvoicesTabHostFragment.Status.fromKey(statusId);
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new InvoiceListWrapper();
    }

    @Override
    protected void startRequestMoreItems(TabEnabled tab, int next, TabHostFragment.RequestFilterArguments args) {
        super.startRequestMoreItems(tab, next, args);
        // Requests the next page for getTab(), not for the tab argument; super has already shown
        // progress.
        getService().startRequestMoreItems(getTab(), next, args.getFilter());
    }

    /**
     * Never returns null: a missing service is created with this fragment passed in and kept.
     */
    @NonNull
    private NonrecurringInvoiceService getService() {
        if (mInvoicesService == null) {
            mInvoicesService = new NonrecurringInvoiceService(this);
        }
        return mInvoicesService;
    }

    @Override
    protected void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments args) {
        super.startRefreshItems(tab, args);
        // Repeats the progress call that super already made, with the same effect.
        showProgress(true);
        // The full list for the given tab comes back through onNewDocumentListFetched, which hides
        // progress.
        getService().startRequestListItems(tab, args.getFilter());
    }

    @Override
    protected boolean onAddActionClicked() {
        try {
            // Starts from a blank invoice made by the model's factory and a fresh flow id; any of
            // the three listed exceptions is reported and nothing opens.
            NonrecurringInvoice invoice = NonrecurringInvoice.newInstance();
            UIBaseFragment fragment = CreateNewNonrecurringInvoiceFragment.newInstance(invoice, FragmentHandler.createFlowId());
            addFragment(fragment);
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException | CreateNewNonrecurringInvoiceFragment.CreateNewInvoiceFragmentException e) {
            Analytics.reportException(e);
        }
        // Returns true even when creation failed; the base button listener ignores this value.
        return true;
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        // Returns the current user's access rights for invoices.
        return permissions.getAccessPermissionByType(PermissionType.INVOICE);
    }

    @Override
    protected String getApiEndpoint() {
        // Used by the send and status dialogs opened from rows.
        return "invoice";
    }

    /**
     * A null list means nothing has been loaded since creation or clearPages, and that is the only
     * state in which more items are requested.
     */
    private static class InvoiceListWrapper extends ListEnabledFragment.ListWrapper {
        @Nullable
        public ArrayList<NonrecurringInvoice> list;

        @Nullable
        @Override
        public ArrayList<NonrecurringInvoice> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            // Cleared before super.clearPages so the next load starts from an empty state.
            list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            // Returns false once initList or addItem has created the list, even if it is empty.
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            // Creates the list on demand; null items are skipped, and any item that is not a
            // NonrecurringInvoice fails the cast.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (item != null) {
                list.add((NonrecurringInvoice) item);
            }
        }
    }

    private class NonrecurringInvoicesTabPageFragmentEventReceiver {
        @Subscribe
        public void onEventInvoiceCreated(EventInvoiceCreated event) {
            // Creating an invoice or editing any document triggers a full refresh, regardless of
            // status.
            startRefreshItems();
        }

        @Subscribe
        public void onEventDocumentModified(EditDocumentFragment.EventDocumentModified event) {
            startRefreshItems();
        }

        @Subscribe
        public void onEventInvoiceUpdated(UpdateNonrecurringInvoiceFragment.EventInvoiceUpdated event) {
            // An updated invoice reloads the tab only if refreshListIfNecessary finds a flagged
            // status. An invoice with no status throws StatusNotSetException, which is ignored.
            try {
                refreshListIfNecessary(event.getNonrecurringInvoice().getStatus());
            } catch (StatusNotSetException e) {
            }
        }

        @Subscribe
        public void onEventInvoiceUploaded(EventInvoiceUploaded event) {
            try {
                // Uploaded invoices follow the same status check, and a missing status again skips
                // the reload.
                refreshListIfNecessary(event.getDocument().getStatus());
            } catch (StatusNotSetException ignored) {
            }
        }
    }
}
