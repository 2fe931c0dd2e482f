/*
 * Shows the offers of one tab as a swipeable list, built on DocumentSwipePageFragment. The adapter
 * and the OfferService are each created lazily on first use and then reused. Refresh and paging
 * requests run the superclass step first, then ask the service with the filter taken from the
 * request arguments. Tapping a row opens an offer preview, and the add action opens a creation
 * flow for a new Offer under a fresh flow id. A receiver registered in onCreate reloads the list
 * after offers are created or documents modified, and after an upload only when the uploaded
 * document's status requires it.
 */
package ch.ls.si.view.document.tab.page;

import android.os.Bundle;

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
import ch.ls.si.controller.events.EventOfferCreated;
import ch.ls.si.controller.events.EventOfferUploaded;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.OfferService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.document.offer.CreateNewOfferFragment;
import ch.ls.si.view.document.preview.OfferPreviewFragment;
import ch.ls.si.view.document.tab.host.OffersTabHostFragment;

import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class OffersTabPageFragment extends DocumentSwipePageFragment {

    @Override
    protected boolean onAddActionClicked() {
        // Both checked exceptions from building the creation fragment are only reported; the
        // method still returns true, so the click counts as handled even when no fragment was
        // added.
        try {
            addFragment(
                    CreateNewOfferFragment.newInstance(
                            new Offer(),
                            FragmentHandler.createFlowId()
                    )
            );
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
        return true;
    }

    @Override
    protected boolean hasFeatureToAdd() {

        // Adding is tied to the user's INVOICING_AND_OFFERING feature, the same feature the
        // recurring-invoice page checks.
        return UserProfileManager.getInstance().getCurrent().getPermissions()
                .getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    protected void setBackgroundMessageForSize(final int size) {
        if (txtMessage != null) {
            String msg = "";
            // Only an empty list shows the "no offers" text; any other size sets the message to an
            // empty string, so a stale message is cleared.
            if (size == 0) {
                msg = getString(R.string.no_offers_to_show);
            }
            txtMessage.setText(msg);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is an inner class so its subscriber methods can call this fragment's
        // refresh methods directly.
        addEventReciever(new OffersTabPageFragmentEventreciever());
    }

    @Override
    protected boolean hasPermissionToAdd() {
        // Unlike the recurring-invoice page, permission to add comes from a project configuration
        // value rather than the user's access permissions; the cast expects that value to be a
        // Boolean.
        return (Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY");
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.number);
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
                    Offer itm = (Offer) getAdapter().getItem(position - 1);
                    addFragment(OfferPreviewFragment.newInstance(itm));
                } catch (WrongFragmentArgumentsException e) {
                    Analytics.reportException(e);
                }
            }
        };
    }

    /**
     * Cached adapter; null until the first getAdapter call.
     */
    private DocumentSwipeTabFragmentAdapter mTabFragmentAdapter;

    @Override
    protected DocumentSwipeTabFragmentAdapter getAdapter() {
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter = new DocumentSwipeTabFragmentAdapter() {
                @Override
                protected DocumentStatus[] getPossibleStatuses() {
                    return OffersTabHostFragment.Status.values();
                }
            };
            // The filter runs once right after creation so the adapter starts filtered; later
            // calls return the same instance without filtering again.
            mTabFragmentAdapter.getFilter().filter();
        }
        return mTabFragmentAdapter;
    }

    @Override
    protected TabEnabled fromKey(final int statusId) {
        return OffersTabHostFragment.Status.fromKey(statusId);
    }

    /**
     * A null list means nothing is loaded yet and more items may be requested; initList sets an
     * empty list, which stops further requests. addItem creates the list on demand, skips null
     * items and casts every other item to Offer.
     */
    private static class OfferListWrapper extends ListEnabledFragment.ListWrapper {
        public ArrayList<Offer> list;

        @Override
        public ArrayList<Offer> getList() {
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
            if (list == null)
                list = new ArrayList<>();
            if (item != null)
                list.add((Offer) item);
        }
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new OfferListWrapper();
    }

    /**
     * Created on first use by getmService and bound to this fragment.
     */
    private OfferService mInvoicesService;

    private OfferService getmService() {
        if (mInvoicesService == null) {
            mInvoicesService = new OfferService(this);
        }
        return mInvoicesService;
    }

    @Override
    protected void startRequestMoreItems(final TabEnabled tab, int next, final TabHostFragment.RequestFilterArguments args) {
        // The service gets the current tab from getTab(), not the tab argument, together with the
        // page index next and the request filter.
        super.startRequestMoreItems(tab, next, args);
        OfferService service = getmService();
        service.startRequestMoreItems(getTab(), next, args.getFilter());
    }

    @Override
    protected void startRefreshItems(final TabEnabled tab, final TabHostFragment.RequestFilterArguments args) {
        super.startRefreshItems(tab, args);
        OfferService service = getmService();
        service.startRequestListItems(tab, args.getFilter());
    }


    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        // The OFFER access permissions of the current user decide what the base class lets the
        // user do with listed offers.
        return permissions.getAccessPermissionByType(PermissionType.OFFER);
    }

    @Override
    protected String getApiEndpoint() {
        return "offer";
    }

    private class OffersTabPageFragmentEventreciever {
        @Subscribe
        public void onEventOfferCreated(EventOfferCreated event) {
            OffersTabPageFragment.this.startRefreshItems();
        }

        @Subscribe
        public void onEventDocumentModified(EditDocumentFragment.EventDocumentModified event) {
            OffersTabPageFragment.this.startRefreshItems();
        }

        @Subscribe
        public void onEventOfferUploaded(EventOfferUploaded event) {
            try {
                // When the uploaded document has no status, the exception is swallowed and the
                // list is left unchanged.
                OffersTabPageFragment.this.refreshListIfNecessary(event.getDocument().getStatus());
            } catch (StatusNotSetException e) {
                /*empty*/
            }
        }
    }

}
