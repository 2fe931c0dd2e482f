/*
 * Lets the user edit a cost unit's description as free text and announces each update on the
 * shared bus. newInstance packs the cost unit and a nonzero flow id into the arguments. onCreate
 * reads them back from the saved state when there is one and from the arguments otherwise, and
 * onSaveInstanceState writes them out again. The overrides read the starting text from the held
 * cost unit, write edits straight onto that same object, and post an event that carries the flow
 * id and the cost unit reference.
 */
package ch.ls.si.view.cost_group.costunit.edit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.CostUnit;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditCostUnitDescriptionTextEditFragment extends EditTextFragment {

    private static final String TAG = EditCostUnitDescriptionTextEditFragment.class.getSimpleName();

    /**
     * The same keys serve both the arguments bundle and the saved state, so onCreate reads either
     * bundle the same way.
     */
    private static final String KEY_COST_UNIT = "KEY_COST_UNIT";
    private static final String KEY_FLOW_ID   = "KEY_FLOW_ID";

    // member vars
    // -----------------------------------------------------------------------------------------------------------------

    private CostUnit mCostUnit;
    /**
     * Set from the bundle in onCreate and copied into every posted event, where getFlowId exposes
     * it to listeners.
     */
    private int      mFlowId;

    /**
     * Returns the field that onCreate assigns; before onCreate has run it is still null.
     */
    @NonNull
    protected CostUnit getCostUnit() {
        return mCostUnit;
    }

    /**
     * Validates before building the bundle: a null cost unit throws
     * WrongFragmentArgumentsException and flowId 0 throws FlowIdNotSetException, while for example
     * flowId 7 is stored and read back in onCreate.
     */
    public static EditCostUnitDescriptionTextEditFragment newInstance(@NonNull CostUnit costUnit, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (costUnit == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id is not set");
        }

        Bundle b = new Bundle();
        b.putSerializable(KEY_COST_UNIT, costUnit);
        b.putInt(KEY_FLOW_ID, flowId);

        EditCostUnitDescriptionTextEditFragment fragment = new EditCostUnitDescriptionTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    // lifecycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current fields, including any description already written onto the cost unit,
        // before the base class adds its own state.
        outState.putSerializable(KEY_COST_UNIT, mCostUnit);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state takes priority over the arguments; the arguments branch expects the
        // fragment to have been built by newInstance, since it reads them without a null check.
        if (savedInstanceState != null) {
            mCostUnit = (CostUnit) savedInstanceState.getSerializable(KEY_COST_UNIT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mCostUnit = (CostUnit) getArguments().getSerializable(KEY_COST_UNIT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the inflated view is returned for the fragment to attach, not
        // added to container here.
        return inflater.inflate(R.layout.f_text_area, container, false);
    }

    @NonNull
    @Override
    public String getActionBarTitle() {
        return getString(R.string.description);
    }

    // overrides
    // -----------------------------------------------------------------------------------------------------------------

    protected boolean setNewValue(String text) {
        // Mutates the held cost unit in place, so the event objects and any other holder of that
        // reference see the new text, and it always reports success.
        CostUnit cu = getCostUnit();
        cu.setDescription(text);
        return true;
    }

    @NonNull
    protected String getCurrentValueAsText() {
        // Reads from the same object that setNewValue writes, so after an edit this returns the
        // edited text.
        CostUnit cu = getCostUnit();
        return cu.getDescription();
    }

    @Override
    protected void onEditTextCreated(EditText et) {
        // nothing special to do
    }

    @Override
    protected void notifyItemUpdated() {
        // The event's constructor captures mFlowId and mCostUnit at posting time.
        SimpleBus.getBus().post(new EventCostUnitDescriptionChanged());
    }

    /**
     * event indicating that the description of the given cost unit has changed
     */
    public class EventCostUnitDescriptionChanged extends EventBase {
        /**
         * An inner class, so it can only be created from a fragment instance, and it keeps the
         * fragment's cost unit reference rather than a separate object.
         */
        private final CostUnit costUnit;
        private final int flowId;

        public EventCostUnitDescriptionChanged() {
            // The fragment itself is passed to EventBase as the source of the event.
            super(EditCostUnitDescriptionTextEditFragment.this);
            this.flowId = mFlowId;
            this.costUnit = mCostUnit;
        }

        public int getFlowId() {
            return flowId;
        }

        public CostUnit getCostUnit() {
            return costUnit;
        }
    }
}
