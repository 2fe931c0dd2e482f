/*
 * Edits one workflow process of a nonrecurring invoice within a flow identified by a nonzero flow
 * id: whether it is active, how many days after the due date it applies, and which action and
 * action option it uses. onCreate loads the invoice, process and flow id from saved state or
 * arguments, refreshUI pushes them into the views, and saveValues writes the views back into the
 * process before a sub-editor opens and on back. Option sub-editors post events on the shared bus,
 * and the inner receiver applies only those whose flow id matches this fragment's flow id, then
 * rerenders. On back, EventWorkflowProcessChanged reports the saved state to listeners.
 */
package ch.ls.si.view.document.edit.workflow.content;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Invoice;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Option;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.enums.Action;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import com.squareup.otto.Subscribe;

public final class EditDocumentWorkflowProcessFragment extends EditorFragment implements TextWatcher, View.OnClickListener {
  private final static String KEY_INVOICE = "KEY_INVOICE";
  private final static String KEY_FLOW_ID = "KEY_FLOW_ID";
  private final static String KEY_WORKFLOW_PROCESS = "KEY_WORKFLOW_PROCESS";
  private final static String TAG = EditDocumentWorkflowProcessFragment.class.getSimpleName();

  private @Nullable
  Switch switchIsActiveValue;
  private @Nullable
  TextView txtDaysAfterDueValue;
  private @Nullable
  TextView txtActionValue;
  private @Nullable
  TextView txtActionTypeTitle;
  private @Nullable
  TextView txtActionTypeValue;
  private @Nullable
  EditText etDaysAfterDueValue;

  /**
   * Tags events so that only events from sub-editors of the same flow are applied; newInstance
   * rejects 0, so 0 never arrives through the arguments.
   */
  private int mFlowId;
  private @Nullable
  WorkflowProcess mWorkflowProcess;
  /**
   * onCreate and every event handler cast to NonrecurringInvoice, so the invoice handed to
   * newInstance must be of that type.
   */
  private @Nullable
  NonrecurringInvoice mInvoice;


  protected Invoice getDocument() {
    return mInvoice;
  }

  @Override
  protected Dialog getDialog() throws DialogMaker.DialogMakerException {
    return SIDialogMaker.cretate().getDialog(getActivity());
  }


  @Override
  public String getActionBarTitle() {
    return mWorkflowProcess != null ? mWorkflowProcess.getTitle(getActivity()) : "";
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.f_workflow_process_edit_inline, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupUI(view);
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  /**
   * Runs on every edit of the days field. Empty text counts as 0. A value above 365 is clamped:
   * typing "400" stores 365 and rewrites the field to "365". That setText re-enters this method
   * with "365", which passes unchanged, so the rewrite happens only once. Text that
   * Integer.parseInt rejects, such as a lone "-" or digits beyond int range, shows a toast and
   * restores the field from the process's stored days.
   */
  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    try {
      String numberString = charSequence.toString();
      int days;
      if (numberString.equals("")) {
        days = 0;
      } else {
        days = Integer.parseInt(numberString);
        if (days > 365) {
          days = 365;
          if (etDaysAfterDueValue != null) {
            etDaysAfterDueValue.setText(days + "");
          }
          // After setText the cursor would not sit where the user was typing, so it is moved back
          // to the end of the clamped value.
          UIHandler.placeCursorAtTheEnd(etDaysAfterDueValue);
        }
      }
      if (mWorkflowProcess != null) mWorkflowProcess.setDays(days);
      // The bracketed date label depends on the days value, so it is recomputed after every
      // accepted change.
      refreshDaysText();
    } catch (NumberFormatException e) {
      showToast(R.string.notification_wrong_dormat_of_days);
      if (etDaysAfterDueValue != null && mWorkflowProcess != null) {
        etDaysAfterDueValue.setText(mWorkflowProcess.getDays() + "");
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {

  }

  private void setupUI(View view) {
    switchIsActiveValue = (Switch) view.findViewById(R.id.switchIsActiveValue);
    txtDaysAfterDueValue = (TextView) view.findViewById(R.id.txtDaysAfterDueValue);

    etDaysAfterDueValue = (EditText) view.findViewById(R.id.etDaysAfterDueValue);
    // The watcher is attached before refreshUI, so refreshUI setting the stored days fires
    // onTextChanged once and also refreshes the date label.
    etDaysAfterDueValue.addTextChangedListener(this);

    view.findViewById(R.id.llActionWrapper).setOnClickListener(this);
    view.findViewById(R.id.llActionTypeWrapper).setOnClickListener(this);

    txtActionValue = (TextView) view.findViewById(R.id.txtActionValue);
    txtActionTypeTitle = (TextView) view.findViewById(R.id.txtActionTypeTitle);
    txtActionTypeValue = (TextView) view.findViewById(R.id.txtActionTypeValue);

    // Runs before the switch listener is attached, so setting the initial checked state does not
    // reset the process.
    refreshUI();

    if (switchIsActiveValue != null) {
      // Turning the switch on resets the process to active REMIND_ME, keeps the days typed so far
      // (an empty or bad field gives 0), and rebuilds that action's default options from the
      // document. Turning it off changes nothing here; saveValues records the unchecked state
      // later.
      switchIsActiveValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (mWorkflowProcess != null && isChecked && etDaysAfterDueValue != null) {
            mWorkflowProcess.setActive(true);
            mWorkflowProcess.setAction(Action.REMIND_ME);
            mWorkflowProcess.setDays(StringHandler.intFromStringOrZero(etDaysAfterDueValue.getText().toString()));
            mWorkflowProcess.setOptions(Action.REMIND_ME.createOptions(getDocument()));
            refreshUI(mInvoice);
          }
        }
      });
    }

    UIHandler.enableAllEditTexts(view);
  }

  private void refreshDaysText() {
    if (txtDaysAfterDueValue != null) txtDaysAfterDueValue.setText(getDate());
  }

  /**
   * Each view is written only when it and the process exist. The action-type row shows the
   * action's options title and the option value produced by that action for this document and
   * process.
   */
  private void refreshUI() {
    if (switchIsActiveValue != null && mWorkflowProcess != null) {
      switchIsActiveValue.setChecked(mWorkflowProcess.getActive());
    }

    if (etDaysAfterDueValue != null && mWorkflowProcess != null) {
      etDaysAfterDueValue.setText(String.valueOf(mWorkflowProcess.getDays()));
    }
    refreshDaysText();

    if (txtActionValue != null && mWorkflowProcess != null) {
      Action action = mWorkflowProcess.getAction();
      txtActionValue.setText(action.getTitle(getActivity()));

      if (txtActionTypeTitle != null) {
        txtActionTypeTitle.setText(action.optionsTitle());
      }
      if (txtActionTypeValue != null) {
        Option opt = action.getOptions(getDocument(), mWorkflowProcess);
        String stVal = opt.valueAsString(getActivity());
        txtActionTypeValue.setText(stVal);
      }
    }
  }

  /**
   * Rejects a null invoice or process and a flow id of 0 before anything is built; all three
   * values travel to onCreate through the arguments bundle.
   */
  public static EditDocumentWorkflowProcessFragment newInstance(Invoice invoice, WorkflowProcess workflowProcess, int flowId)
      throws WrongFragmentArgumentsException, FlowIdNotSetException {
    if (invoice == null || workflowProcess == null) {
      throw new WrongFragmentArgumentsException("must pass bundle");
    }
    if (flowId == 0) {
      throw new FlowIdNotSetException("flow id must noit be zero");
    }
    Bundle b = new Bundle();
    b.putInt(KEY_FLOW_ID, flowId);
    b.putSerializable(KEY_INVOICE, invoice);
    b.putSerializable(KEY_WORKFLOW_PROCESS, workflowProcess);
    EditDocumentWorkflowProcessFragment fragment = new EditDocumentWorkflowProcessFragment();
    fragment.setArguments(b);
    return fragment;
  }

  @Override
  public boolean isInEditMode() {
    return false;
  }

  @Override
  public boolean onHomeActionClicked() {
    return false;
  }

  /**
   * The values must be saved first, because the event copies the invoice, process and flow id when
   * it is constructed.
   */
  @Override
  public boolean onBackPressed() {
    saveValues();
    SimpleBus.getBus().post(new EventWorkflowProcessChanged());
    return super.onBackPressed();
  }

  /**
   * Saves first so that the process passed to the sub-editor carries the current switch state and
   * days.
   */
  @Override
  public void onClick(View view) {
    saveValues();
    int i = view.getId();
    if (i == R.id.llActionWrapper) {
      onActionClicked();

    } else if (i == R.id.llActionTypeWrapper) {
      onActionTypeClicked();

    }
  }

  /**
   * Only VIA_POST and VIA_EMAIL have an option editor; for any other action a tap on this row does
   * nothing. Argument errors are reported to analytics instead of being thrown.
   */
  private void onActionTypeClicked() {
    if (mWorkflowProcess != null) {
      switch (mWorkflowProcess.getAction()) {
        case VIA_POST:
          try {
            addFragment(EditDocumentWorkflowProcessSpeedOptionFragment.newInstance(getDocument(), mWorkflowProcess, getFlowId()));
          } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
          }
          break;
        case VIA_EMAIL:
          try {
            addFragment(EditDocumentWorkflowProcessEmailOptionFragment.newInstance(getDocument(), mWorkflowProcess, getFlowId()));

          } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
          }
          break;
      }
    }
  }

  /**
   * Needs the switch, the process and the invoice to be present; otherwise nothing is saved. It
   * attaches the process to the invoice, then stores the raw days text through the String overload
   * of setDays and the switch state.
   */
  private void saveValues() {
    if (switchIsActiveValue != null && mWorkflowProcess != null && mInvoice != null) {
      mInvoice.setWorkflowProcess(mWorkflowProcess);
      if (etDaysAfterDueValue != null) {
        mWorkflowProcess.setDays(etDaysAfterDueValue.getText().toString());
      }
      mWorkflowProcess.setActive(switchIsActiveValue.isChecked());
    }
  }

  private void onActionClicked() {
    try {
      addFragment(EditDocumentWorkflowProcessActionOptionFragment.newInstance(getDocument(), mWorkflowProcess, getFlowId()));
    } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
      Analytics.reportException(e);
    }
  }

  public int getFlowId() {
    return mFlowId;
  }

  /**
   * Event handlers use this overload to take the invoice carried by an event before rerendering.
   */
  private void refreshUI(NonrecurringInvoice nonrecurringInvoice) {
    mInvoice = nonrecurringInvoice;
    refreshUI();
  }

  /**
   * Registered in onCreate through addEventReciever. Each handler ignores events from other flows.
   */
  @SuppressWarnings("unused") //otto
  private class EventReceiver {

    @Subscribe
    public void onEventDocumentWorkflowProcessEmailOptionChanged(EditDocumentWorkflowProcessEmailOptionFragment.EventDocumentWorkflowProcessEmailOptionChanged event) {

      if (event.getFlowId() == getFlowId()) {
        // Only the email option event replaces the process object; the speed and action events
        // replace just the invoice.
        mWorkflowProcess = event.getWorkflowProcess();
        refreshUI((NonrecurringInvoice) event.getInvoice());
      }
    }

    @Subscribe
    public void onEventDocumentWorkflowProcessActionChanged(EditDocumentWorkflowProcessSpeedOptionFragment.EventDocumentWorkflowProcessSpeedOptionChanged event) {
      if (event.getFlowId() == getFlowId()) {
        refreshUI((NonrecurringInvoice) event.getNonrecurringInvoice());
      }
    }

    @Subscribe
    public void onEventDocumentWorkflowProcessActionChanged(EditDocumentWorkflowProcessActionOptionFragment.EventDocumentWorkflowProcessActionChanged event) {
      if (event.getFlowId() == getFlowId()) {
        refreshUI((NonrecurringInvoice) event.getDocument());
      }
    }
  }

  /**
   * The field initializers copy the outer fragment's invoice, flow id and process when the event
   * is constructed; the outer fields may be reassigned afterwards without affecting it.
   */
  @SuppressWarnings("WeakerAccess")
  public class EventWorkflowProcessChanged extends EventBase {

    private final Invoice invoice = mInvoice;
    private final int flowId = mFlowId;
    private final WorkflowProcess workflowProcess = mWorkflowProcess;

    public EventWorkflowProcessChanged() {
      super(EditDocumentWorkflowProcessFragment.this);
    }

    public Invoice getInvoice() {
      return invoice;
    }

    public int getFlowId() {
      return flowId;
    }

    public WorkflowProcess getWorkflowProcess(){
      return workflowProcess;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_WORKFLOW_PROCESS, mWorkflowProcess);
    outState.putSerializable(KEY_INVOICE, mInvoice);
    outState.putInt(KEY_FLOW_ID, mFlowId);
    super.onSaveInstanceState(outState);
  }

  /**
   * Saved state takes precedence over the arguments, so values changed through events survive
   * recreation instead of being reset to the values passed to newInstance.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mInvoice = (NonrecurringInvoice) savedInstanceState.getSerializable(KEY_INVOICE);
      mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
      mWorkflowProcess = (WorkflowProcess) savedInstanceState.getSerializable(KEY_WORKFLOW_PROCESS);

    } else {
      mInvoice = (NonrecurringInvoice) getArguments().getSerializable(KEY_INVOICE);
      mFlowId = getArguments().getInt(KEY_FLOW_ID);
      mWorkflowProcess = (WorkflowProcess) getArguments().getSerializable(KEY_WORKFLOW_PROCESS);
    }
    addEventReciever(new EventReceiver());
  }

  @Override
  public void onBeforeEnterBackground() {

  }

  /**
   * Returns the date that lies the process's days after the invoice due date, in brackets. It
   * returns an empty string if the process or invoice is missing, and keeps the "( )" placeholder
   * if the date computation throws.
   */
  private String getDate() {
    String s = "( )";
    try {
      s = mWorkflowProcess != null && mInvoice != null ? "(" + mWorkflowProcess.getDateDaysAfterDueAsString(mInvoice.getDueDate()) + ")" : "";
    } catch (SIDocument.SIDocumentException ignored) {
    }
    return s;
  }
}
