/*
 * Screen for creating a new invoice from a given invoice object, which newInstance rejects when
 * null by throwing CreateNewInvoiceFragmentException. If that invoice is not complete when the
 * view is created, a default document is requested and, once fetched, replaces the held invoice.
 */
package ch.ls.si.view.document.edit.document.invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class CreateNewNonrecurringInvoiceFragment extends CreateNonrecurringInvoiceFragment {



	public static CreateNewNonrecurringInvoiceFragment newInstance(NonrecurringInvoice invoice, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException, CreateNewInvoiceFragmentException {
		if (invoice == null) {
			throw new CreateNewInvoiceFragmentException("invoice is null");
		}
		CreateNewNonrecurringInvoiceFragment fragment = new CreateNewNonrecurringInvoiceFragment();
		setupArgs(invoice, flowId, fragment);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A complete invoice triggers no request, so the screen is usable at once.
		if (!getDocument().isComplete()) {
			showProgress(true);
			isRunning(true);
			getDocumentService().startRequestDefaultDocument();
		}
	}

	@Override
	public void onDefaultDocumentFetched(SIDocument document) {
        // use the fetched default document, keeping the positions of the current one
        document.setPositions(getDocument().getPositions());
		// The cast requires the service to return a NonrecurringInvoice; setInvoice makes
		// getDocument return this fetched object from now on.
		setInvoice((NonrecurringInvoice) document);
		refreshUI();
		isRunning(false);
		showProgress(false);
	}

	@Override
	protected int getWaitForResponseString() {
		return R.string.edit_document_downloading_default_values;
	}

	/**
	 * Thrown here only by newInstance, for a null invoice.
	 */
	public static class CreateNewInvoiceFragmentException extends BaseException {

		public CreateNewInvoiceFragmentException(String s) {
			super(s);
		}
	}
}
