/*
 * Lets the user pick the email recipient stored in a workflow process's options. The choice comes
 * from a contact list whose appended free-entry row is tied to a footer text field. Tapping a
 * contact sets options.client, and tapping the free-entry row toggles free-text mode and takes the
 * client from the footer text. saveEmail runs on back and on saving state: it turns footer text
 * into a contact when free-text mode is on, then posts
 * EventDocumentWorkflowProcessEmailOptionChanged. The adapter constructor sets the initial mode:
 * free text is on only when the stored client's email is non-empty and absent from the list.
 */
package ch.ls.si.view.document.edit.workflow.content;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.utils.ObjectHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.Option;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.EmailFooterOptionsFragment;
import ch.ls.si.view.helpers.Recipientable;

public final class EditDocumentWorkflowProcessEmailOptionFragment extends EmailFooterOptionsFragment {
	
	 private static final String TAG = EditDocumentWorkflowProcessEmailOptionFragment.class.getSimpleName();
	 
	 private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
	 private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	 private static final String KEY_WORKFLOW_PROCESS = "KEY_WORKFLOW_PROCESS";
	 
	 private Invoice mInvoice;
	 private int mFlowId;
	 private WorkflowProcess mWorkflowProcess;
	 private BaseAdapter mAdapter;
	
	 public static EditDocumentWorkflowProcessEmailOptionFragment newInstance(Invoice invoice, WorkflowProcess workflowProcess, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
		if (invoice == null || workflowProcess == null)  throw new WrongFragmentArgumentsException("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("flow id is not set");
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_DOCUMENT, invoice);
		bundle.putInt(KEY_FLOW_ID, flowId);
		bundle.putSerializable(KEY_WORKFLOW_PROCESS, workflowProcess);
		EditDocumentWorkflowProcessEmailOptionFragment fragment = new EditDocumentWorkflowProcessEmailOptionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// saveEmail runs first so the typed footer text is already in the process when it is
		// serialized below.
		saveEmail();
		outState.putSerializable(KEY_DOCUMENT, mInvoice);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		outState.putSerializable(KEY_WORKFLOW_PROCESS, mWorkflowProcess);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		
    public class EventDocumentWorkflowProcessEmailOptionChanged extends EventBase {

		private final int flowId;
		private final Invoice nonrecurringInvoice;
		private final WorkflowProcess workflowProcess;
		
		/**
		 * Captures the flow id, document and process reference at construction, so receivers can
		 * match on flow id and read the edited options.
		 */
		public EventDocumentWorkflowProcessEmailOptionChanged() {
			super(EditDocumentWorkflowProcessEmailOptionFragment.this);
			flowId = EditDocumentWorkflowProcessEmailOptionFragment.this.getFlowId();
			nonrecurringInvoice = EditDocumentWorkflowProcessEmailOptionFragment.this.getDocument();
			workflowProcess = mWorkflowProcess;
		}
		
		public int getFlowId() {
			return flowId;
		}
		
		public Invoice getInvoice() {
			return nonrecurringInvoice;
		}
		
		public WorkflowProcess getWorkflowProcess() {
			return workflowProcess;
		}
		
	}
	
    /**
     * Returns null when the process or its options are missing. Every caller then returns early
     * without touching the list.
     */
    private Option getOptions() {
    	WorkflowProcess wp = getWorkflowProcess();
		if (wp == null) return null;
    	Option wpOptions = wp.getOptions();
    	if (wpOptions == null) return null;
    	return wpOptions;
	}
    
	@Override
	public boolean onBackPressed() {
		saveEmail();
		return super.onBackPressed();
	}
	
	private void saveEmail(){
		WorkflowProcess wp = getWorkflowProcess();
		if (wp == null) return;
    	Option wpOptions = wp.getOptions();
    	if (wpOptions == null) return;

		if (mIsFreeText) {
			wpOptions.client = SIContact.fromEmail(mFooterEditText.getText().toString());
		} else {	
			if (wpOptions.client != null && mFooterEditText.getText().toString().equals(wpOptions.client.getEmail()))
			  wpOptions.client = null;
		}
		// Posted on every call that reaches this point, even when the client did not change.
		SimpleBus.getBus().post(new EventDocumentWorkflowProcessEmailOptionChanged());
	}

    private WorkflowProcess getWorkflowProcess() {
  		return mWorkflowProcess;
  	}
	
	@Override
   	protected BaseAdapter getAdapter() {
		if (mAdapter == null) mAdapter = new WorkflowEmailsOptionAdapter();
		return mAdapter;
	}

	private class WorkflowEmailsOptionAdapter extends EmailsFooterOptionAdapter {
		
		 private WorkflowEmailsOptionAdapter () {
			 super();
			 Option wpOptions = getOptions();
	    	 if (wpOptions == null) return;
			 // The free-entry contact is appended to mContacts at construction, after whatever the
			 // base constructor put there.
			 SIContact freeContact =  SIContact.fromName(getString(R.string.free_entering),true);
			 mContacts.add(freeContact);
			 try {
				 Recipientable wpContact = wpOptions.getClient();
				 boolean listContainsEmail = false;
				 for (Recipientable contact : mContacts) {
					if (contact.getEmail().equals(wpContact.getEmail())) listContainsEmail = true; 
				 }
				 String email = wpContact.getEmail();
				 boolean noEmail = StringHandler.isEmptyString(email);
				 mIsFreeText = !listContainsEmail && !noEmail;
				 if (mIsFreeText)
				    setupFooterText(wpContact.getEmail());
			} catch (ClientNotSetException e) {					
				e.printStackTrace();
			}			 
		 }
		 
		 protected void setupRow(int position, Object item, OptionsViewHolder holder) {
			 super.setupRow(position, item, holder);
		     Option wpOptions = getOptions();
	       	 if (wpOptions == null) return;
		     Recipientable current = (Recipientable)item;
			 String currentEmail = null;
		     if (current != null) currentEmail = current.getEmail();
		     boolean areEqual = false;
			 try {
				 Recipientable selected = wpOptions.getClient();
				 String selectedEmail = selected.getEmail();
				 areEqual = ObjectHandler.areEqual(currentEmail, selectedEmail);
			 } catch (ClientNotSetException e) {
				e.printStackTrace();
			 }
		     boolean isLastItem = isLastItem(position);
		     boolean isSelectedItem = false;
		    		
		     // && binds tighter than ||, so a row is checked when its good email equals the
		     // client's, or when it is the last row and free-text mode is on.
		     if (StringHandler.isGoodString(currentEmail) && areEqual || (isLastItem && mIsFreeText)) isSelectedItem = true;
		     
		     holder.label.setText(((Recipientable)item).getEmail());		
		     if (isSelectedItem) { 
		    	holder.iv.setImageResource(R.drawable.ic_checkbox_checked);
		     } else {
			    holder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
		     }
			
		     // The last row shows the free-entry contact's name instead of an email, and the
		     // footer is shown only while that row is checked.
		     if (isLastItem) {
			    holder.label.setText(((Recipientable)item).getName());
			    showFooter(isSelectedItem);		
		     } else { 		
			    holder.label.setText(current != null ? current.getEmail() : "");
		     }
		 }
	}	
		
	@Override
	protected Invoice getDocument() {
		return mInvoice;
	}
	
    public int getFlowId() {
		return mFlowId;
	}

	@Override
	protected void onRowSelected(int position) {
		Log.v(TAG, "onRowSelected");
		WorkflowProcess wp = getWorkflowProcess();
		if (wp == null) return;
    	Option wpOptions = wp.getOptions();
    	if (wpOptions == null) return;
    	
		Recipientable email;
		boolean isLastItem = isLastItem(position);
		// A normal row turns free-text mode off and stores that contact. The last row flips the
		// mode and stores a contact built from the current footer text. Tapping it twice therefore
		// ends with the mode off but the client still taken from the footer.
		if (!isLastItem){
			mIsFreeText = false;
			email = (Recipientable) listView.getItemAtPosition(position);
		} else {		
			mIsFreeText = !mIsFreeText;
			email = SIContact.fromEmail(mFooterEditText.getText().toString());
		}
		wpOptions.client = email;
		BaseAdapter adapter = getAdapter();
		// Redrawing lets setupRow move the checkbox and show or hide the footer to match the new
		// client and mode.
		adapter.notifyDataSetChanged();	
	}
	
}
