/*
 * Lets the user choose the signature of a document within an edit flow, building on the shared
 * signature pager fragment. The document and a non-zero flow id come in through newInstance's
 * arguments, are restored in onCreate from saved state or arguments, and are written back in
 * onSaveInstanceState. setupUI scrolls the pager to the document's current signature. setSignature
 * and onSignatureSelected both store a signature on the document. The first posts
 * EventDocumentChanged on SimpleBus and the second posts EventDocumentSignatureSelected through
 * getBus. The action bar shows the title of the document's signature.
 */
package ch.ls.si.view.document.edit.content;

import android.os.Bundle;
import android.view.View;

import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.SignaturesPagerFragment;
import ch.ls.core.model.Signature;
import ch.ls.core.model.User;
import ch.ls.core.model.service.SignatureService;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventDocumentChanged;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.SISignatureService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentSignaturesPagerFragment extends SignaturesPagerFragment {

	@SuppressWarnings("unused")
	private static final String TAG = EditDocumentSignaturesPagerFragment.class.getSimpleName();

	/**
	 * the {@link Bundle} key to use to send {@link SIDocument} to the fragment.
	 */
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";

	/**
	 * Bundle key for the flow id, used both for the arguments and for the saved state.
	 */
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	/**
	 * the document for which this screen was called
	 */
	private SIDocument mSIDocument;

	@Override
	protected void setSignature(Signature signatureNew) {
		final SIDocument document = getDocument();
		document.setSignature(signatureNew);

		SimpleBus.getBus().post(new EventDocumentChanged(this, document));
	}

	@Override
	protected User getUser() {
		// The user comes from the UserProfileManager singleton, not from this fragment's
		// arguments.
		return UserProfileManager.getInstance().getCurrent();
	}

	private SIDocument getDocument() {
		return this.mSIDocument;
	}

	public static EditDocumentSignaturesPagerFragment newInstance(
			SIDocument document,
			int flowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException {

		// A null document or a flow id of 0 is refused before the fragment is built.
		if (document == null) throw new WrongFragmentArgumentsException("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("must pass bundle");

		Bundle b = new Bundle();
		b.putSerializable(KEY_DOCUMENT, document);
		b.putInt(KEY_FLOW_ID, flowId);
		EditDocumentSignaturesPagerFragment fragment = new EditDocumentSignaturesPagerFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_DOCUMENT, this.mSIDocument);
		// Saved under the same keys as the arguments, so onCreate restores both fields the same
		// way after recreation.
		outState.putInt(KEY_FLOW_ID, getFlowId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the arguments, so values from onSaveInstanceState are
		// used after recreation.
		if (savedInstanceState != null) {
			this.mSIDocument = (SIDocument)savedInstanceState.getSerializable(KEY_DOCUMENT);
			this.mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		}
		else {
			this.mSIDocument = (SIDocument)getArguments().getSerializable(KEY_DOCUMENT);
			this.mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
	}

	@Override
	protected void setupUI(View view) {
		super.setupUI(view);
		final SIDocument document = getDocument();
		getService();
		// The position comes from an equality lookup in the static list on SignatureService, so
		// the pager opens on the signature the document already has.
		int indexOF = SignatureService.getSignatures().indexOf(document.getSignature());
		viewPager.setCurrentItem(indexOF);
	}

	@Override
	protected SignatureService getService() {
		// Returns whatever SISignatureService.create gives on each call.
		return SISignatureService.create();
	}

	@Override
	protected AppEnvironment getEnvironment() throws EnvironmentNotSetException {
		// Uses the global AppEnvironment and passes on its EnvironmentNotSetException.
		return AppEnvironment.getEnvironment();
	}

	/**
	* when user selects a signature from the list - set it on the document
	* and post the selection event
	*/
	@Override
	protected void onSignatureSelected(Signature signature) {
		/* set the signature for the document we want to create */
		this.mSIDocument.setSignature(signature);
		/* notify listeners of the selection */
		getBus().post(new EventDocumentSignatureSelected());
	}

	@Override
	public String getActionBarTitle() {
		// Needs the document and its signature to be set, because the title is read straight from
		// the document's signature.
		return this.getDocument().getSignature().getTitle();
	}

	/**
	 * Set in onCreate and read by onSaveInstanceState and by the events' constructors.
	 */
	private int mFlowId;

	public int getFlowId() {
		return this.mFlowId;
	}

	/**
	 * Inner class whose constructor copies the enclosing fragment's flow id and document and uses
	 * the fragment as the event source.
	 */
	@SuppressWarnings("unused")
	public class EventDocumentSignatureSelected extends EventBase {

		private final int flowId;
		public int getFlowId() {
			return this.flowId;
		}

		private final SIDocument document;
		public SIDocument getDocument() {
			return this.document;
		}

		public EventDocumentSignatureSelected() {
			super(EditDocumentSignaturesPagerFragment.this);
			this.flowId = EditDocumentSignaturesPagerFragment.this.getFlowId();
			this.document = EditDocumentSignaturesPagerFragment.this.getDocument();
		}
	}

}
