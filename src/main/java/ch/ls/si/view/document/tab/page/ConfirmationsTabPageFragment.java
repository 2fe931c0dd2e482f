/*
 * Shows one status tab of the confirmations list as a swipe list. Pages load through a lazily
 * created ConfirmationService, and the results collect in ConfirmationsListWrapper. Refreshing and
 * paging go through startRefreshItems and startRequestMoreItems, which first call the superclass
 * and then ask the service, passing the filter from the request arguments. Tapping an item opens
 * its preview, and the add action opens the create screen for a new Confirmation. An Otto receiver
 * registered in onCreate refreshes the list when a confirmation is created, modified or uploaded,
 * or when a reload is requested for the visible tab.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;
import android.util.Log;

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
import ch.ls.si.controller.events.EventConfirmationCreated;
import ch.ls.si.controller.events.EventConfirmationUploaded;
import ch.ls.si.controller.events.EventShouldReloadListForStatus;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.ConfirmationService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.document.confirmation.CreateNewConfirmationFragment;
import ch.ls.si.view.document.preview.ConfirmationPreviewFragment;
import ch.ls.si.view.document.tab.host.ConfirmationsTabHostFragment;

import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Contains all functionality concerning the confirmations screen tab list page view
 *
 */
public final class ConfirmationsTabPageFragment extends DocumentSwipePageFragment {
    private static final String TAG = ConfirmationsTabPageFragment.class.getSimpleName();
    /**
     * Created on first use by getmService() and reused for all later requests of this fragment.
     */
    private ConfirmationService mConfirmationService;
    private DocumentSwipeTabFragmentAdapter mTabFragmentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver is registered per fragment creation, and its @Subscribe methods below drive
        // the list refreshes.
        addEventReciever(new ConfirmationsTabPageFragmentEventReciever());
    }

    @Override
    protected void setBackgroundMessageForSize(int size) {
        // Skipped when the message view is not bound. Any non-zero size sets an empty text, which
        // clears an earlier "no confirmations" message.
        if (txtMessage != null) {
            String msg = "";
            if (size == 0) {
                msg = getString(R.string.no_confirmations_to_show);
            }
            txtMessage.setText(msg);
        }
    }

    @Override
    protected boolean hasFeatureToAdd() {
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // The configuration value is cast to Boolean and unboxed, so it has to be a Boolean.
        return (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY");
    }

    @Override
    protected boolean onAddActionClicked() {
        try {
            // A new empty Confirmation and a fresh flow id start the create flow. If the fragment
            // cannot be built, the exception is only reported to Analytics and nothing opens.
            addFragment(CreateNewConfirmationFragment.newInstance(new Confirmation(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        return false;
    }

    @Override
    protected SwipeListViewListener getSwipeListener() {
        return new TabListPageFragment.TabSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                try {
                    // List positions run one ahead of adapter indexes, so tapping position 3
                    // previews adapter item 2.
                    Confirmation itm = (Confirmation) getAdapter().getItem(position - 1);
                    addFragment(ConfirmationPreviewFragment.newInstance(itm));
                } catch (WrongFragmentArgumentsException e) {
                    Analytics.reportException(e);
                }
            }
        };
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new ConfirmationsListWrapper();
    }

    @Override
    protected TabEnabled fromKey(int key) {
        return ConfirmationsTabHostFragment.Status.fromKey(key);
    }

    @Override
    protected void startRequestMoreItems(TabEnabled tab, int totalItemsCount, TabHostFragment.RequestFilterArguments args) {
        super.startRequestMoreItems(tab, totalItemsCount, args);
        ConfirmationService service = getmService();
        // The service call uses getTab(); the tab argument is only passed on to the superclass.
        service.startRequestMoreItems(getTab(), totalItemsCount, args.getFilter());
    }

    private ConfirmationService getmService() {
        if (mConfirmationService == null) {
            mConfirmationService = new ConfirmationService(this);
        }
        return mConfirmationService;
    }

    @Override
    protected void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments args) {
        super.startRefreshItems(tab, args);
        // Progress is shown before the request starts; the service receives the tab argument and
        // the filter from args.
        showProgress(true);
        ConfirmationService service = getmService();
        service.startRequestListItems(tab, args.getFilter());
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        return permissions.getAccessPermissionByType(PermissionType.CONFIRMATION);
    }

    @Override
    protected DocumentSwipeTabFragmentAdapter getAdapter() {
        // Built once, with ConfirmationsTabHostFragment.Status as its possible statuses;
        // getFilter().filter() is called a single time, right after creation.
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter = new DocumentSwipeTabFragmentAdapter() {
                @Override
                protected DocumentStatus[] getPossibleStatuses() {
                    return ConfirmationsTabHostFragment.Status.values();
                }
            };
            mTabFragmentAdapter.getFilter().filter();
        }
        return mTabFragmentAdapter;
    }

    @Override
    protected String getApiEndpoint() {
        return "confirmation";
    }

    private static class ConfirmationsListWrapper extends ListEnabledFragment.ListWrapper {
        /**
         * Null means no item has been stored since the last clearPages(); initList() and addItem()
         * create it.
         */
        public ArrayList<Confirmation> list;

        @Override
        public ArrayList<Confirmation> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            // Dropping the list makes shouldRequestMoreItems() return true again.
            list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            // True only while no list exists: before initList() or the first addItem(), and after
            // clearPages().
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            if (list == null) {
                list = new ArrayList<>();
            }

            // Null items are skipped; any other Listable is cast to Confirmation, so an item of
            // another type throws ClassCastException.
            if (item != null) {
                list.add((Confirmation) item);
            }
        }
    }

    /**
     * Otto Eventbus receiver class of the confirmation tab list view
     */
    private class ConfirmationsTabPageFragmentEventReciever {
        @Subscribe
        public void onEventConfirmationCreated(EventConfirmationCreated event) {
            // Creation and modification events always reload the whole list for the current tab.
            startRefreshItems();
        }

        @Subscribe
        public void onEventDocumentModified(EditDocumentFragment.EventDocumentModified event) {
            startRefreshItems();
        }

        @Subscribe
        public void onEventConfirmationUploaded(EventConfirmationUploaded event) {
            try {
                // Passes the uploaded document's status to refreshListIfNecessary. When the
                // document has no status, StatusNotSetException is swallowed and nothing is
                // refreshed.
                refreshListIfNecessary(event.getDocument().getStatus());
            } catch (StatusNotSetException e) {
            }
        }

        @Subscribe
        public void onEventShouldReloadListForStatus(EventShouldReloadListForStatus event) {
            TabEnabled currentTab = getTab();
            Log.d(TAG, "onBeforeBackPressed " + (currentTab != null ? getTab() : "?"));
            // Reloads only when the event names the very tab shown here and that tab's
            // shouldReloadList() is true; the stored mAdditionalServiceArguments are reused as the
            // request arguments.
            if (currentTab != null && currentTab == event.status) {
                if (currentTab.shouldReloadList()) {
                    startRefreshItems(currentTab, mAdditionalServiceArguments);
                }
            }
        }
    }
}
