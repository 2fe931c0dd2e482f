/*
 * Shows a single receipt in the shared document preview, giving DocumentPreviewFragment the
 * receipt statuses, the title, the user's RECEIPT access permissions and the "receipt" endpoint.
 * Edit opens UpdateReceiptFragment within this fragment's flow. Duplicate opens
 * CreateDuplicatedReciptFragment under a flow id newly created by FragmentHandler. Factory
 * exceptions go to Analytics and leave the user on the preview. This class registers no update
 * listener of its own.
 */
package ch.ls.si.view.document.preview;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.recipt.CreateDuplicatedReciptFragment;
import ch.ls.si.view.document.edit.document.recipt.UpdateReceiptFragment;

public final class ReciptPreviewFragment extends DocumentPreviewFragment {

    /**
     * The receipt is stored in the arguments by setupArgs; a WrongFragmentArgumentsException from
     * it is passed on to the caller.
     */
    public static ReciptPreviewFragment newInstance(Receipt recipt) throws WrongFragmentArgumentsException {
        ReciptPreviewFragment fragment = new ReciptPreviewFragment();
        setupArgs(recipt, fragment);
        return fragment;
    }

    @Override
    protected String getDocumentTitle() {
        return getString(SIDocument.Type.RECEIPT.getTitle());
    }

    @Override
    protected DocumentStatus[] getPossibleStatuses() {
        return Receipt.Status.values();
    }

    @Override
    protected void onActionDuplicateClicked() {
        try {
            // The document is passed as getDocument returns it, without a cast. The duplicate runs
            // in a new flow from FragmentHandler.createFlowId rather than in this fragment's own
            // flow.
            addFragment(CreateDuplicatedReciptFragment.newInstance(getDocument(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected AccessPermissions getPermissions() {
        User user = UserProfileManager.getInstance().getCurrent();
        return user.getPermissions().getAccessPermissionByType(PermissionType.RECEIPT);
    }

    @Override
    protected void onEditActionClicked() {
        try {
            addFragment(UpdateReceiptFragment.newInstance(getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public String getApiEndpoint() {
        return "receipt";
    }
}
