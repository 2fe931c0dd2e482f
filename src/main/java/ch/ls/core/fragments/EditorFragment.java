/*
 * Abstract editing fragment that guards how the user leaves it. In edit mode, the save menu item
 * goes to onSaveRequested, and the home action opens a yes/no dialog in which yes pops the back
 * stack. mIsDialogOpen is set when the dialog is requested and cleared on yes, on no, on cancel
 * and when showing fails, so repeated home presses never open a second dialog. Subclasses supply
 * the Dialog through getDialog.
 */
package ch.ls.core.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.helpers.ActionBarHandlable;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.config.Analytics;

public abstract class EditorFragment extends EventRecieverFragment implements ActionBarHandlable {

    private static final String TAG = EditorFragment.class.getSimpleName();
    private boolean mIsDialogOpen;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The save item is handled here only in edit mode; otherwise it falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_save && isInEditMode()) {
            onSaveRequested();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The default only logs a warning, so subclasses must override it to actually save.
     */
    protected void onSaveRequested() {
        Log.w(TAG, "mIsRunning model object to be saved");
    }

    @Override
    public boolean onHomeActionClicked() {
        // Returning false lets the caller handle home normally when the fragment is detached or
        // not editing.
        if (getActivity() == null || !isInEditMode()){
            return false;
        }

        // While the dialog is showing, further home presses are swallowed.
        if (mIsDialogOpen){
            return true;
        }

        handleBackButtonClick();

        return true;
    }

    /**
     * Reached from onHomeActionClicked only in edit mode, so that path always shows the dialog;
     * the direct pop serves other callers outside edit mode.
     */
    protected void handleBackButtonClick() {
        if (isInEditMode()) {
            showConfirmDiscardDialog();
        } else {
            popBackStack();
        }
    }

    protected void showConfirmDiscardDialog() {
        // The flag is raised before showing so that a second press during setup is swallowed; on
        // DialogMakerException it is reported and cleared, so a later press can try again.
        mIsDialogOpen = true;
        String txt = getString(R.string.are_you_sure_you_want_to_discard_changes);

        View.OnClickListener pos = new PositiveButtonHandler();

        View.OnClickListener neg = new NegativeButtonHandler();

        DialogInterface.OnCancelListener ccl = new CancelHandler();

        try {
            DialogHandler.showYesNoDialog(getDialog(),getActivity(),txt,pos,neg,ccl);
        } catch (DialogMaker.DialogMakerException e) {
            Analytics.reportException(e);
            mIsDialogOpen = false;
        }
    }

    protected abstract Dialog getDialog() throws DialogMaker.DialogMakerException;

    private class PositiveButtonHandler implements View.OnClickListener {
        @Override public void onClick(View v) {
            // Pops first, then clears the flag so the fragment can show the dialog again later.
            popBackStack();
            mIsDialogOpen = false;
        }
    }

    private class NegativeButtonHandler implements View.OnClickListener {
        @Override public void onClick(View v) {
            mIsDialogOpen = false;
        }
    }

    private class CancelHandler implements DialogInterface.OnCancelListener {
        @Override public void onCancel(DialogInterface dialog) {
            mIsDialogOpen = false;
        }
    }



}
