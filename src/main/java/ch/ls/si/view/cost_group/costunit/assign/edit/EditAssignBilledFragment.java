/*
 * Yes/no screen that sets the billed flag of one effort and announces the change on the event bus.
 * The effort is stored under the Assign class simple name in both the arguments and the saved
 * state, and it is read back from state when present and from the arguments otherwise.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.os.Bundle;

import ch.dorroria.basecore.R;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.model.Assign;
import ch.ls.si.view.base.YesOrNoOptionsFragment;

public final class EditAssignBilledFragment
        extends YesOrNoOptionsFragment
{
    private static final String TAG = EditAssignBilledFragment.class.getSimpleName();
    private Assign mAssign;

    protected Assign getAssign() {
        return mAssign;
    }

    public static EditAssignBilledFragment newInstance(Assign assign) {
        if(assign == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        // The same key is used for the arguments and the saved state, so onCreate reads either
        // with one lookup.
        b.putSerializable(Assign.class.getSimpleName(), assign);
        EditAssignBilledFragment fragment = new EditAssignBilledFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Assign.class.getSimpleName(), mAssign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAssign = (Assign) savedInstanceState.getSerializable(Assign.class.getSimpleName());
        } else {
            mAssign = (Assign) getArguments().getSerializable(Assign.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.billed);
    }

    @Override
    protected void onValueSelected(final boolean yn) {
        // set billed flag for passed effort
        final Assign asgn = getAssign();
        // Writes the flag directly onto the effort; no service request is made from here.
        asgn.setBilled(yn);
        // An update event is posted on every selection, even when the chosen value equals the
        // current one.
        SimpleBus.getBus().post(new EventOverviewUpdated(asgn));
    }

    @Override
    public Boolean getCurrentValue() {
        final Assign asgn = getAssign();
        // Supplies the value that the yes/no base marks as currently chosen.
        return asgn.getBilled();
    }

}
