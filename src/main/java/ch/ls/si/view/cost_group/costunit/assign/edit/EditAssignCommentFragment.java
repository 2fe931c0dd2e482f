/*
 * Text screen that edits the comment of one effort. The effort is kept under the Assign class
 * simple name in the arguments and the saved state. The base class reads the start text from
 * getCurrentValueAsText and passes the edited text to setNewValue, which writes it straight onto
 * the effort. notifyItemUpdated posts EventOverviewUpdated with that effort.
 */
package ch.ls.si.view.cost_group.costunit.assign.edit;

import android.os.Bundle;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventOverviewUpdated;
import ch.ls.si.model.Assign;

public final class EditAssignCommentFragment
		extends EditTextFragment
{
	private static final String TAG = EditAssignCommentFragment.class.getSimpleName();
	private Assign mAssign;

	protected Assign getAssign() {
		return mAssign;
	}

	public static EditAssignCommentFragment newInstance(Assign assign) {
		if(assign == null) {
			throw new IllegalArgumentException("must pass bundle");
		}
		Bundle b = new Bundle();
		// The key is the Assign class simple name, shared with onSaveInstanceState and onCreate.
		b.putSerializable(Assign.class.getSimpleName(), assign);
		EditAssignCommentFragment fragment = new EditAssignCommentFragment();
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
		// Saved state takes priority over the arguments, so an edited effort survives recreation.
		if (savedInstanceState != null) {
			mAssign = (Assign) savedInstanceState.getSerializable(Assign.class.getSimpleName());
		} else {
			mAssign = (Assign) getArguments().getSerializable(Assign.class.getSimpleName());
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.comment);
	}

	@Override
	protected boolean setNewValue(final String text) {
		// set comment for passed effort
		final Assign asgn = getAssign();
		// Any text, empty included, is accepted; returning true reports the value as taken.
		asgn.setComment(text);
		return true;
	}

	@Override
	protected String getCurrentValueAsText() {
		final Assign asgn = getAssign();
		String result = asgn.getComment();
		return result;
	}

	
	@Override
	protected void onEditTextCreated(EditText et) {
	}

	@Override
	protected void notifyItemUpdated()
	{
		// The event carries the same effort instance that setNewValue modified.
		final EventOverviewUpdated eou = new EventOverviewUpdated(getAssign());
		SimpleBus.getBus().post(eou);
	}


}
