/*
 * One page of the catalog tab host, which lists the catalogs for a Merchandise.Type. Requests go
 * through a CatalogService that is created lazily with this fragment as delegate. Only the two
 * list callbacks do anything: they fill the list wrapper and hide the spinner that the request
 * methods turned on. Reloads happen on resume and on reload events, but only when the tab's
 * shouldReloadList flag is set. Adding and opening catalogs depend on the current user's CATALOG
 * permissions and on the invoicing feature.
 */
package ch.ls.si.view.no_swipe;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ch.dorroria.basecore.R;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.tabs.NoswipeTabPageFragment;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventShouldReloadCatalogList;
import ch.ls.si.model.Catalog;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.CatalogService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.catalog.edit.CreateCatalogFragment;
import ch.ls.si.view.catalog.summary.CatalogSummaryFragment;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public final class CatalogsTabPageFragment extends NoswipeTabPageFragment implements
        CatalogService.CatalogServicable,
        View.OnClickListener {
    private CatalogService mCatalogService;
    private FloatingActionsMenu mFloatingActionsMenu;
    private int mFlowId;

    /**
     * Maps a numeric tab id back to its Merchandise.Type.
     */
    @Override
    protected TabEnabled fromKey(int statusId) {
        return Merchandise.Type.fromKey(statusId);
    }

    @Override
    protected void startRequestMoreItems(TabEnabled tab, int next, TabHostFragment.RequestFilterArguments args) {
        showProgress(true);

        CatalogService service = getmService();
        service.startRequestMoreItems(getTab(), next, null);
    }

    @Override
    protected boolean hasPermissionToAdd() {
        return UserProfileManager.getInstance().getCurrent().getPermissions().getAccessPermissionByType(PermissionType.CATALOG).add;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_ptr_no_swipe_catalogs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setupFloatingButtons(@NonNull View view) {
        // Both product and service buttons use this fragment's onClick. The whole menu is hidden
        // without add permission, whatever the feature flag says.
        mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);

        boolean feat = hasFeatureToAdd();
        boolean addPerm = hasPermissionToAdd();

        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonProduct, feat, addPerm, this);
        SIUIHandler.setupFloatingActionButtonForPermission(view,R.id.floatingActionButtonService, feat, addPerm, this);

        if (!addPerm)
            mFloatingActionsMenu.setVisibility(View.GONE);
    }

    @Override
    protected final void setupFloatingActionButtonForPermission(View view, @IdRes int idRes) {
        // Buttons set up through this path call onAddActionClicked, which here only returns true.
        SIUIHandler.setupFloatingActionButtonForPermission(view, idRes, hasFeatureToAdd(), hasPermissionToAdd(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UIHandler.isDoubleClick())
                    onAddActionClicked();
            }
        });
    }

    @Override
    protected boolean hasFeatureToAdd() {
        return UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING);
    }

    @Override
    public void onClick(View v) {
        // Each branch collapses the menu, then pushes a CreateCatalogFragment for its type under
        // this page's flow id. Argument or flow-id exceptions are reported to analytics and no
        // fragment opens.
        if (!UIHandler.isDoubleClick()) {
            int id = v.getId();
            if (id == R.id.floatingActionButtonProduct) {
                mFloatingActionsMenu.collapse();
                try {
                    addFragment(CreateCatalogFragment.newInstance1(Merchandise.Type.PRODUCTS, getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (id == R.id.floatingActionButtonService) {
                mFloatingActionsMenu.collapse();
                try {
                    addFragment(CreateCatalogFragment.newInstance1(Merchandise.Type.SERVICES, getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            }
        }
    }

    @Override
    protected void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments args) {
        showProgress(true);
        getmService().startRequestListItems(tab, null);
    }

    /**
     * The service is built on first use and then reused, so all requests from this page share one
     * delegate.
     */
    private CatalogService getmService() {
        if (mCatalogService == null)
            mCatalogService = CatalogService.createForDelegate(this);

        return mCatalogService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is added once per creation; it reacts to EventShouldReloadCatalogList.
        addEventReciever(new EventCatalogsTabPageFragment());
    }

    @Override
    public void onResume() {
        super.onResume();
        reloaddataIfNecessary();
    }

    /**
     * Zero means no flow id yet. The first call creates one and later calls return the same value.
     */
    public int getFlowId() {
        if (mFlowId == 0)
            mFlowId = FragmentHandler.createFlowId();

        return mFlowId;
    }

    /**
     * The flag is cleared before the refresh starts, so a resume and a reload event that come
     * close together start only one request.
     */
    protected void reloaddataIfNecessary() {
        TabEnabled tab = getTab();

        if (tab.shouldReloadList()) {
            tab.shouldReloadList(false);
            startRefreshItems(tab, mAdditionalServiceArguments);
        }
    }

    @Override
    protected ListEnabledFragment.ListWrapper createListWrapper() {
        return new CatalogsListWrapper();
    }

    @Override
    protected AccessPermissions getAccessPermissions() {
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        return permissions.getAccessPermissionByType(PermissionType.CATALOG);
    }

    @Override
    protected boolean onAddActionClicked() {
        return true;
    }

    @Override
    public void onFullCatalogFetched(Catalog document) { /* ignore */ }

    @Override
    public void onCatalogsListFetched(ArrayList<Catalog> items) { /* ignore */ }

    @Override
    public void onDefaultCatalogFetched(@NonNull Catalog catalog) { /* ignore */ }

    @Override
    public void onCatalogCreated(Catalog catalog) { /* ignore */ }

    @Override
    public void onCatalogUpdated(Catalog catalog) { /* ignore */ }

    @Override
    public void onNextBatchFetched(ResponseList<Catalog> cus) {
        processNextBatch(cus);
        showProgress(false);
    }

    @Override
    public void onNewListFetched(ResponseList<Catalog> cus) {
        processNewBatch(cus);
        showProgress(false);
    }

    @Override
    public void onCatalogDeleted(Catalog catalog) { /* ignore */ }

    /**
     * A null list marks "no page loaded yet". shouldRequestMoreItems is true only in that state,
     * and clearPages returns the wrapper to it.
     */
    private static class CatalogsListWrapper extends ListEnabledFragment.ListWrapper {
        public ArrayList<Catalog> list;

        @Override
        public ArrayList<Catalog> getList() {
            return list;
        }

        @Override
        public void clearPages() {
            this.list = null;
            super.clearPages();
        }

        @Override
        public void initList() {
            this.list = new ArrayList<>();
        }

        @Override
        public boolean shouldRequestMoreItems() {
            return list == null;
        }

        @Override
        public void addItem(Listable item) {
            // The first added item creates the list; null items are skipped.
            if (list == null)
                list = new ArrayList<>();

            if (item != null) {
                list.add((Catalog) item);
            }
        }
    }

    private class EventCatalogsTabPageFragment {
        @Subscribe
        public void onEventShouldReloadCatalogList(EventShouldReloadCatalogList event) {
            reloaddataIfNecessary();
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without CATALOG edit permission, a toast is shown and nothing opens.
                if (UIHandler.isDoubleClick())
                    return;

                SIUser user = UserProfileManager.getInstance().getCurrent();
                Permissions perms = user.getPermissions();
                AccessPermissions p = perms.getAccessPermissionByType(PermissionType.CATALOG);

                if (p.edit) {
                    // The adapter index is one less than the clicked row. For example, a click on
                    // position 3 opens the item at index 2.
                    Catalog itm = (Catalog) getAdapter().getItem(position - 1);
                    addFragment(CatalogSummaryFragment.newInstance(itm));
                } else {
                    showToast(R.string.you_dont_have_enough_permissions_to_edit);
                }
            }
        };
    }
}
