/*
 * Tab host for the catalog list, with one tab per CatalogsWrappingType, each of which delegates to
 * the matching Merchandise.Type. newInstance stores a starting tab in the arguments. onCreate
 * reads it only on first creation, and onViewCreated selects the tab whose item equals it. A
 * reload-catalog event resets the whole fragment through its event receiver.
 */
package ch.ls.si.view.no_swipe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventShouldReloadCatalogList;
import ch.ls.si.model.Merchandise;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;

public final class CatalogsTabHostFragment extends TabHostFragment {
    private static final String TAG = CatalogsTabHostFragment.class.getSimpleName();

    /**
     * Tab to open first. It stays null after a recreation or when no type was passed, and then the
     * current tab is not changed.
     */
    private CatalogsWrappingType mSelectedStatus;

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return CatalogsTabPageFragment.class;
    }

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.CATALOGS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation. After a restore the field stays null, so
        // onViewCreated leaves the current tab alone.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();

            if (bundle != null) {
                Serializable ser = bundle.getSerializable(CatalogsWrappingType.class.getName());

                if (ser != null)
                    mSelectedStatus = (CatalogsWrappingType) ser;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedStatus != null) {
            TabEnabled[] items = getTabItems();

            // The tab index is the value's position in getTabItems. For example, SERVICES is at
            // index 1, so setCurrentTab(1) is called.
            for (int i = 0; i < items.length; i++) {
                if (items[i] == mSelectedStatus) {
                    mTabHost.setCurrentTab(i);
                    break;
                }
            }
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.catalog);
    }

    @Override
    protected TabEnabled[] getTabItems() {
        return CatalogsWrappingType.values();
    }

    @Override
    protected Object getEventReciever() {
        // Returns a new receiver object on every call.
        return new CatalogsEventReciever();
    }

    public static CatalogsTabHostFragment newInstance(CatalogsWrappingType type) {
        CatalogsTabHostFragment catalogsTabHostFragment = new CatalogsTabHostFragment();
        Bundle b = new Bundle();
        // The class name serves as the bundle key, the same one onCreate reads.
        b.putSerializable(CatalogsWrappingType.class.getName(), type);
        catalogsTabHostFragment.setArguments(b);
        return catalogsTabHostFragment;
    }

    private class CatalogsEventReciever {
        @Subscribe
        public void onEventCatalogUploaded(EventShouldReloadCatalogList event) {
            resetFragment();
        }
    }

    /**
     * Each method forwards to the Merchandise.Type from getWrapping. The reload flag therefore
     * lives on that type and is shared with anything else that uses it.
     */
    public enum CatalogsWrappingType implements Serializable, TabEnabled {
        PRODUCTS, SERVICES;

        @Override
        public int getId() {
            return getWrapping().getId();
        }

        @Override
        public int getTitle() {
            return getWrapping().getTitle();
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> arguments) {
            return getWrapping().filterAsPathParam(arguments);
        }

        @Override
        public boolean shouldReloadList() {
            return getWrapping().shouldReloadList();
        }

        @Override
        public void shouldReloadList(boolean b) {
            getWrapping().shouldReloadList(b);
        }

        /**
         * Maps PRODUCTS to Merchandise.Type.PRODUCTS and SERVICES to Merchandise.Type.SERVICES.
         * The default branch cannot be reached with the two declared constants.
         */
        public Merchandise.Type getWrapping() {
            Merchandise.Type type;

            switch (this) {
                case SERVICES:
                    type = Merchandise.Type.SERVICES;
                    break;

                case PRODUCTS:
                    type = Merchandise.Type.PRODUCTS;
                    break;

                default:
                    throw new IllegalArgumentException("this should not be possible");
            }

            return type;
        }
    }
}
