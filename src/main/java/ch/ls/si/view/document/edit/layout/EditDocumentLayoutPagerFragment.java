/*
 * Lets the user page through the fetched layouts and apply one to a document. Each page change
 * sets the layout at that page's index on the document held here. When the base class calls
 * onSaveChanges, the document and flow id are posted on the shared bus as
 * EventDocumentLayoutSelected, and the overview fragment for the same flow picks them up there.
 * The document and flow id are read from the arguments, or from saved state after recreation.
 */
package ch.ls.si.view.document.edit.layout;

import android.os.Bundle;

import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.LayoutPagerFragment;
import ch.ls.core.model.Layout;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.Layoutable;
import ch.ls.core.model.service.LayoutService;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.exception.LayoutNotSetException;
import ch.ls.si.model.service.SILayoutService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

/**
 * fragment to select layout for a document. flowid ties the selection event to the calling
 * flow.
 */
public final class EditDocumentLayoutPagerFragment extends LayoutPagerFragment {

	private static final String TAG = EditDocumentLayoutPagerFragment.class.getSimpleName();
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	private SIDocument mSIDocument;
	private int mFlowId;

	/**
	 * Checks that layouts are fetched before checking the arguments, so a caller learns first that
	 * a fetch is needed. A flow id of 0 is rejected because it equals Bundle.getInt's default for
	 * a missing key.
	 */
	public static EditDocumentLayoutPagerFragment newInstance(SIDocument document,
	                                                          int mFlowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException, LayoutNotSetException {

		if(!LayoutService.areFetched()) {
			throw new LayoutNotSetException("layouts are not fetched yet");
		}
		if(document == null) {
			throw new WrongFragmentArgumentsException("must pass bundle");
		}
		if(mFlowId == 0) {
			throw new FlowIdNotSetException("flow id must be set");
		}
		final Bundle b = new Bundle();
		b.putSerializable(KEY_DOCUMENT, document);
		b.putInt(KEY_FLOW_ID, mFlowId);
		final EditDocumentLayoutPagerFragment fragment = new EditDocumentLayoutPagerFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected User getUser() {
		return UserProfileManager.getInstance().getCurrent();
	}

	/**
	 * The page position is used directly as an index into the service's layout list, so pages must
	 * follow the order of that list. If the service throws LayoutNotSetException, the document
	 * keeps its previous layout.
	 */
	@Override
	protected void onPageChanged(final int position, final String title) {
		super.onPageChanged(position, title);
		// when page changed (new layout is shown), we update layout instance
		try {
			final Layout layout = getService().getLayouts().get(position);
			mSIDocument.setLayout(layout);
		} catch(LayoutNotSetException e) {
			;
		}
	}

	@Override
	protected AppEnvironment getEnvironment() throws EnvironmentNotSetException {
		return AppEnvironment.getEnvironment();
	}


	/**
	 * Saves the document with any layout set by paging, so the choice survives recreation.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_DOCUMENT, mSIDocument);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over the arguments; the fragment must be built through newInstance,
		// because arguments are only set there.
		if(savedInstanceState != null) {
			mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
			mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		} else {
			mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
			mFlowId = getArguments().getInt(KEY_FLOW_ID);
		}
	}

	/**
	 * Exposes the document to the base pager as the object whose layout is being edited.
	 */
	@Override
	public Layoutable getmLayoutable() {
		return mSIDocument;
	}




	/**
	 * Passes this fragment as the delegate on each call, so getLayouts in onPageChanged comes from
	 * a service tied to this fragment.
	 */
	@Override
	protected LayoutService getService() {
		return SILayoutService.createForDelagate(this);
	}

	/**
	 * Posts the document, carrying the layout set by the last page change, together with the flow
	 * id so that only the matching overview applies it.
	 */
	@Override
	protected void onSaveChanges() {
		SimpleBus.getBus().post(new EventDocumentLayoutSelected());
	}

	public int getFlowId() {
		return mFlowId;
	}

	public SIDocument getDocument() {
		return mSIDocument;
	}

	/**
	 * Both fields are captured at construction, at the moment onSaveChanges posts the event.
	 */
	public class EventDocumentLayoutSelected extends EventBase {
		private final int flowId = EditDocumentLayoutPagerFragment.this.getFlowId();
		private final SIDocument document = EditDocumentLayoutPagerFragment.this.getDocument();

		public EventDocumentLayoutSelected() {
			super(EditDocumentLayoutPagerFragment.this);
		}

		public int getFlowId() {
			return flowId;
		}

		public SIDocument getDocument() {
			return document;
		}
	}

}
