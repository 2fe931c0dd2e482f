/*
 * Base for confirmation screens that create a document rather than update one. The screen always
 * stays editable. Saving shows progress and sends the current document to the service's create
 * request. The create callback hides progress, posts an EventConfirmationCreated carrying the new
 * document and leaves the screen.
 */
package ch.ls.si.view.document.edit.document.confirmation;

import ch.dorroria.basecore.R;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventConfirmationCreated;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentCreateClientFragment;

public abstract class CreateConfirmationFragment extends EditConfirmationFragment {

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_confirmation_actionbar_title);
    }

    /**
     * In a create fragment, document are always in "Edit mode".
     *
     * @return true
     */
    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void startRequestSave() {
        showProgress(true);
        getDocumentService().startRequestCreateDocument(getDocument());
    }

    @Override
    public final void onDocumentCreatedResponse(SIDocument doc) {
        super.onDocumentCreatedResponse(doc);

        showProgress(false);
        getBus().post(new EventConfirmationCreated(this, doc));
        popBackStack();
    }

    @Override
    protected void onClientClicked() {
        try {
            addFragment(EditDocumentCreateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }
}
