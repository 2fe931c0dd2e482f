/*
 * A base screen for editing one cost unit. It gets the cost unit and a flow id from the arguments
 * that setupArgs builds, or from saved state when it is recreated, and shows the name, description
 * and status. Tapping the description or status row first copies the typed name into the cost
 * unit, then opens a sub-editor that gets the same cost unit and flow id. Change events those
 * sub-editors post on the bus reach the nested receiver, which on a matching flow id replaces the
 * held cost unit and redraws. A finished update posts EventCostUnitChanged and leaves the screen.
 */
package ch.ls.si.view.cost_group.costunit.inline;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditorFragment;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.service.CostUnitService;
import ch.ls.si.utilities.EditTextHandler;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.edit.EditCostUnitDescriptionTextEditFragment;
import ch.ls.si.view.cost_group.costunit.edit.EditCostUnitStatusEnumFragment;

import com.squareup.otto.Subscribe;

public abstract class EditCostUnitFragment extends EditorFragment
    implements CostUnitService.CostUnitServicable, View.OnClickListener{
    /**
     * These keys are used both in the argument bundle and in the saved-state bundle, so onCreate
     * can read either one the same way.
     */
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private static final String KEY_COST_UNIT = "KEY_COST_UNIT";
    private String TAG = EditCostUnitFragment.class.getSimpleName();
    @Nullable
    private CostUnit mCostUnit;
    /**
     * Zero means no flow id is set yet: setupArgs rejects zero, and getFlowId replaces it with a
     * new id.
     */
    private int mFlowId;
    // /////////////////////////////////////////////////////////////////////////
    // /// Services
    // /////////////////////////////////////////////////////////////////////////
    @Nullable
    private CostUnitService mService;

    // /////////////////////////////////////////////////////////////////////////
    // /// UI
    // /////////////////////////////////////////////////////////////////////////
    private EditText etNameValue;
    private TextView txtStartValue;
    private TextView txtDescriptionValue;

    /**
     * Checks the inputs before storing them. A null cost unit or a flow id of 0 throws, so a
     * fragment built through here always starts with both values in its arguments.
     */
    protected static void setupArgs(CostUnit costUnit,
                                    @NonNull EditCostUnitFragment fragment,
                                    int flowId) throws
            WrongFragmentArgumentsException, FlowIdNotSetException {

        if(costUnit == null){
            throw new WrongFragmentArgumentsException("cost unit can not be null");
        }
        if(flowId == 0){
            throw new FlowIdNotSetException("flow id is not set");
        }
        final Bundle b = new Bundle();
        b.putInt(KEY_FLOW_ID, flowId);
        b.putSerializable(KEY_COST_UNIT, costUnit);
        fragment.setArguments(b);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_cost_unit_edit_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view lookups and listeners below need the inflated layout, and refreshUI depends on
        // them having run.
        if(null != view){
            etNameValue = (EditText) view.findViewById(R.id.etNameValue);
            // Leaving the name field checks that it is not empty. Returning to it clears the error
            // state (see onEditNameStateChanged).
            etNameValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onFocusChanged();
                    onEditNameStateChanged(hasFocus);
                }
            });

            txtDescriptionValue = (TextView) view.findViewById(R.id.txtDescriptionValue);
            txtStartValue = (TextView) view.findViewById(R.id.txtStartValue);

            view.findViewById(R.id.llDescriptionWrapper).setOnClickListener(this);
            view.findViewById(R.id.llTypeWrapper).setOnClickListener(this);

            // Called only after all three views are assigned, because refreshUI writes into them.
            refreshUI();
        }
    }

    /**
     * Hook for subclasses, run on every focus change of the name field before the validation step.
     */
    protected void onFocusChanged() {
        // do nothing
    }

    protected void onEditNameStateChanged(boolean hasFocus) {
        if(!hasFocus){
            UIHandler.setupErrorIfNecessary(
                    etNameValue,
                    new UIHandler.CheckType[]{
                    UIHandler.CheckType.NOT_EMPTY
            });
        }else{
            EditTextHandler.setNormal(etNameValue);
        }
    }


    @Override
    public void onCostUnitFetched(CostUnit item) {
        showProgress(false);
    }

    /**
     * Builds the service on first use with this fragment as its delegate, then keeps returning
     * that same instance.
     */
    protected CostUnitService getService() {
        if(null == mService){
            mService = CostUnitService.createForDelegate(this);
        }
        return mService;
    }

    /**
     * With no cost unit, the exception is reported and the fields keep their current text.
     */
    private void refreshUI() {
        try
        {
            final CostUnit costUnit = getCostUnit();
            etNameValue.setText(costUnit.getName());
            txtDescriptionValue.setText(costUnit.getDescription());
            txtStartValue.setText(costUnit.getStatus().getTitle());
        } catch(CostUnitNotSetException e)
        {
           Analytics.reportException(e);
        }
    }

    /**
     * Saves the current mCostUnit rather than the original argument, so a cost unit replaced by a
     * sub-editor event survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_COST_UNIT, mCostUnit);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNextBatchFetched(ResponseList<CostUnit> cus) {
        showProgress(false);

    }

    @Override
    public void onNewListFetched(ResponseList<CostUnit> cus) {
        showProgress(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments. On a fresh start the cost unit and the
        // flow id are read from the arguments.
        if(null != savedInstanceState){
            mCostUnit = (CostUnit) savedInstanceState.getSerializable(KEY_COST_UNIT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }else{
            mCostUnit = (CostUnit) getArguments().getSerializable(KEY_COST_UNIT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
        // The receiver comes from an overridable factory, so a subclass can register its own
        // receiver subclass.
        addEventReciever(getEventReciever());
    }

    @NonNull
    protected CostUnit getCostUnit() throws CostUnitNotSetException {
        if(null == mCostUnit){
            throw new CostUnitNotSetException("cost unit is not set");
        }
        return mCostUnit;
    }

    @Override
    public void onCostUnitUpdated(CostUnit cu) {
        // The event copies mFlowId and mCostUnit when it is built, here before the back stack is
        // popped.
        SimpleBus.getBus().post(new EventCostUnitChanged());
        popBackStack();
        showProgress(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_save is handled here and reports true. Any other item goes to the
        // superclass.
        boolean handled = true;
        final int itemId = item.getItemId();
        if(itemId == R.id.action_save) {
                onSaveActionClicked();
        }else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);
    }

    /**
     * Passes the mCostUnit field straight through instead of using getCostUnit, so any argument
     * problem shows up as WrongFragmentArgumentsException from newInstance and is only reported.
     */
    private void onTypeActionClicked() {

        try
        {
            addFragment(
                    EditCostUnitStatusEnumFragment.newInstance(
                            mCostUnit,
                            getFlowId()
                    )
            );
        } catch(WrongFragmentArgumentsException | FlowIdNotSetException e)
        {
            Analytics.reportException(e);
        }
    }

    protected void onSaveActionClicked(){
        saveValues();
    }

    protected EditCostUnitFragmentEventReceiver getEventReciever() {
        return new EditCostUnitFragmentEventReceiver();
    }

    @Override
    public void onClick(View view) {
        // Copies the typed name into the cost unit before branching, so a sub-editor opened next
        // gets the current name.
        saveValues();
        final int viewId = view.getId();
        if(viewId == R.id.llDescriptionWrapper){
            onDescriptionRowClicked();
        }else if(viewId == R.id.action_save){
            onSaveActionClicked();
        }else if( viewId == R.id.llTypeWrapper){
            onTypeActionClicked();
        }
    }

    /**
     * Only the name is copied from the UI; description and status change only through sub-editor
     * events.
     */
    private void saveValues() {
        try
        {
            getCostUnit().setName(etNameValue.getText().toString());
        } catch(CostUnitNotSetException e)
        {
            Analytics.reportException(e);
        }
    }

    /**
     * Opens the description editor with the current cost unit and the flow id. getFlowId creates
     * an id if none is set, so that value is not zero.
     */
    private void onDescriptionRowClicked() {
        try
        {
            addFragment(
                    EditCostUnitDescriptionTextEditFragment.newInstance(getCostUnit(), getFlowId())
            );
        } catch(CostUnitNotSetException | WrongFragmentArgumentsException |
                FlowIdNotSetException e)
        {
           Analytics.reportException(e);
        }
    }

    /**
     * Lazily assigns an id. On a first call with mFlowId at 0, a new id is created and stored.
     * Later calls, and a recreated fragment via saved state, return that same id.
     */
    public int getFlowId() {
        if(mFlowId == 0){
            mFlowId = FragmentHandler.createFlowId();
        }
        return mFlowId;
    }

    /**
     * Posted after a successful update. It carries the flow id and cost unit as they were when the
     * event was built.
     */
    public class EventCostUnitChanged extends EventBase {

        private final int flowId;
        private final CostUnit costUnit;

        public EventCostUnitChanged() {
            super(EditCostUnitFragment.this);
            flowId = EditCostUnitFragment.this.mFlowId;
            costUnit = EditCostUnitFragment.this.mCostUnit;
        }

        public CostUnit getCostUnit() {
            return costUnit;
        }

    }
    /**
     * Handed to addEventReciever in onCreate. Its subscribed methods react to the status and
     * description sub-editors.
     */
    protected class EditCostUnitFragmentEventReceiver {

        @Subscribe
        public void onEventCostUnitStatusChanged(EditCostUnitStatusEnumFragment.
                                                             EventCostUnitStatusChanged event){
            // Events from other flows carry a different id and are ignored, so only sub-editors
            // opened from this screen update it.
            if(getFlowId() == event.getFlowId()) {
                refreshUI(event.getCostUnit());
            }
        }
        @Subscribe
        public void onEventCostUnitDescriptionChanged(EditCostUnitDescriptionTextEditFragment.
                                                              EventCostUnitDescriptionChanged event){
            if(getFlowId() == event.getFlowId()) {
                refreshUI(event.getCostUnit());
            }
        }
    }
    /**
     * Replaces the held cost unit with the one from the event, then redraws the fields from it.
     */
    private void refreshUI(CostUnit costUnit) {
        mCostUnit = costUnit;
        refreshUI();
    }

    /**
     * Thrown by getCostUnit when no cost unit is held. Every catch site here only reports it.
     */
    public class CostUnitNotSetException extends BaseException {
        public CostUnitNotSetException(String s) {
            super(s);
        }
    }
}
