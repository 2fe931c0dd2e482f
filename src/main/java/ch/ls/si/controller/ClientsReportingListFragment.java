/*
 * Client list used for reporting. It shows a simple sticky list layout and a search view in the
 * options menu, and offers no add action. Tapping a row opens the client's endless tab host when
 * the user has edit rights on CLIENT_REPORT; otherwise it shows a toast. The adapter is created
 * lazily and given an empty filter once.
 */
package ch.ls.si.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.StickyHeaderListFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.utils.SearchHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Client;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;
import ch.ls.si.view.cost_group.panel.client.ClientEndlessTabHostFragment;

public final class ClientsReportingListFragment extends ClientsListStickyHeaderFragment
{
    private static final String TAG = ClientsReportingListFragment.class.getSimpleName();

    @Override
    public Analytics.Screen getScreen()
    {
        return Analytics.Screen.CLIENTS_REPORTING;
    }

    @Override
    protected boolean onAddActionClicked()
    {
        // Returns false: this list offers no add action.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.f_sticky_list_simple, container, false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Menu items already present are cleared first, so this fragment's menu holds only what
        // SearchHandler adds. The method is final, so subclasses cannot change it.
        menu.clear();
        SearchHandler.setupSearchView(this, menu, inflater);
    }

    // region Overrides

    private StickyHeaderListFragment.StickyHeaderAdapter mAdapter;

    @Override
    protected StickyHeaderListFragment.StickyHeaderAdapter getAdapter()
    {
        // Created on the first call and given an empty filter once.
        if (mAdapter == null)
        {
            mAdapter = new ClientsReportingStickyHeaderAdapter();
            mAdapter.filter("");
        }

        return mAdapter;
    }

    // endregion

    // region StickyHeaderAdapter overrides

    private class ClientsReportingStickyHeaderAdapter extends StickyHeaderListFragment.StickyHeaderAdapter
    {
        @Override
        protected void onRowSelected(Listable listable)
        {
            User user = UserProfileManager.getInstance().getCurrent();
            AccessPermissions perm = user.getPermissions().getAccessPermissionByType(PermissionType.CLIENT_REPORT);
            // Requires edit rights on CLIENT_REPORT, not view rights. The row object itself is
            // cast to Client and passed on without cloning.
            if (perm.edit)
            {
                addFragment(ClientEndlessTabHostFragment.newInstance((Client) listable));
            } else
            {
                showToast(R.string.you_dont_have_enough_permissions_to_edit);
            }
        }
    }

    // endregion
}
