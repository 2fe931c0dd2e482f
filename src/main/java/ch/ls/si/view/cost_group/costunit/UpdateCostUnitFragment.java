/*
 * Edit screen for an existing cost unit that enables all input fields and sends the edited cost
 * unit to the service when saved.
 */
package ch.ls.si.view.cost_group.costunit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.CostUnit;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.cost_group.costunit.inline.EditCostUnitFragment;

public final class UpdateCostUnitFragment
    extends EditCostUnitFragment
{

    /**
     * Rejects a null cost unit and a zero flow id with distinct checked exceptions before
     * setupArgs writes the arguments.
     */
    public static UpdateCostUnitFragment newInstance(CostUnit costUnit, int flowId)
        throws WrongFragmentArgumentsException, FlowIdNotSetException
    {
        if (costUnit == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id not set");
        }
        UpdateCostUnitFragment fragment = new UpdateCostUnitFragment();
        setupArgs(costUnit, fragment, flowId);
		return fragment;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // enable edit texts
        UIHandler.enableAllEditTexts(getView());
    }

    @Override
    protected void onSaveActionClicked() {
        // The base save handling runs first; then progress is shown and the update request is
        // sent, and a missing cost unit is only reported.
        super.onSaveActionClicked();

        try {
            showProgress(true);
            getService().startRequestUpdateCostUnit(getCostUnit());
        } catch (CostUnitNotSetException e) {
            Analytics.reportException(e);
        }
    }
}
