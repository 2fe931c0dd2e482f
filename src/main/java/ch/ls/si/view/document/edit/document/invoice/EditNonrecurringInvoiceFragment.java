/*
 * Base for invoice editing screens. It holds the NonrecurringInvoice, taken from the arguments on
 * first creation and from the saved state after recreation, both under KEY_DOCUMENT, and creates a
 * NonrecurringInvoiceService on demand with itself as delegate. setupUI shows the workflow and
 * payment rows and makes this fragment their click listener. onClick opens the matching
 * sub-screen, or only shows a toast from getWaitForResponseString while a request is running. The
 * document callbacks left empty here are for subclasses to override, and an event receiver swaps
 * in the invoice changed in a workflow of the same flow.
 */
package ch.ls.si.view.document.edit.document.invoice;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.model.service.NonrecurringInvoiceService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;
import ch.ls.si.view.document.edit.overview.PaymentOverviewFragment;
import ch.ls.si.view.document.edit.texts.EditDocumentDocumentTextsListFragment;
import ch.ls.si.view.document.edit.workflow.WorkflowProcessListFragment;

import com.squareup.otto.Subscribe;

public abstract class EditNonrecurringInvoiceFragment extends EditDocumentFragment implements DocumentService.DocumentServicable {

	private NonrecurringInvoice mNonrecurringInvoice;
	private NonrecurringInvoiceService mNonrecurringInvoiceService;

	@Override
	public void onClick(View v) {
		// While a request runs, no click is acted on, including the ones that would be passed to
		// super.
		if (isRunning()) {
			showToast(getWaitForResponseString());
		} else {
			int id = v.getId();
			if (id == R.id.llWorkflowWrapper) {
				// The workflow list opens only when the current user's permissions include
				// INVOICE_WORKFLOW; otherwise a no-feature dialog is shown instead.
				if (UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICE_WORKFLOW)) {
					try {
						addFragment(WorkflowProcessListFragment.newInstance(getDocument(), getFlowId()));
					} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
						Analytics.reportException(e);
					}
				} else {
					DialogHandler.showNoFeatureDialog(
							SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()),
							getActivity());
				}
			} else if (id == R.id.llPaymentWrapper) {
				try {
					addFragment(PaymentOverviewFragment.newInstance(
							getDocument(),
							getDocument().getType(),
							getFlowId()));
				} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
					Analytics.reportException(e);
				}
			} else {
				super.onClick(v);
			}
		}
	}

	@Override
	protected void onTextWrapperClicked() {
		try {
			addFragment(EditDocumentDocumentTextsListFragment.newInstance(getDocument(), getFlowId()));
		} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
			Analytics.reportException(e);
		}
	}

	@Override
	protected void onClientClicked() {
        // not possible to edit client data here
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null savedInstanceState means first creation, so the invoice comes from the fragment
		// arguments rather than the saved state.
		if (savedInstanceState == null) {
			mNonrecurringInvoice = (NonrecurringInvoice) getArguments().getSerializable("KEY_DOCUMENT");
		} else {
			mNonrecurringInvoice = (NonrecurringInvoice) savedInstanceState.getSerializable("KEY_DOCUMENT");
		}

		// The receiver's @Subscribe method is what lets workflow changes reach this fragment
		// through the event bus.
		addEventReciever(new EditNonrecurringInvoiceFragmentEventReceiver());
	}

    /**
     * Created on first call and reused afterwards; its callbacks come back to this fragment.
     */
    public NonrecurringInvoiceService getDocumentService() {
		if (mNonrecurringInvoiceService == null) {
            mNonrecurringInvoiceService = NonrecurringInvoiceService.createForDelegate(this);
		}
		return mNonrecurringInvoiceService;
	}

	@Override
	protected void setDocument(SIDocument document) {
		mNonrecurringInvoice = (NonrecurringInvoice) document;
	}

	/**
	 * setup workflow and payment views
	 */
	@Override
	protected void setupUI(View view) {
		View wrapper = view.findViewById(R.id.llWorkflowWrapper);
		wrapper.setVisibility(View.VISIBLE);
		wrapper.setOnClickListener(this);

		View spacerWorkflowProcess = view.findViewById(R.id.spacerWorkflowProcess);
		if (spacerWorkflowProcess != null) {
			spacerWorkflowProcess.setVisibility(View.VISIBLE);
		}

		// Without the workflow feature the row stays visible and clickable but its title is
		// greyed, and a click then leads to the no-feature dialog in onClick.
		if (!UserProfileManager.getInstance().getCurrent().getPermissions().getFeatureByType(FeatureType.INVOICE_WORKFLOW)) {
			TextView txtWorkflowTitle = (TextView) view.findViewById(R.id.txtWorkflowTitle);
			if (txtWorkflowTitle != null) {
				txtWorkflowTitle.setTextColor(getResources().getColor(R.color.grey_500));
			}
		}

		wrapper = view.findViewById(R.id.llPaymentWrapper);
		wrapper.setOnClickListener(this);
		wrapper.setVisibility(View.VISIBLE);

		wrapper = view.findViewById(R.id.spacerPayment);
		wrapper.setVisibility(View.VISIBLE);
		super.setupUI(view);
	}

	/**
	 * Does nothing here; the create and update subclasses supply the actual save request.
	 */
	@Override
	protected void startRequestSave() {

	}

	@NonNull
	@Override
	public NonrecurringInvoice getDocument() {
		return mNonrecurringInvoice;
	}

    public void setInvoice(NonrecurringInvoice invoice) {
		mNonrecurringInvoice = invoice;
	}

	@Override
	public void onDocumentCreatedResponse(SIDocument def) {

	}

	@Override
	public void onDocumentLayoutUpdated(Layout doc) {
		// A layout update only ends the progress display and redraws.
		showProgress(false);
		refreshUI();
	}

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {

    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {

    }

    @Override
	public void onNewDocumentListFetched(ResponseList<? extends SIDocument> response) {

    }

    @Override
    public void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> response) {

    }

	/**
	 * String resource shown as the toast when a click arrives while a request is running.
	 */
	@StringRes
	protected abstract int getWaitForResponseString();

	private class EditNonrecurringInvoiceFragmentEventReceiver {

		@Subscribe
		public void onEventWorkflowProcessChanged(WorkflowProcessListFragment.EventWorkflowProcessChanged event) {
			// Events from other flows are ignored; a match replaces the held invoice, switches to
			// edit mode and redraws.
			if (event.getFlowId() == getFlowId()) {
                mNonrecurringInvoice = (NonrecurringInvoice) event.getInvoice();
				isInEditMode(true);
				refreshUI();
			}
		}

	}

}
