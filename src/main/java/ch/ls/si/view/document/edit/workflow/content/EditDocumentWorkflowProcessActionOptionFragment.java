/*
 * Lists every Action enum value, with a checkbox on the one currently set on a workflow process.
 * Choosing a different row writes that action into the process and rebuilds its options from the
 * document, then redraws and posts an EventDocumentWorkflowProcessActionChanged. The invoice,
 * process and flow id come from newInstance arguments on first creation and from saved state
 * afterwards. The process is changed in place, and the event carries only the flow id and invoice.
 */
package ch.ls.si.view.document.edit.workflow.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.enums.Action;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentWorkflowProcessActionOptionFragment extends EnumOptionsFragment {
	
	private static final String TAG = EditDocumentWorkflowProcessActionOptionFragment.class.getSimpleName();
	
	private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
	private static final String KEY_WORKFLOW_PROCESS = "KEY_WORKFLOW_PROCESS";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	
	private Invoice mInvoice;
	private int mFlowId;
	private WorkflowProcess mWorkflowProcess;

	public class EventDocumentWorkflowProcessActionChanged extends EventBase {

		private final int flowId;
		private final Invoice document;
		
		/**
		 * Copies the flow id and document at construction, so receivers get the values as they
		 * were at post time. Receivers filter on the flow id.
		 */
		public EventDocumentWorkflowProcessActionChanged() {
			super(EditDocumentWorkflowProcessActionOptionFragment.this);
			flowId = EditDocumentWorkflowProcessActionOptionFragment.this.getFlowId();
			document = EditDocumentWorkflowProcessActionOptionFragment.this.getDocument();
		}
		
		public int getFlowId() {
			return flowId;
		}
		
		public Invoice getDocument() {
			return document;
		}
		
	}
	
	protected Invoice getDocument(){
		return mInvoice;
	}
	
	
	protected WorkflowProcess getWorkflowProcess(){
		return mWorkflowProcess;
	}
	
	public static EditDocumentWorkflowProcessActionOptionFragment newInstance(Invoice invoice, WorkflowProcess workflowProcess, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
		// Both the invoice and the process must be present, and a zero flow id is refused because
		// 0 is also getInt's default for a missing key.
		if (invoice == null || workflowProcess == null)  throw new WrongFragmentArgumentsException("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("flow id must be set");
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_DOCUMENT, invoice);
		bundle.putInt(KEY_FLOW_ID, flowId);
		bundle.putSerializable(KEY_WORKFLOW_PROCESS, workflowProcess);
		
		EditDocumentWorkflowProcessActionOptionFragment fragment = new EditDocumentWorkflowProcessActionOptionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_DOCUMENT, mInvoice);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		outState.putSerializable(KEY_WORKFLOW_PROCESS, mWorkflowProcess);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments, so an action changed before recreation
		// survives in the serialized process.
		if (savedInstanceState != null){
            mInvoice = (Invoice) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
            mWorkflowProcess = (WorkflowProcess) savedInstanceState.getSerializable(KEY_WORKFLOW_PROCESS);
		} else {
			mInvoice = (Invoice) getArguments().getSerializable(KEY_DOCUMENT);
			mFlowId =  getArguments().getInt(KEY_FLOW_ID);
			mWorkflowProcess = (WorkflowProcess) getArguments().getSerializable(KEY_WORKFLOW_PROCESS);
		}
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.action);
	}

	@Override
	protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
		Action option = (Action) item;
		String txt = option.getTitle(getActivity());
		viewHolder.label.setText(txt);		
		// Enum constants are singletons, so identity comparison is enough to mark the current
		// action.
		if (option == getWorkflowProcess().getAction()) { 
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		} else { 
			viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}
	
	protected void onRowSelected(int position) {
		Log.v(TAG, "onRowSelected");
		Action action = (Action) listView.getItemAtPosition(position);
		WorkflowProcess wp = getWorkflowProcess();
		// Picking the action already set does nothing, so existing options are kept. Any other
		// choice replaces the options completely with a fresh set built from the document. The
		// options are rebuilt before the redraw and the post, so listeners see the new state.
		if (wp.action != action) { 
			wp.action = action;
			wp.options = action.createOptions(getDocument());
			mAdapter.notifyDataSetChanged();
			SimpleBus.getBus().post(new EventDocumentWorkflowProcessActionChanged());
		}
	}
	
	@Override
	protected Action[] getEnumValues() {
		// Every Action value becomes a row, in declaration order.
		return Action.values();
	}


	public int getFlowId() {
		return mFlowId;
	}

}
