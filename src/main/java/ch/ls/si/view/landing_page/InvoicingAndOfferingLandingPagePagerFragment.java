/*
 * Shows the receivables landing page: it inflates its layout, puts the adapter from getAdapter()
 * on the inherited list, and offers a floating action menu whose four buttons each open a
 * create-new editor for one document type. onViewCreated reads the current user's permissions and
 * has SIUIHandler set up each button against the invoicing-and-offering feature and that button's
 * own add flag. It hides the whole menu when the project configuration turns documents off or when
 * no add flag is set. onClick maps the tapped button id to a fresh document plus a new flow id,
 * pushes that editor, then collapses the menu, and it reports construction failures to analytics
 * instead of throwing them.
 */
package ch.ls.si.view.landing_page;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Offer;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.account_overview.AccountOverviewFragment;
import ch.ls.si.view.document.edit.document.confirmation.CreateNewConfirmationFragment;
import ch.ls.si.view.document.edit.document.invoice.CreateNewNonrecurringInvoiceFragment;
import ch.ls.si.view.document.edit.document.offer.CreateNewOfferFragment;
import ch.ls.si.view.document.edit.document.recipt.CreateNewReceiptFragment;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public final class InvoicingAndOfferingLandingPagePagerFragment extends AccountOverviewFragment implements View.OnClickListener {
    /**
     * Null until onViewCreated finds it, and also null if the layout has no such view; onClick
     * checks for null before collapsing.
     */
    @Nullable
    private FloatingActionsMenu mFloatingActionsMenu;

    public static UIBaseFragment newInstance() {
        return new InvoicingAndOfferingLandingPagePagerFragment();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        showProgress(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        return inflater.inflate(R.layout.f_invoices_and_offerings, container, false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.drawer_title_receivables);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);

        // The cast unboxes the configuration value, so a null or non-Boolean value for this key
        // would throw here.
        if(!(Boolean) ProjectConfiguration.get("DOCUMENT_FUNCTIONALITY")) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        }

        final Permissions permissions = UserProfileManager.getInstance().getCurrent().getPermissions();

        // Each flag is the add right for one document type; it is passed to that button's setup,
        // and the four together decide below whether the menu stays visible.
        boolean invoicePerm = permissions.getAccessPermissionByType(PermissionType.INVOICE).add;
        boolean offerPerm = permissions.getAccessPermissionByType(PermissionType.OFFER).add;
        boolean confPerm = permissions.getAccessPermissionByType(PermissionType.CONFIRMATION).add;
        boolean recPerm = permissions.getAccessPermissionByType(PermissionType.RECEIPT).add;

        // Every button is checked against the same INVOICING_AND_OFFERING feature but with its own
        // add flag, and this fragment is passed as the click listener so taps arrive in onClick.
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonInvoice, permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING), invoicePerm, this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonOffer, permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING), offerPerm, this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonOrderConfirmation, permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING), confPerm, this);
        SIUIHandler.setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonDeliveryNotes, permissions.getFeatureByType(FeatureType.INVOICING_AND_OFFERING), recPerm, this);

        // The menu is hidden only when all four add flags are false; a user with just the offer
        // right, for example, keeps the menu.
        if(mFloatingActionsMenu != null && !invoicePerm && !offerPerm && !confPerm && !recPerm) {
            mFloatingActionsMenu.setVisibility(View.GONE);
        }

        setupMainAdapter();
    }

    @Override
    protected void setupMainAdapter() {
        // The list is skipped while it is not bound, and this page's adapter is set before the
        // parent's setup runs.
        if (mMainRecyclerView != null) {
            mMainRecyclerView.setAdapter(getAdapter());
        }

        super.setupMainAdapter();
    }

    @Override
    public void onClick(View v) {
        // A tap that UIHandler reports as a double click is dropped, so a quick second tap does
        // not push a second editor.
        if(UIHandler.isDoubleClick()) {
            return;
        }

        try {
            final int id = v.getId();

            if (id == R.id.floatingActionButtonInvoice) {

                // The invoice editor throws its own checked exception, caught here so that
                // execution still reaches the menu collapse below.
                try {
                    addFragment(CreateNewNonrecurringInvoiceFragment.newInstance(NonrecurringInvoice.newInstance(), FragmentHandler.createFlowId()));
                } catch (CreateNewNonrecurringInvoiceFragment.CreateNewInvoiceFragmentException e) {
                    Analytics.reportException(e);
                }

            } else if (id == R.id.floatingActionButtonOffer) {
                // Each editor gets a new empty document and a freshly created flow id.
                addFragment(CreateNewOfferFragment.newInstance(new Offer(), FragmentHandler.createFlowId()));

            } else if (id == R.id.floatingActionButtonOrderConfirmation) {
                addFragment(CreateNewConfirmationFragment.newInstance(new Confirmation(), FragmentHandler.createFlowId()));

            } else if (id == R.id.floatingActionButtonDeliveryNotes) {
                addFragment(CreateNewReceiptFragment.newInstance(new Receipt(), FragmentHandler.createFlowId()));
            }

            // Runs for any id, including ids that matched none of the branches above.
            if (mFloatingActionsMenu != null) {
                mFloatingActionsMenu.collapse();
            }
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }
}
