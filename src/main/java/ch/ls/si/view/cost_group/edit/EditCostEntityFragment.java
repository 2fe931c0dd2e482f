/*
 * Lets the user pick the parent that a cost Unit belongs to, from a list of parents that a
 * subclass's CostService loads in batches. The Unit and a flow id come from the arguments written
 * by setupArgs, and are restored from saved state when the fragment is recreated. The first call
 * to getAdapter creates the adapter and requests the first batch; the service answers through
 * onParentsListFetched, which appends that batch, and scrolling asks for the next one. Choosing a
 * row that differs from the current parent sets it on the Unit, redraws the checkmarks and calls
 * notifyCostEntityChanged, which each subclass supplies.
 */
package ch.ls.si.view.cost_group.edit;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Unit;
import ch.ls.si.model.service.CostService;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.LazyListOptionsFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class EditCostEntityFragment extends LazyListOptionsFragment implements CostService.CostServiceable, ExpenseService.ExpenseServiceable {
  /**
   * The same keys serve the arguments bundle and the saved-state bundle, so onCreate reads either
   * source the same way.
   */
  private static final String KEY_COST = "KEY_COST";
  private static final String TAG = EditCostEntityFragment.class.getSimpleName();
  private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
  /**
   * The cost being edited; onRowSelected changes its parent in place, and onSaveInstanceState
   * stores this object rather than the original arguments, so the pick survives recreation.
   */
  private Unit mCost;

  private EntityOptionAdapter mAdapter;
  protected int mFlowId;

  /**
   * Subclasses call this on a new instance before it is shown. A null cost or a flow id of zero
   * throws before any arguments are stored, so onCreate can rely on both keys being present; zero
   * counts as "no flow id".
   */
  protected static void setupArgs(final Unit ce, final EditCostEntityFragment fragment, final int flowId)
      throws WrongFragmentArgumentsException, FlowIdNotSetException {
    if (ce == null) {
      throw new WrongFragmentArgumentsException("must pass bundle");
    }
    if (flowId == 0) {
      throw new FlowIdNotSetException("flow id must not be zero");
    }
    final Bundle bundle = new Bundle();
    bundle.putInt(KEY_FLOW_ID, flowId);
    bundle.putSerializable(KEY_COST, ce);
    fragment.setArguments(bundle);
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(KEY_COST, mCost);
    outState.putInt(KEY_FLOW_ID, mFlowId);
    super.onSaveInstanceState(outState);
  }

  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Saved state wins over the arguments, and edit mode is switched off only on a fresh start,
    // not on restore.
    if (savedInstanceState != null) {
      mCost = (Unit) savedInstanceState.getSerializable(KEY_COST);
      mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
    } else {
      mCost = (Unit) getArguments().getSerializable(KEY_COST);
      mFlowId = getArguments().getInt(KEY_FLOW_ID);
      isInEditMode(false);
    }
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.entity);
  }

  @Override
  public void onParentsListFetched(List<Parent> parents) {
    // Batches are appended, not swapped in, so the first and later batches build one list;
    // addItems also clears the adapter's running flag so another batch can be requested.
    final EntityOptionAdapter a = getAdapter();
    a.addItems(parents);

    a.notifyDataSetChanged();
  }

  public abstract CostService getService();

  @Override
  public void onCostUpdated(Unit e) {
  }

  @Override
  public void onCostDeleted(Pageable ceg, Unit deleted) {
  }

  protected Unit getCost() {
    return mCost;
  }

  @Override
  protected EntityOptionAdapter getAdapter() {
    // Creating the adapter is what starts the first-batch request, so the list fills only after
    // something first calls getAdapter. If the Unit throws CostException while giving its parent
    // type, the exception is reported and the adapter stays empty.
    if (mAdapter == null) {
      mAdapter = new EntityOptionAdapter();

      try {
        CostService service = getService();
        Unit ce = getCost();
        service.getFirstBatchParentList(ce.getParentType());
      } catch (Unit.CostException e) {
        Analytics.reportException(e);
      }
    }

    return mAdapter;
  }

  protected abstract void notifyCostEntityChanged();

  @Override
  protected void onRowSelected(int position) {
    try {
      // The list rows are Parent objects, so the item at the clicked position is cast straight to
      // Parent.
      final Parent selectedParent = (Parent) listView.getItemAtPosition(position);
      Unit ce = getCost();
      Parent ep = ce.getParent();
      // Picking the current parent again does nothing; otherwise the Unit changes and the redraw
      // lets setupRow move the checkmark.
      if (!selectedParent.equals(ep)) {
        ce.setParent(selectedParent);

        OptionsFragment.OptionsAdapter a = getAdapter();

        a.notifyDataSetChanged();
        notifyCostEntityChanged();
      }
    } catch (Unit.CostException e) {
      Analytics.reportException(e);
    }
  }

  private class EntityOptionAdapter extends LazyLoadingAdapter {

    private List<Parent> _parents = new ArrayList<>();

    private EntityOptionAdapter() {
      super(getActivity());
    }

    public void addItems(final List<Parent> newParents) {
      // setItems can store any list reference, including null, so the list is rebuilt here before
      // appending.
      if (_parents == null) {
        _parents = new ArrayList<>();
      }

      _parents.addAll(newParents);

      isRunning(false);
    }

    public void setItems(final List<Parent> newParents) {
      _parents = newParents;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
      return _parents.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Parent getItem(int position) {
      return _parents.get(position);
    }

    /* (non-Javadoc)
     * @see ch.ls.core.fragments.OptionsFragment.OptionsAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View row, ViewGroup root) {
      return super.getView(position, row, root);
    }

    /* (non-Javadoc)
     * @see ch.ls.core.fragments.OptionsFragment.OptionsAdapter#setupRow(int, java.lang.Object, ch.ls.core.adapters.holders.OptionsViewHolder)
     */
    @Override
    protected void setupRow(final int position, final Object item, final OptionsViewHolder viewHolder) {
      // The checkmark compares ids, not equals as onRowSelected does: a row with id 7 is checked
      // when the cost's parent also has id 7. If the cost has no parent, getParent throws and
      // every row shows unchecked.
      final Parent parent = (Parent) item;
      final String txt = parent.getTitle();
      viewHolder.label.setText(txt);

      final Unit ce = getCost();
      try {
        final Parent ep = ce.getParent();
        if (parent.getId() == ep.getId()) {
          viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
          viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
      } catch (Unit.CostException nge) { // fails nothing selected
        viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
      }
    }

    @Override
    protected void startRequestMoreItems() {
      // After the base class's handling, the next batch is requested for the same parent type; its
      // result comes back through onParentsListFetched.
      super.startRequestMoreItems();
      try {
        final Unit ce = getCost();
        final ParentType type = ce.getParentType();
        final CostService s = getService();
        s.getNextBatchParentList(type);

      } catch (Unit.CostException e) {
        Analytics.reportException(e);
      }
    }

    @Override
    protected boolean isAllDataAppended() {
      try {
        return getService().isAllDataAppended(getCost().getParentType());
      } catch (Unit.CostException e) {
        // If the parent type cannot be read, loading is reported as not finished.
        return false;
      }
    }
  }

  @Override
  public void onCostGroupFetched(Pageable costGroup) {

  }
}
