/*
 * Client list used for invoicing. A floating add button is shown according to the user's invoicing
 * feature and invoice add permission, and tapping it opens a create-client screen for a new empty
 * Client. Tapping a row opens that client's summary if the user may view client invoicing. The
 * receiver registered in onCreate restarts the list refresh on each EventClientUploaded event. The
 * adapter is built lazily and given an empty filter once.
 */
package ch.ls.si.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.StickyHeaderListFragment;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventClientUploaded;
import ch.ls.si.model.Client;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.CreateClientFragment;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;
import ch.ls.si.view.client.summary.ClientSummaryFragment;

import com.squareup.otto.Subscribe;

public final class ClientsInvoicingStickyListFragment extends ClientsListStickyHeaderFragment implements View.OnClickListener
{
    private static final String TAG = ClientsInvoicingStickyListFragment.class.getSimpleName();

    @Override
    public Analytics.Screen getScreen()
    {
        return Analytics.Screen.CLIENTS_INVOICING;
    }

    /**
     * Returns true even when building the fragment throws WrongFragmentArgumentsException; that
     * exception is only reported to analytics. Each call starts a new flow id.
     */
    @Override
    protected boolean onAddActionClicked()
    {
        try
        {
            Client client = new Client();
            addFragment(CreateClientFragment.newInstance(client, FragmentHandler.createFlowId()));
        } catch (WrongFragmentArgumentsException e)
        {
            Analytics.reportException(e);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver's @Subscribe method calls startRefreshList for every EventClientUploaded it
        // gets.
        addEventReciever(new ClientsInvoicingListStickyHeaderFragmentEventReciever());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Needs a current user; user.getPermissions() throws if there is none.
        User user = UserProfileManager.getInstance().getCurrent();
        Permissions permissions = user.getPermissions();
        AccessPermissions invoicePermissions = permissions.getAccessPermissionByType(PermissionType.INVOICE);

        // Passes the INVOICING_AND_OFFERING feature flag and the INVOICE add right, with this
        // fragment as the click listener, so taps reach onClick.
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.addFloatingActionButton, permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING), invoicePermissions.add, this);
    }

    // region Inner classes

    private class ClientsInvoicingListStickyHeaderFragmentEventReciever
    {
        @Subscribe
        public void onEventClientUploaded(EventClientUploaded event)
        {
            startRefreshList();
        }

    }

    // endregion

    // region Overrides

    private StickyHeaderListFragment.StickyHeaderAdapter mAdapter;

    @Override
    protected StickyHeaderListFragment.StickyHeaderAdapter getAdapter()
    {
        // Built once per fragment instance and reused on later calls.
        if (mAdapter == null)
        {
            mAdapter = new StickyHeaderListFragment.StickyHeaderAdapter()
            {
                @Override
                protected void onRowSelected(Listable listable)
                {
                    User user = UserProfileManager.getInstance().getCurrent();
                    AccessPermissions perm = user.getPermissions().getAccessPermissionByType(PermissionType.CLIENT_INVOICING);
                    // Only the view flag of CLIENT_INVOICING is checked here, not the INVOICE
                    // permission used for the add button.
                    if (perm.view)
                    {
                        // Passes the result of clone() instead of the row object held by the list.
                        Client clientClone = ((Client) listable).clone();
                        addFragment(ClientSummaryFragment.newInstance(clientClone));
                    } else
                    {
                        showToast(R.string.you_dont_have_enough_permissions_to_edit);
                    }
                }


            };
            // The empty filter is applied once, when the adapter is created.
            mAdapter.filter("");
        }

        return mAdapter;
    }

    // endregion

    // region View.OnClickListener

    @Override
    public void onClick(View v)
    {
        // Taps that UIHandler flags as a double click are dropped, so only one onAddActionClicked
        // runs for such a pair.
        if (UIHandler.isDoubleClick())
        {
            return;
        }

        int id = v.getId();
        // Only the add button's id is handled; taps on any other view do nothing.
        if (id == R.id.addFloatingActionButton)
        {
            onAddActionClicked();
        }
    }

    // endregion
}
