/*
 * Specializes the document preview for confirmations. It supplies the "confirmation" endpoint, the
 * confirmation statuses, the confirmation access permissions and the title, and it opens update or
 * duplicate screens from the base class's action buttons. It also posts EventBeforeBackPressed on
 * the bus before the base back handling runs.
 */
package ch.ls.si.view.document.preview;

import ch.ls.core.events.EventBase;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.confirmation.CreateDuplicatedConfirmationFragment;
import ch.ls.si.view.document.edit.document.confirmation.UpdateConfirmationFragment;

public final class ConfirmationPreviewFragment extends DocumentPreviewFragment {

    /**
     * setupArgs rejects a null confirmation with WrongFragmentArgumentsException.
     */
    public static ConfirmationPreviewFragment newInstance(Confirmation confirmation) throws WrongFragmentArgumentsException {
        ConfirmationPreviewFragment ret = new ConfirmationPreviewFragment();
        DocumentPreviewFragment.setupArgs(confirmation, ret);
        return ret;
    }

    @Override protected void onEditActionClicked() {
        try {
            // Passes this preview's flow id, so the base listener reloads when an
            // EventDocumentModified with that id arrives.
            addFragment(UpdateConfirmationFragment.newInstance((Confirmation) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Posted before calling super so that subscribers hear of the press before the base class
        // handles it.
        getBus().post(new EventBeforeBackPressed());
        return super.onBackPressed();
    }

    @Override
    public String getApiEndpoint() {
        return "confirmation";
    }

    @Override
    protected DocumentStatus[] getPossibleStatuses() {
        return Confirmation.Status.values();
    }

    @Override
    protected void onActionDuplicateClicked() {

        try {
            // The duplicate gets a newly created flow id instead of this preview's own id.
            addFragment(CreateDuplicatedConfirmationFragment.newInstance((Confirmation) getDocument(), FragmentHandler.createFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected AccessPermissions getPermissions() {
        User user = UserProfileManager.getInstance().getCurrent();
        return user.getPermissions().getAccessPermissionByType(PermissionType.CONFIRMATION);
    }

    @Override
    protected String getDocumentTitle() {
        return getString(SIDocument.Type.CONFIRMATION.getTitle());
    }

    /**
     * Declared as an inner class so that each event carries this fragment as its source.
     */
    public class EventBeforeBackPressed extends EventBase {
        public EventBeforeBackPressed() {
            super(ConfirmationPreviewFragment.this);
        }
    }
}
