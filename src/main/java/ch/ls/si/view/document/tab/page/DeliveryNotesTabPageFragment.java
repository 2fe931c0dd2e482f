/*
 * Lists receipts for one status tab on top of DocumentSwipePageFragment, which shows the progress
 * indicator, handles the send and status row actions and processes fetched batches. Refresh and
 * paging requests go through a ReceiptService created on first use, and the fetched receipts
 * collect in a ReceiptsListWrapper. A receiver added in onCreate refreshes the list when a receipt
 * is created or any document is modified. After an upload, it passes the receipt's status to
 * refreshListIfNecessary.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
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
import ch.ls.si.controller.events.EventReceiptCreated;
import ch.ls.si.controller.events.EventReceiptUploaded;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.ReceiptService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.document.recipt.CreateNewReceiptFragment;
import ch.ls.si.view.document.preview.ReciptPreviewFragment;
import ch.ls.si.view.document.tab.host.ReceiptsTabHostFragment;

import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class DeliveryNotesTabPageFragment extends DocumentSwipePageFragment {


    /**
     * Built on the first getAdapter call and reused for the life of this fragment.
     */
    private DocumentSwipeTabFragmentAdapter mTabFragmentAdapter;
    /**
     * Stays null until getService first runs, which creates it with this fragment passed in.
     */
    @Nullable
    private ReceiptService mReceiptsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after the base receiver from super.onCreate, so the base status-reload handler and
        // the receipt handlers below both receive events.
        addEventReciever(new ReceiptsTabPageFragmentEventReceiver());
    }

    @Override
    protected void setBackgroundMessageForSize(int size) {
        if (txtMessage != null) {
            // The text is reset to empty whenever items exist, so an earlier empty-list message is
            // cleared: size 0 shows no_delivery_notes_to_show, and size 3 shows nothing.
            String msg = "";
            if (size == 0) {
                msg = getString(R.string.no_delivery_notes_to_show);
            }
            txtMessage.setText(msg);
        }
    }


    @Override
    protected boolean onAddActionClicked() {
        try {

            // Opens the create screen for a blank Receipt under a fresh flow id; if either step
            // throws, the error is only reported and no screen opens.
            addFragment(CreateNewReceiptFragment.newInstance(new Receipt(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        // Always false; the base add-button listener ignores this value.
        return false;
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // Adding depends on a project-wide configuration flag, not on the user's receipt access
        // permission.
        return (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY");
    }

    @Override
    protected boolean hasFeatureToAdd() {
        // Together with hasPermissionToAdd, this feature check decides how SIUIHandler sets up the
        // add button in the base class.
        return ch.ls.si.session.UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    protected SwipeListViewListener getSwipeListener() {
        return new TabListPageFragment.TabSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                try {
                    // adapter index is one less than the list position
                    Receipt itm = (Receipt) getAdapter().getItem(position - 1);
                    addFragment(ReciptPreviewFragment.newInstance(itm));
                } catch (WrongFragmentArgumentsException e) {
                    // A preview that rejects its arguments is reported instead of opened.
                    Analytics.reportException(e);
                }
            }
        };
    }


    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new ReceiptsListWrapper();
    }

    @Override
    protected DocumentSwipeTabFragmentAdapter getAdapter() {
        // The first call builds the adapter and runs one filter pass; later calls return the same
        // instance.
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter = new DocumentSwipeTabFragmentAdapter() {

                @Override
                protected DocumentStatus[] getPossibleStatuses() {
                    // These are the statuses offered by the status-change dialog opened from a
                    // row.
                    return ReceiptsTabHostFragment.Status.values();
                }
            };
            mTabFragmentAdapter.getFilter().filter();
        }
        return mTabFragmentAdapter;
    }

    @Override
    protected TabEnabled fromKey(int statusId) {
        return ReceiptsTabHostFragment.Status.fromKey(statusId);
    }

    private ReceiptService getService() {
        if (mReceiptsService == null) {
            mReceiptsService = new ReceiptService(this);
        }
        return mReceiptsService;
    }

    @Override
    protected void startRequestMoreItems(TabEnabled tab, int next, TabHostFragment.RequestFilterArguments args) {
        // super shows the progress indicator, and onNextDocumentListBatchFetched hides it when the
        // page arrives.
        super.startRequestMoreItems(tab, next, args);
        ReceiptService service = getService();
        // The page is requested for getTab(), the fragment's own tab, rather than for the tab
        // argument.
        service.startRequestMoreItems(getTab(), next, args.getFilter());

    }

    @Override
    protected void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments args) {
        super.startRefreshItems(tab, args);
        ReceiptService service = getService();
        // The answer arrives in onNewDocumentListFetched, which processes it as a new batch and
        // hides progress.
        service.startRequestListItems(tab, args.getFilter());
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        return permissions.getAccessPermissionByType(PermissionType.RECEIPT);
    }

    @Override
    protected String getApiEndpoint() {
        // The base adapter passes this to the send dialog and to the status change handler.
        return "receipt";
    }

    /**
     * A null list means nothing has been loaded since creation or clearPages, and that is the only
     * state in which shouldRequestMoreItems returns true.
     */
    private static class ReceiptsListWrapper extends ListEnabledFragment.ListWrapper {
        public ArrayList<Receipt> list;

        @Override
        public ArrayList<Receipt> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            // The list is dropped before super.clearPages, so the next shouldRequestMoreItems call
            // asks for data again.
            list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            // Once initList or addItem has created the list, this returns false, even for an empty
            // list.
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            // Creates the list on demand; null items are skipped, and any other item must be a
            // Receipt or the cast throws.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (item != null) {
                list.add((Receipt) item);
            }
        }
    }

    private class ReceiptsTabPageFragmentEventReceiver {
        @Subscribe
        public void onEventReceiptCreated(EventReceiptCreated event) {
            // Any created receipt or modified document triggers a full refresh, whatever its
            // status.
            startRefreshItems();
        }

        @Subscribe
        public void onEventDocumentModified(EditDocumentFragment.EventDocumentModified event) {
            startRefreshItems();
        }

        @Subscribe
        public void onEventReceiptUploaded(EventReceiptUploaded event) {
            try {
                // A receipt without a status throws StatusNotSetException, which is swallowed, so
                // no reload happens.
                refreshListIfNecessary(event.getDocument().getStatus());
            } catch (StatusNotSetException ignored) {
            }
        }
    }

}
