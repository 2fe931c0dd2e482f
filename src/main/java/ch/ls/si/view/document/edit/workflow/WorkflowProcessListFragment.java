/*
 * Shows the workflow processes of one nonrecurring invoice as a list and opens an editor fragment
 * for a tapped row. The invoice and flow id come from the newInstance arguments on first creation
 * and from saved state after that, and onSaveInstanceState writes both back. The adapter reads its
 * rows straight from the current invoice each time notifyDataSetChanged runs, and the same call
 * refreshes the empty-list message. Bus events keep the invoice current: a nested-data change for
 * the same invoice replaces it and re-posts an EventWorkflowProcessChanged, and every receiver
 * with the same flow id swaps in that invoice.
 */
package ch.ls.si.view.document.edit.workflow;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.FilterableListFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventNestedDataChanged;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.workflow.content.EditDocumentWorkflowProcessFragment;

import com.squareup.otto.Subscribe;

import java.util.List;

public class WorkflowProcessListFragment extends FilterableListFragment {
	
	private static final String KEY_INVOICE = "KEY_INVOICE";
	private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
	
    private AdapterView.OnItemClickListener mRowClickListener;
	private NonrecurringInvoice mInvoice;
	private int mFlowId;
	private WorkflowListAdapter mAdapter;

	
	/**
	 * Rejects a null invoice and a zero flow id before building the bundle. Zero is also what
	 * getInt returns for a missing key, so onCreate can never tell a real zero from an absent
	 * value.
	 */
	public static WorkflowProcessListFragment newInstance(NonrecurringInvoice invoice, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
		if (invoice == null)  throw new WrongFragmentArgumentsException("must pass bundle");
		if (flowId == 0) throw new FlowIdNotSetException("flow id must be set");
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_INVOICE, invoice);
		bundle.putInt(KEY_FLOW_ID, flowId);
		WorkflowProcessListFragment fragment = new WorkflowProcessListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected Dialog getDialog() throws DialogMaker.DialogMakerException {
		return SIDialogMaker.cretate().getDialog(getActivity());
	}
	
	/**
	 * Inner class, so it can only be built from a fragment instance. It copies the flow id and
	 * invoice at construction, so receivers see the values as they were when the event was posted.
	 */
	public class EventWorkflowProcessChanged extends EventBase {

		private final int flowId;
		private final Invoice flowProcessInvoice;
		
		public EventWorkflowProcessChanged() {
			super(WorkflowProcessListFragment.this);
			flowId = WorkflowProcessListFragment.this.getFlowId();
			flowProcessInvoice = WorkflowProcessListFragment.this.getInvoice();
		}
		
		public int getFlowId() {
			return flowId;
		}
		
		public Invoice getInvoice() {
			return flowProcessInvoice;
		}
		
	}
	
	@Override
	public boolean onBackPressed() {
		// Posts before delegating to super, so listeners that share this flow id get the invoice
		// while this fragment is still in place.
		SimpleBus.getBus().post(new EventWorkflowProcessChanged());
		return super.onBackPressed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_INVOICE, mInvoice);
		outState.putInt(KEY_FLOW_ID, mFlowId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so after recreation the fragment keeps the invoice
		// last put in mInvoice, including one replaced by a bus event, rather than the one given
		// to newInstance.
		if (savedInstanceState != null){
            mInvoice = (NonrecurringInvoice) savedInstanceState.getSerializable(KEY_INVOICE);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
		} else {
			mInvoice = (NonrecurringInvoice) getArguments().getSerializable(KEY_INVOICE);
			mFlowId =  getArguments().getInt(KEY_FLOW_ID);
		}
		// The receiver object holds the @Subscribe handlers below and is handed to the base class.
		EventReciever eventReciever = new EventReciever();
		addEventReciever(eventReciever);
	}
	
	@Override
	public boolean isInEditMode() {
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		int itemId = menuItem.getItemId();
		// Leaving modify mode restores the shared row click listener, and entering it removes the
		// listener so a tap cannot open an editor. In both branches the adapter refresh and menu
		// invalidation come after the mode flag changes.
		if (itemId == R.id.action_ok) {
			isInModifyMode(false);
			getAdapter().notifyDataSetChanged();
			invalidateOptionsMenu();
			mListView.setOnItemClickListener(getRowCliskListener());
		} else if (itemId == R.id.action_edit) {
			isInModifyMode(true);
			mListView.setOnItemClickListener(null);
			getAdapter().notifyDataSetChanged();
			invalidateOptionsMenu();
		} else { 
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	@Override
	protected void initUI(View view) {
		super.initUI(view);
		refrestBelowListViewMessage();
	}
	
	/**
	 * Called from initUI and from every adapter refresh. An empty process list shows the
	 * no_workflows text under the list, and any other size hides it.
	 */
	private void refrestBelowListViewMessage(){
		if (getInvoice().getWorkflowProcessess().size() == 0) {
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(getString(R.string.no_workflows));
		} else {
			tvMessage.setVisibility(View.GONE);
		}	
	}
	
	private class EventReciever {
		@Subscribe
	    public void onDucumentFreeTextChanged(EventNestedDataChanged event) {
			// Drops events that arrive while the fragment has no activity, because the refresh
			// below calls getString and inflates rows, and both need an attached context.
			if (WorkflowProcessListFragment.this.getActivity() == null) return;
			// Equality decides whether the change concerns this invoice. The incoming parent then
			// replaces the held instance, and re-posting passes it on to fragments with the same
			// flow id.
			if (event.parent.equals(mInvoice)){
				WorkflowProcessListFragment.this.mInvoice = (NonrecurringInvoice) event.parent;
				getAdapter().notifyDataSetChanged();
				SimpleBus.getBus().post(new EventWorkflowProcessChanged());
			} 
	    }
		@Subscribe
	    public void onEventWorkflowProcessChanged(EventWorkflowProcessChanged event) {
			// Matches on flow id, not on invoice identity. The cast expects the sender to have
			// held a NonrecurringInvoice.
			if (WorkflowProcessListFragment.this.mFlowId == event.getFlowId()){
				WorkflowProcessListFragment.this.mInvoice = (NonrecurringInvoice) event.getInvoice();
				getAdapter().notifyDataSetChanged();
			}
	    }
	}
	
	private AdapterView.OnItemClickListener getRowCliskListener() {
		// Created lazily once, so later switches out of modify mode reuse the same listener.
		if (mRowClickListener == null) mRowClickListener = getNewRowClickListener();
		return mRowClickListener;
	}

	private void isInModifyMode(boolean value){
		isInEditMode(value);
	}
	
	@Override
	public String getActionBarTitle() {
		return getString(R.string.select_workflow_actionbar_title);
	}

	@Override
	public boolean onHomeActionClicked() {
		return false;
	}

	protected NonrecurringInvoice getInvoice(){
		return mInvoice;
	}
	
	@Override
	protected BaseAdapter getAdapter() {
		// Lazy creation. The adapter constructor reads getInvoice, so this must not run before
		// onCreate has set mInvoice.
		if (mAdapter == null) mAdapter = new WorkflowListAdapter();
		return mAdapter;
	}
	
	private class WorkflowListAdapter extends BaseAdapter {

		/**
		 * Holds the invoice's own list reference, not a copy. It is fetched again on each notify
		 * so that a replaced invoice is picked up.
		 */
		List<WorkflowProcess> _items;

	    private WorkflowListAdapter(){
	       super();
	       reloadData();
	    }
	    
		@Override
		public int getCount() {
			return _items.size();
		}
		
		/**
		 * Order matters: update the message, re-read the list from the possibly replaced invoice,
		 * then let super trigger the redraw.
		 */
		public void notifyDataSetChanged() {
			refrestBelowListViewMessage();
			reloadData();
			super.notifyDataSetChanged();
		}   
		
		private void reloadData(){
			NonrecurringInvoice doc = getInvoice();
			_items = doc.getWorkflowProcessess();
		}
		
		@Override
		public WorkflowProcess getItem(int position) {
			return _items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across reloads.
			return position;
		}
		
		public class SimpleRowHolder {
			public final TextView txtLeftTitle;
			public final View spacer;
			
			public SimpleRowHolder(View row) {
				txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
				spacer = row.findViewById(R.id.spacer);
				// The holder tags itself onto the row, so a recycled row hands it back through
				// getTag in getView.
				row.setTag(this);
			} 
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			SimpleRowHolder viewHolder;
			// A null row means inflate and wrap it in a new holder. Otherwise the recycled row's
			// holder is reused, avoiding repeated findViewById.
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(R.layout.row_list_simple_indicated, parent, false);
				viewHolder = new SimpleRowHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (SimpleRowHolder) row.getTag();
			}
			
			WorkflowProcess cell = getItem(position);
			viewHolder.txtLeftTitle.setText(cell.getText(getActivity()));
			viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
			return row;
		}
	}

	@Override
	protected void onRowClicked(Object data) {
		// The data is a row item from this fragment's adapter, so it is a WorkflowProcess.
		WorkflowProcess wp = (WorkflowProcess) data;
		startNewFragment(wp);
	}

	private void startNewFragment(WorkflowProcess wp){
		// If the editor's argument checks fail (a null invoice or process, or flow id 0), the
		// exception is reported to Analytics and nothing opens.
		try {
			addFragment(EditDocumentWorkflowProcessFragment.newInstance(getInvoice(), wp, getFlowId()));
		} catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
			Analytics.reportException(e);
		}
	}

	public int getFlowId() {
		return mFlowId;
	}

}
