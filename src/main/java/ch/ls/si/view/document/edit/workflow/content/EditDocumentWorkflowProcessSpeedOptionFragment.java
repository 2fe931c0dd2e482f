/*
 * Shows every Speed value as a checkable row for one workflow process and marks the row equal to
 * the speed in the process's options. Choosing a different row writes that speed into the
 * process's Option object in place, redraws the list and posts an event that carries the flow id
 * and invoice. EditDocumentWorkflowProcessFragment receives this event and rerenders when the flow
 * id matches its own. Invoice, process and flow id come from saved state or from the arguments set
 * by newInstance.
 */
package ch.ls.si.view.document.edit.workflow.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.Speed;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.Option;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentWorkflowProcessSpeedOptionFragment extends EnumOptionsFragment {

  private final static String KEY_DOCUMEWNT = "KEY_DOCUMEWNT";
  private final static String KEY_FLOW_ID = "KEY_FLOW_ID";
  private final static String KEY_WORKFLOW_PROCESS = "KEY_WORKFLOW_PROCESS";
  private final static String TAG = EditDocumentWorkflowProcessSpeedOptionFragment.class.getSimpleName();

  private Invoice mInvoice;
  private WorkflowProcess mWorkflowProcess;
  /**
   * Copied into each posted event so that listeners can ignore events from other flows.
   */
  private int mflowId;

  protected Invoice getDocument() {
    return mInvoice;
  }

  protected WorkflowProcess getWorkflowProcess() {
    return mWorkflowProcess;
  }


  /**
   * Rejects a null invoice or process and a flow id of 0, so getWorkflowProcess is non-null
   * whenever rows are drawn or selected.
   */
  public static EditDocumentWorkflowProcessSpeedOptionFragment newInstance(Invoice invoice, WorkflowProcess workflowProcess, int flowId)
      throws WrongFragmentArgumentsException, FlowIdNotSetException {
    if (invoice == null || workflowProcess == null) {
      throw new WrongFragmentArgumentsException("must pass bundle");
    }
    if (flowId == 0) {
      throw new FlowIdNotSetException("flow id should not be null");
    }
    Bundle b = new Bundle();
    b.putSerializable(KEY_DOCUMEWNT, invoice);
    b.putInt(KEY_FLOW_ID, flowId);
    b.putSerializable(KEY_WORKFLOW_PROCESS, workflowProcess);
    EditDocumentWorkflowProcessSpeedOptionFragment fragment = new EditDocumentWorkflowProcessSpeedOptionFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_DOCUMEWNT, mInvoice);
    outState.putSerializable(KEY_WORKFLOW_PROCESS, mWorkflowProcess);
    outState.putInt(KEY_FLOW_ID, mflowId);
    super.onSaveInstanceState(outState);
  }

  /**
   * Saved state takes precedence over the arguments, so a speed chosen before recreation is kept.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mInvoice = (Invoice) savedInstanceState.getSerializable(KEY_DOCUMEWNT);
      mflowId = savedInstanceState.getInt(KEY_FLOW_ID);
      mWorkflowProcess = (WorkflowProcess) savedInstanceState.getSerializable(KEY_WORKFLOW_PROCESS);

    } else {
      mInvoice = (Invoice) getArguments().getSerializable(KEY_DOCUMEWNT);
      mflowId = getArguments().getInt(KEY_FLOW_ID);
      mWorkflowProcess = (WorkflowProcess) getArguments().getSerializable(KEY_WORKFLOW_PROCESS);
    }

  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.speed);
  }

  @Override
  protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {
    // Enum constants are singletons, so comparing by identity is enough to find the selected
    // speed.
    Speed option = (Speed) item;
    String txt = option.getTitle(getActivity());
    viewHolder.label.setText(txt);
    if (option == getWorkflowProcess().getOptions().speed) {
      viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
    } else {
      viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
    }
  }

  /**
   * Picking the row that is already selected does nothing and posts no event. Otherwise the speed
   * is set on the Option object held by the process, the list is redrawn so the checkmark moves,
   * and listeners are told.
   */
  @Override
  protected void onRowSelected(int position) {
    Log.v(TAG, "onRowSelected");
    Speed speed = (Speed) listView.getItemAtPosition(position);
    WorkflowProcess wp = getWorkflowProcess();
    Option opt = wp.getOptions();
    if (opt.speed != speed) {
      opt.speed = speed;
      mAdapter.notifyDataSetChanged();
      SimpleBus.getBus().post(new EventDocumentWorkflowProcessSpeedOptionChanged());
    }
  }

  @Override
  protected Speed[] getEnumValues() {
    return Speed.values();
  }

  public int getFlowId() {
    return mflowId;
  }

  /**
   * Its field initializers copy the flow id and invoice when the event is constructed. Listeners
   * in EditDocumentWorkflowProcessFragment read only the invoice and flow id, not the process.
   */
  protected class EventDocumentWorkflowProcessSpeedOptionChanged extends EventBase {

    private final int flowId = EditDocumentWorkflowProcessSpeedOptionFragment.this.getFlowId();
    private final Invoice nonrecurringInvoice = EditDocumentWorkflowProcessSpeedOptionFragment.this.getDocument();

    public EventDocumentWorkflowProcessSpeedOptionChanged() {
      super(EditDocumentWorkflowProcessSpeedOptionFragment.this);
    }

    public int getFlowId() {
      return flowId;
    }

    public Invoice getNonrecurringInvoice() {
      return nonrecurringInvoice;
    }
  }
}
