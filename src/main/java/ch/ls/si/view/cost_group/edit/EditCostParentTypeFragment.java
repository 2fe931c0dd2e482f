/*
 * Lists every ParentType as options and lets the user set the type of a cost Unit. The Unit and a
 * flow id come from newInstance arguments and are restored from saved state together with the last
 * type picked here. Choosing a new type, or any type when the current one cannot be read, sets it
 * on the Unit, clears the Unit's parent, redraws the list and posts an EventCostParentTypeUpdated
 * with the flow id and cost. On back press an EventParentTypeChanged is posted if a type was
 * picked.
 */
package ch.ls.si.view.cost_group.edit;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.ParentType;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventParentTypeChanged;
import ch.ls.si.model.Unit;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

import java.io.Serializable;

public final class EditCostParentTypeFragment extends EnumOptionsFragment {
  private static final String KEY_COST = "KEY_COST";
  private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
  private static final String TAG = EditCostParentTypeFragment.class.getSimpleName();
  private Unit mCost;
  private int mFlowId;
  /**
   * Stays null until the user picks a type here or it is restored; onBackPressed posts only when
   * it is set.
   */
  private ParentType mParentType;

  /**
   * @return the cost
   */
  protected Unit getCost() {
    return mCost;
  }

  /**
   * Static constructor.
   *
   * @throws FlowIdNotSetException if the flow id is zero
   */
  public static EditCostParentTypeFragment newInstance(Unit ce, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {

    if (ce == null) {
      throw new WrongFragmentArgumentsException("must pass bundle");
    }
    if (flowId == 0) {
      throw new FlowIdNotSetException("flow id is not set");
    }

    final Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_COST, ce);
    bundle.putInt(KEY_FLOW_ID, flowId);

    final EditCostParentTypeFragment f = new EditCostParentTypeFragment();
    f.setArguments(bundle);

    return f;
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_COST, mCost);
    outState.putInt(KEY_FLOW_ID, mFlowId);

    // The type is stored only once set, so onCreate leaves the field null when the key is absent.
    if (mParentType != null) {
      outState.putSerializable(ParentType.class.getSimpleName(), mParentType);
    }
    super.onSaveInstanceState(outState);
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      mCost = (Unit) savedInstanceState.getSerializable(KEY_COST);
      mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
      final Serializable pt = savedInstanceState.getSerializable(ParentType.class.getSimpleName());
      if (pt != null) {
        mParentType = (ParentType) pt;
      }
    } else {
      mCost = (Unit) getArguments().getSerializable(KEY_COST);
      mFlowId = getArguments().getInt(KEY_FLOW_ID);
    }
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.type);
  }

  @Override
  protected void setupAdapterRow(final Object item, final OptionsViewHolder viewHolder) {
    final ParentType option = (ParentType) item;
    String txt = option.getTitle(getActivity());
    viewHolder.label.setText(txt);

    try {
      Unit ce = getCost();
      // Enum constants are singletons, so identity comparison is enough to find the checked row.
      if (option == ce.getParentType()) {
        viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
      } else {
        viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
      }
    } catch (Unit.CostException nge) {
      viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
    }
  }

  @Override
  protected void onRowSelected(final int position) {
    Log.v(TAG, "onRowSelected");
    final ParentType selected = (ParentType) listView.getItemAtPosition(position);

    Unit ce = getCost();

    try {
      if (ce.getParentType() != selected) {
        saveAndNotify(ce, selected);
      }
    } catch (Unit.CostException nge) {
      saveAndNotify(ce, selected);
    }
  }

  /**
   * The parent is cleared whenever the type changes, so a parent chosen under the earlier type is
   * not kept.
   */
  private void saveAndNotify(final Unit ce, final ParentType selected) {
    mParentType = selected;
    ce.setType(selected);
    ce.setParent(null);
    mAdapter.notifyDataSetChanged();

    SimpleBus.getBus().post(new EventCostParentTypeUpdated());
  }

  /**
   * Inner class: the constructor copies this fragment's flow id and cost at posting time, so
   * receivers can match the event to their flow.
   */
  public class EventCostParentTypeUpdated extends EventBase {
    private final int flowId;
    private final Unit cost;

    public EventCostParentTypeUpdated() {
      super(EditCostParentTypeFragment.this);
      this.flowId = mFlowId;
      this.cost = mCost;
    }

    public int getFlowId() {
      return flowId;
    }

    public Unit getCost() {
      return cost;
    }
  }

  @Override
  public boolean onBackPressed() {

    if (mParentType != null) {
      SimpleBus.getBus().post(new EventParentTypeChanged(mParentType));
    }

    return false;
  }

  /**
   * Get enums.Values
   */
  @Override
  protected Enum<?>[] getEnumValues() {
    // One row per ParentType, in declaration order.
    return ParentType.values();
  }

}
