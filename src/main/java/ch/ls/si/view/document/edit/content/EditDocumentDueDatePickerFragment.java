/*
 * Lets the user pick a due date for a document inside an edit flow, on top of the shared date
 * picker fragment. newInstance puts the document and a non-zero flow id into the arguments.
 * onCreate reads them back from saved state when there is any, otherwise from the arguments, and
 * onSaveInstanceState writes them under the same keys. getDate supplies the due date or today's
 * date. onSetNewDate stores a picked date only if it is not before the document date.
 * notifyObjectChanged posts an event carrying the flow id and document on SimpleBus.
 */
package ch.ls.si.view.document.edit.content;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.DatePickerFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import org.joda.time.LocalDate;

public final class EditDocumentDueDatePickerFragment extends DatePickerFragment {

	/**
	 * tag to identify the fragment
	 */
	@SuppressWarnings("unused")
	private static final String TAG = EditDocumentDueDatePickerFragment.class.getSimpleName();

	/**
	 * the {@link Bundle} key used to send the document to the fragment.
	 */
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";

	/**
	 * Bundle key for the flow id, shared by the arguments and the saved state so onCreate can read
	 * either source the same way.
	 */
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

	/**
	 * the document we edit from where this fragment was launched
	 */
	private SIDocument mSIDocument;

	@SuppressWarnings("unused")
	public EditDocumentDueDatePickerFragment() {
	}

	protected SIDocument getDocument() {
		return this.mSIDocument;
	}

	@SuppressWarnings("unused")
	public static EditDocumentDueDatePickerFragment newInstance(
			SIDocument document,
			int flowId)
			throws WrongFragmentArgumentsException, FlowIdNotSetException {

		// Zero counts as "no flow id", so a flow id of 0 can never reach the fragment; both checks
		// run before any Bundle is built.
		if (document == null) throw new WrongFragmentArgumentsException ("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("must pass bundle");

		Bundle b = new Bundle();
		b.putSerializable(KEY_DOCUMENT, document);
		b.putInt(KEY_FLOW_ID, flowId);
		EditDocumentDueDatePickerFragment fragment = new EditDocumentDueDatePickerFragment();
		fragment.setArguments(b);
		return fragment;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys newInstance used, which lets onCreate restore the fields after
		// recreation from outState alone.
		outState.putSerializable(KEY_DOCUMENT, this.mSIDocument);
		outState.putInt(KEY_FLOW_ID, this.mFlowId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.edit_document_due_date_screen_actionbar_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so after recreation the values from
		// onSaveInstanceState are used.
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
	protected void onSetNewDate(int year, int monthOfYear, int dayOfMonth) {
		try {
			LocalDate date = getDocument().getDate();
			// Joda LocalDate months run 1 to 12, so monthOfYear must arrive 1-based or the
			// constructor throws.
			LocalDate due = new LocalDate(year, monthOfYear, dayOfMonth);
			if (date.isAfter(due)) {
				showToast(getString(R.string.due_can_not_be_before_date));
			}
			else {
				getDocument().setDue(new LocalDate(year, monthOfYear, dayOfMonth));
			}
		}
		catch (SIDocument.SIDocumentException e) {
			getDocument().setDue(new LocalDate(year, monthOfYear, dayOfMonth));
		}
	}

	/**
	 * Falls back to today when reading the document's due date throws SIDocumentException.
	 */
	@Override
	protected LocalDate getDate() {
		LocalDate dueDate;
		try {
			dueDate = getDocument().getDueDate();
		}
		catch (SIDocument.SIDocumentException e) {
			dueDate = LocalDate.now();
		}
		return dueDate;
	}

	@Override
	protected void notifyObjectChanged() {
		// The event reads the flow id and document at construction, so it reflects the state right
		// after the change.
		SimpleBus.getBus().post(new EventDocumentDueDateChanged());
	}

	/**
	 * flow id for this screen
	 */
	private int mFlowId;

	public int getFlowId() {
		return this.mFlowId;
	}

	/**
	 * An inner class, so its constructor can use the enclosing fragment as the event source and
	 * copy that fragment's flow id and document into final fields.
	 */
	public class EventDocumentDueDateChanged extends EventBase {

		private final int flowId;
		public int getFlowId() {
			return this.flowId;
		}

		private final SIDocument document;
		public SIDocument getDocument() {
			return this.document;
		}

		public EventDocumentDueDateChanged() {
			super(EditDocumentDueDatePickerFragment.this);
			this.flowId = EditDocumentDueDatePickerFragment.this.getFlowId();
			this.document = EditDocumentDueDatePickerFragment.this.getDocument();
		}
	}
}
