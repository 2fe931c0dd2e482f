/*
 * Abstract editor screen for one Expense: it shows the expense's fields in a single inline layout,
 * copies typed text back into it, and opens a separate sub-editor fragment for each choice field.
 * On first creation the expense comes from the arguments written by setupArgs, and a unit type
 * service is created and asked for unit types. After recreation, both the expense and that service
 * come back from the saved state instead. Each wrapper click first saves the typed text, then
 * pushes a sub-editor with the same expense and flow id. The sub-editor's update events return
 * through the bus receiver, which takes the new expense only when the flow id matches and then
 * redraws. When onCostUpdated is called, the screen pops itself and posts a cost-updated event
 * carrying the expense's parent.
 */
package ch.ls.si.view.cost_group.panel.project.old.expense;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventCostUpdated;
import ch.ls.si.model.Unit;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.service.CostService;
import ch.ls.si.model.service.ExpenseService;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostDateFragment;
import ch.ls.si.view.cost_group.costunit.assign.edit.EditCostFragment;
import ch.ls.si.view.cost_group.edit.EditCostParentTypeFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.edit.EditExpenseDescriptionFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.edit.EditExpensePositionTypeFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.edit.EditExpenseUnitTypeFragment;
import ch.ls.si.view.cost_group.panel.project.old.expense.edit.EditExpenseVatIncludedFragment;
import ch.ls.si.view.helpers.Expense;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class EditExpenseFragment extends EditCostFragment implements
        ExpenseService.ExpenseServiceable, UnitTypeService.UnitTypeServicable, View.OnClickListener {

    private static final String KEY_UNIT_TYPE_SERVICE = "KEY_UNIT_TYPE_SERVICE";
    /**
     * One key serves both the argument bundle written by setupArgs and the saved instance state,
     * so onCreate reads the expense the same way in either case.
     */
    private static final String KEY_EXPENSE = "KEY_EXPENSE";
    private static final String TAG = EditExpenseFragment.class.getSimpleName();

    /**
     * Protected so subclasses can attach listeners; these and the private views stay null until
     * setupUI runs, and every use checks for null.
     */
    protected @Nullable EditText etArticleNumberValue;
    protected @Nullable EditText etNameValue;
    protected @Nullable EditText etAmountValue;
    protected @Nullable EditText etCostValue;
    protected @Nullable EditText etVatInPercentValue;

    private @Nullable TextView txtTypeValue;
    private @Nullable TextView txtEntityValue;
    private @Nullable TextView txtPositionTypeValue;
    private @Nullable TextView txtDateValue;
    private @Nullable TextView txtDescriptionValue;
    private @Nullable TextView txtUnitValue;
    private @Nullable TextView txtCostTypeValue;

    /**
     * Created lazily by getCostService with this fragment as delegate, so the service's callbacks
     * land in onCostUpdated, onCostDeleted and onCostGroupFetched.
     */
    private ExpenseService mService;

    /**
     * The expense under edit; refreshUI(Unit) and matching bus events replace it, and while it is
     * null getCost throws.
     */
    private Expense mExpense;
    private UnitTypeService mUnitTypeService;

    @Override
    protected CostService getCostService() {
        if (mService == null) mService = ExpenseService.createForDelegate(this);
        return mService;
    }

    @Override
    protected boolean saveInputs() {

        // Stays true unless the amount, cost or VAT setter rejects its text; if no expense is set,
        // the exception is reported and true is still returned.
        boolean saved = true;
        try {

            Expense expense = getCost();

            // Redraws the entity label from the expense's current parent before the typed text is
            // copied in.
            refreshEntityValue();

            if (etArticleNumberValue != null) {
                expense.setNumber(etArticleNumberValue.getText().toString());
            }

            if (etNameValue != null) {
                expense.setName(etNameValue.getText().toString());
            }

            // Amount, cost and VAT each get their own try, so a rejected value in one still lets
            // the others be stored; number and name are always copied before them.
            try {
                if (etAmountValue != null) {
                    expense.setAmount(etAmountValue.getText().toString());
                }
            }
            catch (Expense.ExpenseException e) {
                saved = false;
            }

            try {
                if (etCostValue != null) {
                    expense.setCost(etCostValue.getText().toString());
                }
            }
            catch (Expense.ExpenseException e) {
                saved = false;
            }

            try {
                if (etVatInPercentValue != null) {
                    expense.setVat(etVatInPercentValue.getText().toString());
                }
            } catch (Expense.ExpenseException e) {
                saved = false;
            }

        }
        catch (EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);
        }

        return saved;
    }

    @Override
    protected void refreshEntityValue() {

        // Does nothing before setupUI; with no expense set the exception is swallowed and the
        // label keeps its text.
        if (txtEntityValue != null) {

            try {

                Expense expense = getCost();
                String entityName;

                try {
                    entityName = expense.getParent().getName();
                }
                catch (Unit.CostException e) {
                    // When getParent throws, the none-selected text is shown; the good-string
                    // check below still runs on it.
                    String defaultMsg = getString(R.string.adit_expense_screen_none_selected);
                    entityName = defaultMsg;
                }

                // A parent whose name StringHandler rejects is shown with the pending text
                // instead.
                if (!StringHandler.isGoodString(entityName)) {
                    entityName = getString(R.string.edit_expense_screen_pending);
                }

                txtEntityValue.setText(entityName);

            } catch (EditCostFragment.EditEffortFragmentException e) {}
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the unit type service too means a recreated fragment keeps its edits and does not
        // request unit types again.
        outState.putSerializable(KEY_EXPENSE, mExpense);
        outState.putSerializable(KEY_UNIT_TYPE_SERVICE, mUnitTypeService);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mExpense = (Expense) savedInstanceState.getSerializable(KEY_EXPENSE);
            mUnitTypeService = (UnitTypeService) savedInstanceState.getSerializable(KEY_UNIT_TYPE_SERVICE);
        }
        else {
            // Arguments must have been set through setupArgs; without them getArguments returns
            // null and the next line throws.
            Bundle args = getArguments();
            mExpense = (Expense) args.getSerializable(KEY_EXPENSE);
            mUnitTypeService = UnitTypeService.createForDelegate(this);
            // The answer arrives in onUnitTypesFetched, which may fill in the expense's unit type.
            mUnitTypeService.requestUnitTypes();
        }

        // Registers the inner receiver whose subscribed methods take updates from the sub-editors.
        addEventReciever(new editExpenseFragmentEventReciever());
    }

    @Override
    protected Expense getCost() throws EditCostFragment.EditEffortFragmentException {
        if (mExpense != null) return mExpense;
        else throw new EditCostFragment.EditEffortFragmentException("expense is not set");
    }

    /**
     * Rejects a null expense and a flow id of 0, then stores the expense under KEY_EXPENSE and the
     * flow id under the literal "KEY_FLOW_ID".
     */
    protected static void setupArgs(Expense cost, int flowId, EditExpenseFragment fragment) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (cost == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id not assign");
        }
        Bundle b = new Bundle();
        b.putSerializable(KEY_EXPENSE, cost);
        b.putInt("KEY_FLOW_ID", flowId);
        fragment.setArguments(b);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.f_expense_edit_inline, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) setupUI(view);
    }

    @Override
    public void onClick(View view) {
        // Saving first copies the typed text into the expense before it is handed to a sub-editor,
        // so those edits travel with it.
        saveInputs();
        // library R ids are not constant, so no switch
        int id = view.getId();
        if (id == R.id.llTypeWrapper) {
            onTypeWrapperClicked();
        } else if (id == R.id.llEntityWrapper) {
            onEntityWrapperClicked();
        } else if (id == R.id.llPositionTypeWrapper) {
            onPositionTypeWrapperClicked();
        } else if (id == R.id.llDateWrapper) {
            onDateWrapperClicked();
        } else if (id == R.id.llDescriptionWrapper) {
            onDescriptionWrapperClicked();
        } else if (id == R.id.llUnitWrapper) {
            onUnitWrapperClicked();
        } else if (id == R.id.llCostTypeWrapper) {
            onCostTypeWrapperClicked();
        }
    }

    private void onTypeWrapperClicked() {
        try {
            // Each sub-editor gets the current expense and this flow id, so its update event is
            // matched back to this screen; failures are only reported.
            addFragment(EditCostParentTypeFragment.newInstance(getCost(), getFlowId()));
        }
        catch (WrongFragmentArgumentsException | EditCostFragment.EditEffortFragmentException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * Every wrapper in the layout must exist, since its listener is set without a null check;
     * refreshUI then fills the freshly bound views.
     */
    protected void setupUI(View view) {

        view.findViewById(R.id.llTypeWrapper).setOnClickListener(this);
        view.findViewById(R.id.llEntityWrapper).setOnClickListener(this);
        view.findViewById(R.id.llPositionTypeWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDateWrapper).setOnClickListener(this);
        view.findViewById(R.id.llDescriptionWrapper).setOnClickListener(this);
        view.findViewById(R.id.llUnitWrapper).setOnClickListener(this);
        view.findViewById(R.id.llCostTypeWrapper).setOnClickListener(this);

        txtTypeValue = (TextView) view.findViewById(R.id.txtTypeValue);
        txtEntityValue = (TextView) view.findViewById(R.id.txtEntityValue);
        txtPositionTypeValue = (TextView) view.findViewById(R.id.txtPositionTypeValue);
        txtDateValue = (TextView) view.findViewById(R.id.txtDateValue);
        etArticleNumberValue = (EditText) view.findViewById(R.id.etArticleNumberValue);
        etNameValue = (EditText) view.findViewById(R.id.etNameValue);
        txtDescriptionValue = (TextView) view.findViewById(R.id.txtDescriptionValue);
        etAmountValue = (EditText) view.findViewById(R.id.etAmountValue);
        etCostValue = (EditText) view.findViewById(R.id.etCostValue);
        txtUnitValue = (TextView) view.findViewById(R.id.txtUnitValue);
        etVatInPercentValue = (EditText) view.findViewById(R.id.etVatInPercentValue);
        txtCostTypeValue = (TextView) view.findViewById(R.id.txtCostTypeValue);
        refreshUI();
    }

    @Override
    protected void refreshUI(Unit cost) {
        // Any Unit passed here must be an Expense, or the cast throws.
        mExpense = (Expense) cost;
        refreshUI();
    }

    @Override
    protected void refreshUI() {

        try {

            Expense expense = getCost();

            // If the parent type cannot be read, the type label keeps whatever text it had.
            if (txtTypeValue != null) {
                try {
                    txtTypeValue.setText(expense.getParentType().getTitle(getActivity()));
                } catch (Unit.CostException e) {
                }
            }

            try {
                if (txtEntityValue != null) {
                    txtEntityValue.setText(expense.getParent().getName());
                }
            } catch (Unit.CostException e) {
            }

            if (txtPositionTypeValue != null) {
                txtPositionTypeValue.setText(expense.getPositionType().getTitle(getActivity()));
            }

            // The entity label is written again here; when getParent throws, it is emptied.
            if (txtEntityValue != null) {
                try {
                    txtEntityValue.setText(expense.getParent().getName());
                } catch (Unit.CostException e) {
                    txtEntityValue.setText("");
                }
            }

            // The remaining values are read straight from the expense and written without catching
            // anything beyond the outer missing-expense case.
            if (txtDateValue != null) txtDateValue.setText(expense.getDateAsText());

            if (txtUnitValue != null) {
                txtUnitValue.setText(expense.getUnitTypeAsString());
            }

            if (txtCostTypeValue != null) {
                txtCostTypeValue.setText(expense.getVatIncluded().getTitle(getActivity()));
            }

            if (txtDescriptionValue != null) {
                txtDescriptionValue.setText(expense.getDescription());
            }

            // Setting text fires any TextWatcher a subclass attached, so a redraw after setupUI
            // counts as a text change.
            if (etArticleNumberValue != null) {
                etArticleNumberValue.setText(expense.getNumber());
            }

            if (etNameValue != null) {
                etNameValue.setText(expense.getName());
            }

            if (etAmountValue != null) {
                etAmountValue.setText(expense.getAmountAsText());
            }

            if (etCostValue != null) {
                etCostValue.setText(expense.getCostAsText());
            }

            if (etVatInPercentValue != null) {
                etVatInPercentValue.setText(expense.getVatAsText());
            }

        } catch (EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);
        }
    }

    private void onCostTypeWrapperClicked() {
        try {
            addFragment(EditExpenseVatIncludedFragment.newInstance(getCost(), getFlowId()));
        }
        catch (WrongFragmentArgumentsException | FlowIdNotSetException | EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);
        }
    }

    private void onUnitWrapperClicked() {
        try {
            addFragment(EditExpenseUnitTypeFragment.newInstance(getCost(), getUnitTypeService(), getFlowId()));
        }
        catch (EditCostFragment.EditEffortFragmentException | FlowIdNotSetException | WrongFragmentArgumentsException | EditExpenseException e) {
            Analytics.reportException(e);
        }
    }

    private void onDescriptionWrapperClicked() {
        try {
            addFragment(EditExpenseDescriptionFragment.newInstance(getCost(), getFlowId()));
        }
        catch (WrongFragmentArgumentsException | FlowIdNotSetException | EditCostFragment.EditEffortFragmentException e) {
            Analytics.reportException(e);
        }
    }

    private void onDateWrapperClicked() {
        try {
            addFragment(EditCostDateFragment.newInstance(getCost(), getFlowId()));
        }
        catch (EditCostFragment.EditEffortFragmentException | FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    private void onPositionTypeWrapperClicked() {
        try {
            addFragment(EditExpensePositionTypeFragment.newInstance(getCost(), getFlowId()));
        }
        catch (EditCostFragment.EditEffortFragmentException | FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onUnitTypesFetched(ArrayList<UnitType> items) {
        // A null or empty list changes nothing, and the UI is not refreshed; nor is a closed
        // editor's, which the shared callbacks still reach.
        if (items != null && items.size() != 0 && getActivity() != null) {
            try {
                Expense expense = getCost();
                // Only an expense without a unit type gets one: the first fetched item whose type
                // is the expense's position type, compared by reference. If none matches, it stays
                // null.
                if (expense.getUnitType() == null) {
                    Iterator<UnitType> itr = items.iterator();
                    UnitType item;
                    while (itr.hasNext()) {
                        item = itr.next();
                        if (item.getType() == expense.getPositionType()) {
                            expense.setUnitType(item);
                            break;
                        }
                    }
                }
                // Typed text is saved before refreshUI, because refreshUI rewrites the edit fields
                // from the expense and would otherwise discard unsaved input.
                saveInputs();
                refreshUI();
            }
            catch (EditCostFragment.EditEffortFragmentException e) {}
        }
    }

    /**
     * Throws when neither onCreate path has set the service, for example before onCreate runs.
     */
    private UnitTypeService getUnitTypeService() throws EditExpenseException {
        if (mUnitTypeService != null) return mUnitTypeService;
        else throw new EditExpenseException("unit type service not set");
    }

    /**
     * Each handler ignores events from other flows; a matching one replaces the expense wholesale
     * and redraws, without saving text typed since the last click.
     */
    private class editExpenseFragmentEventReciever {

        @Subscribe
        public void onEventEditExpenseVatIncludedUpdated(EditExpenseVatIncludedFragment.EventEditExpenseVatIncludedUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                mExpense = event.getExpense();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventExpensePositionUpdated(EditExpensePositionTypeFragment.EventExpensePositionUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                mExpense = event.getExpense();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventCostDateUpdated(EditCostDateFragment.EventCostDateUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                // The date sub-editor reports a general cost, which is cast back to Expense.
                mExpense = (Expense) event.getCost();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventExpenseDescriptionUpdated(EditExpenseDescriptionFragment.EventExpenseDescriptionUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                mExpense = event.getExpense();
                refreshUI();
            }
        }

        @Subscribe
        public void onEventExpenseUnitTypeUpdated(EditExpenseUnitTypeFragment.EventExpenseUnitTypeUpdated event) {
            if (getFlowId() == event.getFlowId()) {
                mExpense = event.getExpense();
                refreshUI();
            }
        }
    }

    /**
     * Thrown only by getUnitTypeService and caught in onUnitWrapperClicked.
     */
    private class EditExpenseException extends BaseException {
        public EditExpenseException(String msg) {
            super(msg);
        }
    }

    @Override
    public void onCostUpdated(Unit cost) {
        // The screen is popped first; if getParent then throws, the exception is reported and no
        // update event is posted.
        popBackStack();
        try {
            Parent parent = cost.getParent();
            SimpleBus.getBus().post(new EventCostUpdated(this, parent, cost));
        }
        catch (Unit.CostException e) {
            Analytics.reportException(e);
        }
    }

    /**
     * These service callbacks are left empty here.
     */
    @Override
    public void onCostDeleted(Pageable group, Unit cost) {

    }

    @Override
    public void onCostGroupFetched(Pageable costGroup) {

    }

    @Override
    protected void onSaveActionClicked() {
        // The base save only copies inputs into the expense; a subclass such as
        // UpdateExpenseFragment sends the request.
        saveInputs();
    }
}
