/*
 * Creation screen for a cost unit, built on the cost unit edit fragment. It always reports edit
 * mode, enables every text field once the view exists, and on save shows progress and sends a
 * create request for the held cost unit through the cost unit service. newInstance applies the
 * same null and nonzero flow id checks as the other editors and leaves bundle setup to the
 * parent's setupArgs.
 */
package ch.ls.si.view.cost_group.costunit.inline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.service.CostUnitService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class CreateCostUnitFragment extends EditCostUnitFragment {

    /**
     * Always true, regardless of the cost unit passed in.
     */
    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * A null cost unit throws WrongFragmentArgumentsException and flowId 0 throws
     * FlowIdNotSetException before setupArgs runs.
     */
    public static CreateCostUnitFragment newInstance(@NonNull CostUnit costUnit, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        if (costUnit == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
			throw new FlowIdNotSetException("flow id is not set");
		}
        
        CreateCostUnitFragment fragment = new CreateCostUnitFragment();
        setupArgs(costUnit, fragment, flowId);
        return fragment;
    }

    // lifecycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the parent has finished setting up the view; getView() here is the
        // same view passed in.
        UIHandler.enableAllEditTexts(getView());
    }

    // overrides
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String getActionBarTitle() {
        return getString(R.string.create_cost_unit);
    }

    @Override
    protected void onSaveActionClicked() {
        // The parent's save handling runs first, before the create request is sent.
        super.onSaveActionClicked();

        // If getCostUnit throws CostUnitNotSetException, no request is sent and the exception is
        // only reported to Analytics.
        try {
            showProgress(true);
            CostUnit cu = getCostUnit();
            CostUnitService service = getService();
            service.startRequestCreateCostUnit(cu);
        } catch (EditCostUnitFragment.CostUnitNotSetException ignored) {
            Analytics.reportException(ignored);
        }
    }
}
