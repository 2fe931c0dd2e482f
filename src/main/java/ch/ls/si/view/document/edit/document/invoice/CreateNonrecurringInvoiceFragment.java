/*
 * Shared base of the create screens. It is always in edit mode and saves by asking the document
 * service to create the document. On the create response it hides progress, posts
 * EventInvoiceCreated with the new document and leaves the screen.
 */
package ch.ls.si.view.document.edit.document.invoice;

import ch.dorroria.basecore.R;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventInvoiceCreated;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.client.EditDocumentCreateClientFragment;

public abstract class CreateNonrecurringInvoiceFragment extends EditNonrecurringInvoiceFragment {

	@Override
	public String getActionBarTitle() {
		return getString(R.string.create_invoice_screen_actionbar_title);
	}

	@Override
	public boolean isInEditMode() {
		return true;
	}

	@Override
	protected void startRequestSave() {
		showProgress(true);
		isRunning(true);
		getDocumentService().startRequestCreateDocument(getDocument());
	}

	@Override
	public final void onDocumentCreatedResponse(SIDocument document) {
		super.onDocumentCreatedResponse(document);

		showProgress(false);
		getBus().post(new EventInvoiceCreated(this, document));
		popBackStack();
	}

	@Override
	protected void onClientClicked() {
		try {
			addFragment(EditDocumentCreateClientFragment.newInstance(getDocument(), getFlowId()));
		} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
			// If the client fragment cannot be built, the error is only reported and the screen
			// stays as it is.
			Analytics.reportException(e);
		}
	}
}
