/*
 * Edits the hours of an Assign through the text field that EditTextFragment provides. The Assign
 * comes serialized in the arguments, or from saved state after the fragment is recreated. The
 * entered text is parsed into the Assign's hours, and an EventOverviewUpdated carrying that same
 * Assign is posted on the shared bus.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.model.Assign;

/**
 * Fragment used to edit the hours of an Assign.
 */
public final class EditAssignHoursFragment
        extends EditTextFragment {
    private static final String TAG = EditAssignHoursFragment.class.getSimpleName();
    private Assign mAssign;

    protected Assign getAssign() {
        return mAssign;
    }

    /**
     * A null Assign is rejected. The Assign is stored under its class's simple name, which is the
     * same key that onCreate and onSaveInstanceState read and write.
     */
    public static EditAssignHoursFragment newInstance(Assign a) {
        if (a == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(Assign.class.getSimpleName(), a);
        EditAssignHoursFragment asg = new EditAssignHoursFragment();
        asg.setArguments(b);
        return asg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Assign.class.getSimpleName(), mAssign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so hours edited before recreation are
        // kept instead of the Assign first passed in.
        if (savedInstanceState != null) {
            mAssign = (Assign) savedInstanceState.getSerializable(Assign.class.getSimpleName());
        } else {
            mAssign = (Assign)getArguments().getSerializable(Assign.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.hours);
    }

    @Override
    protected boolean setNewValue(String text) {
        boolean result = false;
        try {
            Assign eff = getAssign();
            // Parsing comes before setHours. If a NumberFormatException escapes the parse, it is
            // only logged, the hours stay unchanged and false is returned.
            float newval = StringHandler.floatFromStringOrZero(text);
            eff.setHours(newval);
            result = true;
        } catch (java.lang.NumberFormatException e) {
            Log.e(TAG, "NumberFormatException", e);
        }
        return result;
    }

    @Override
    protected String getCurrentValueAsText() {
        Assign ag = getAssign();
        String txt = StringHandler.getInPrettyFormatEditText(ag.getHours());
        return txt;
    }

    @Override
    protected void onEditTextCreated(EditText et) {
        // Combining the number class with the decimal flag lets the keyboard accept fractional
        // hours such as 1.5.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    protected void notifyItemUpdated() {
        // Listeners receive the edited Assign object itself inside the event, not a copy built
        // here.
        Assign eff = getAssign();
        EventOverviewUpdated eou = new EventOverviewUpdated(eff);
        SimpleBus.getBus().post(eou);
    }
}
