/*
 * Shared base for screens that create a receipt. It stays in edit mode, and saving sends a create
 * request for the held document. Tapping the client opens the client editor. When the create
 * response arrives, it posts an EventReceiptCreated on the bus and leaves the screen.
 */
package ch.ls.si.view.document.edit.document.recipt;

import ch.dorroria.basecore.R;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventReceiptCreated;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentCreateClientFragment;

/**
 * A fragment to handle the creation of a new receipt.
 */
public abstract class CreateReciptFragment extends EditReciptFragment {

    @Override
    public String getActionBarTitle() { return getString(R.string.create_recipt_actionbar_title); }

    @Override
    public boolean isInEditMode() { return true; }

    @Override
    protected void startRequestSave() {
        showProgress(true);
        getDocumentService().startRequestCreateDocument(getDocument());
    }

    @Override
    protected void onClientClicked() {
        // start the fragment to create/edit a client
        try {
            addFragment(EditDocumentCreateClientFragment.newInstance(getDocument(), getFlowId()));
        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            // If building the client fragment fails, the exception is only reported and no client
            // screen opens.
            Analytics.reportException(e);
        }
    }

    /**
     * Declared final, so subclasses cannot override this sequence: it hides the progress shown by
     * startRequestSave, posts the created receipt, then pops back.
     */
    @Override
    public final void onDocumentCreatedResponse(SIDocument doc) {
        super.onDocumentCreatedResponse(doc);
        showProgress(false);
        getBus().post(new EventReceiptCreated(this, doc));
        popBackStack();
    }
}
