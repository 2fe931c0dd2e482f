/*
 * Shared base for creating new and duplicated offers. It always reports edit mode and saves by
 * sending a create request. On the create response it posts EventOfferCreated on the bus, hides
 * progress and pops itself off the back stack. Tapping the client opens the client creation screen
 * for the same flow.
 */
package ch.ls.si.view.document.edit.document.offer;

import ch.dorroria.basecore.R;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventOfferCreated;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentCreateClientFragment;

public abstract class CreateOfferFragment extends EditOfferFragment {
    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_offer_screen_actionbar_title);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    protected void startRequestSave() {
        // Progress is shown after the request has been started; onDocumentCreatedResponse hides it
        // again.
        getDocumentService().startRequestCreateDocument(getDocument());
        showProgress(true);
    }

    @Override
    public final void onDocumentCreatedResponse(SIDocument document) {
        super.onDocumentCreatedResponse(document);
        getBus().post(new EventOfferCreated(this, document));
        showProgress(false);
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
