/*
 * Shows recurring invoices of one tab as a swipeable list, built on DocumentSwipePageFragment. The
 * adapter and the RecurringInvoiceService are created lazily and reused. The service is built with
 * a callback that passes refresh results and extra pages back into the base class list handling
 * and hides the progress indicator. Refresh and paging requests run the superclass step first,
 * then ask the service; if the service cannot be created, the error is only reported. Rows show a
 * single button with a send action that does nothing, a tap opens a preview, and the add action
 * opens a creation flow for a new recurring invoice. A receiver registered in onCreate reloads the
 * list after updates or creation changes.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.recurring.RecurringInvoiceCallback;
import ch.ls.si.model.service.recurring.RecurringInvoiceService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.recurring_invoice.CreateNewRecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.CreateRecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.recurring_invoice.UpdateRecurringInvoiceFragment;
import ch.ls.si.view.document.preview.RecurringInvoicePreviewFragment;
import ch.ls.si.view.document.tab.host.RecurringInvoicesTabHostFragment;

import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class RecurringInvoicesTabPageFragment extends DocumentSwipePageFragment {

    private static final String TAG = RecurringInvoicesTabPageFragment.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEventReciever(new RecurringInvoicesTabPageFragmentEventReceiver());
    }

    @Override
    protected void setBackgroundMessageForSize(final int size) {
        if (txtMessage != null) {
            String msg = "";
            // Only an empty list shows the "no invoices" text; any other size clears the message
            // to an empty string.
            if (size == 0) {
                msg = getString(R.string.no_invoices_to_show);
            }
            txtMessage.setText(msg);
        }
    }

    @Override
    protected boolean hasPermissionToAdd() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        AccessPermissions pemission = user.getPermissions().getAccessPermissionByType(PermissionType.INVOICE);
        // Adding requires the add flag of the user's INVOICE access permissions, the same
        // permission type getAccessPermissions returns.
        return pemission.add;
    }

    @Override
    protected boolean hasFeatureToAdd() {
        return UserProfileManager.getInstance().getCurrent().getPermissions()
                .getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    protected SwipeListViewListener getSwipeListener() {
        return new TabListPageFragment.TabSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                try {
                    // The adapter index is one less than the clicked position, so position 1 opens
                    // adapter item 0.
                    RecurringInvoice itm = (RecurringInvoice) getAdapter().getItem(position - 1);
                    addFragment(RecurringInvoicePreviewFragment.newInstance(itm));
                } catch (WrongFragmentArgumentsException e) {
                    Analytics.reportException(e);
                }
            }
        };
    }

    /**
     * Null until the first getAdapter call, which creates, filters and caches it.
     */
    @Nullable
    private DocumentSwipePageFragment.DocumentSwipeTabFragmentAdapter mTabFragmentAdapter;

    @Override
    protected DocumentSwipeTabFragmentAdapter getAdapter() {
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter =
                    new DocumentSwipeTabFragmentAdapter() {
                        @Override
                        protected DocumentStatus[] getPossibleStatuses() {
                            return RecurringInvoice.Status.values();
                        }

                        // Rows use one action button; the send action is overridden as a no-op
                        // just below.
                        @Override
                        protected boolean isSingleButton() {
                            return true;
                        }

                        /**
                         * Does nothing for recurring invoices.
                         */
                        @Override
                        protected void onSendClicked(Listable item) {
                        }
                    };

            // The filter runs once on creation; later calls return the cached adapter unchanged.
            mTabFragmentAdapter.getFilter().filter();
        }

        return mTabFragmentAdapter;
    }

    @Override
    protected TabEnabled fromKey(final int statusId) {
        return RecurringInvoicesTabHostFragment.Status.fromKey(statusId);
    }

    /**
     * A null list means nothing is loaded and more items may be requested; initList sets an empty
     * list, which stops further requests. addItem creates the list on demand, skips null items and
     * casts every other item to RecurringInvoice.
     */
    private static class InvoiceListWrapper extends ListEnabledFragment.ListWrapper {
        public ArrayList<RecurringInvoice> list;

        @Override
        public ArrayList<RecurringInvoice> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            if (list == null){
                list = new ArrayList<>();
            }
            if (item != null) {
                list.add((RecurringInvoice) item);
            }
        }
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new InvoiceListWrapper();
    }

    /**
     * Stays null while RecurringInvoiceService.create fails, so each later getService call tries
     * again.
     */
    @Nullable
    private RecurringInvoiceService mInvoicesService;

    @Override
    protected void startRequestMoreItems(final TabEnabled tab, int next, final TabHostFragment.RequestFilterArguments args) {
        super.startRequestMoreItems(tab, next, args);
        // If the service cannot be created, the failure is reported and no request is sent, though
        // the superclass step above has already run.
        try {
            RecurringInvoiceService service = getService();
            // The service gets the current tab from getTab(), not the tab argument, with the page
            // index next and the request filter.
            service.startRequestMoreItems(getTab(), next, args.getFilter());
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException e) {
            Analytics.reportException(e);
        }
    }

    private RecurringInvoiceService getService()
            throws RecurringInvoiceService.RecurringInvoiceServiceException {
        if (mInvoicesService == null) {
            // Every callback forwards to this fragment: cancellation only hides progress, errors
            // go to onError, and isNullContext lets the service check whether the fragment still
            // has a context before delivering results.
            mInvoicesService = RecurringInvoiceService.create(new RecurringInvoiceCallback() {

                @Override
                public boolean isNullContext() {
                    return RecurringInvoicesTabPageFragment.this.isNullContext();
                }

                @Override
                public void onCancelled() {
                    RecurringInvoicesTabPageFragment.this.showProgress(false);
                }

                @Override
                public void onError(@NonNull ResponseInfo error, String result) {
                    RecurringInvoicesTabPageFragment.this.onError(error, result);
                }

                @Override
                public void onResultRefreshListItems(ResponseList<RecurringInvoice> items) {
                    // Refresh results go to onNewDocumentListFetched and paging results to
                    // onNextDocumentListBatchFetched; both then hide the progress indicator.
                    RecurringInvoicesTabPageFragment.this.onNewDocumentListFetched(items);
                    RecurringInvoicesTabPageFragment.this.showProgress(false);
                }

                @Override
                public void onResultRequestMoreItems(ResponseList<RecurringInvoice> items) {
                    RecurringInvoicesTabPageFragment.this.onNextDocumentListBatchFetched(items);
                    RecurringInvoicesTabPageFragment.this.showProgress(false);
                }
            });
        }
        return mInvoicesService;
    }

    @Override
    protected void startRefreshItems(final TabEnabled tab, final TabHostFragment.RequestFilterArguments args) {
        super.startRefreshItems(tab, args);
        try {
            RecurringInvoiceService service = getService();
            // Unlike paging, refresh passes the tab argument on to the service.
            service.startRequestRefreshListItems(tab, args.getFilter());
        } catch (RecurringInvoiceService.RecurringInvoiceServiceException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected boolean onAddActionClicked() {
        try {
            // The flow starts from a blank RecurringInvoice and a fresh flow id; both exceptions
            // are only reported and the click is still reported as handled.
            addFragment(
                    CreateNewRecurringInvoiceFragment.newInstance(
                            RecurringInvoice.newInstance(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        return true;
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        // Recurring invoices share the INVOICE permission type with the add check above.
        return permissions.getAccessPermissionByType(PermissionType.INVOICE);
    }

    @Override
    protected String getApiEndpoint() {
        return "invoice";
    }

    private class RecurringInvoicesTabPageFragmentEventReceiver {

        @Subscribe
        public void onEventInvoiceUpdated(UpdateRecurringInvoiceFragment.EventRecurringInvoiceUpdated event) {
            try {
                // An updated invoice without a status throws, the exception is swallowed, and no
                // refresh happens.
                RecurringInvoicesTabPageFragment.this.refreshListIfNecessary(event.getRecurringInvoice()
                        .getStatus());
            } catch (StatusNotSetException e) {
                /*empty*/
            }
        }

        @Subscribe
        public void onEventCreateRecurringInvoiceChanged(CreateRecurringInvoiceFragment.EventCreateRecurringInvoiceChanged event) {
            TabEnabled tab = RecurringInvoicesTabPageFragment.this.getTab();
            // A reload happens only when the current tab is flagged. The flag is cleared before
            // refreshing, so later change events do nothing until something sets the flag again.
            // The fragment's mAdditionalServiceArguments are used as the request arguments.
            if (tab.shouldReloadList()) {
                tab.shouldReloadList(false);
                RecurringInvoicesTabPageFragment.this.startRefreshItems(
                        tab,
                        RecurringInvoicesTabPageFragment.this.mAdditionalServiceArguments
                );
            }
        }
    }
}
