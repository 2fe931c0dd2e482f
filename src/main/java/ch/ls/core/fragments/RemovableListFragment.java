/*
 * Shows a list whose rows gain delete icons in an edit mode that floating action buttons switch on
 * and off. initUI wires a settings button whose drawable morphs between burger and check icons,
 * plus add and edit buttons that onClick handles. The edit button sets the mode flag, detaches the
 * row click listener and redraws the adapter so displayRow shows the delete icons. The settings
 * button leaves the mode, reattaches the cached row listener and redraws again. Deleting a row
 * asks for confirmation, then hands the position to the subclass's removeItem.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.EditListViewHolder;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.config.Analytics;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public abstract class RemovableListFragment extends FilterableListFragment implements View.OnClickListener {

	private AdapterView.OnItemClickListener mRowClickListener;
	private boolean mIsInReorderMode;
	private FloatingActionsMenu mFloatingActionsMenu;
	private MaterialMenuDrawable mDrawable;
	private MaterialMenuDrawable.IconState mIconState;

	/**
	 * A new handler is built on each bind, so it holds the position it was bound for, and a
	 * recycled row gets a fresh handler with its new position.
	 */
	public class DeleteButtonClickHandler implements View.OnClickListener {
		private int _position;

		public DeleteButtonClickHandler(int position) {
			_position = position;
		}

		@Override
		public void onClick(View view) {
			// The item is removed only after a yes in the dialog, since the no button has no
			// listener. If the dialog cannot be built, the exception is reported and nothing is
			// removed.
			try {
				DialogHandler.showYesNoDialog(getDialog(), getActivity(), getString(R.string.are_you_sure_you_want_to_delete),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								removeItem(_position);
							}
						}, null);
			} catch (DialogMaker.DialogMakerException e) {
				Analytics.reportException(e);
			}
		}
	}

	/**
	 * Receives the adapter position the user confirmed in the delete dialog.
	 */
	protected abstract void removeItem(int position);

	public void refrestBelowListViewMessage() {
		// Shows getNoItemsText when the adapter has no rows and clears the text otherwise, using
		// the count the adapter holds at call time.
		if (getAdapter().getCount() == 0) {
			tvMessage.setText(getNoItemsText());
		} else {
			tvMessage.setText("");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_list_floatingbutton_editmode, container, false);
	}

	/**
	 * Builds the listener once through getNewRowClickListener and returns that same instance on
	 * later calls, so leaving edit mode reattaches one listener.
	 */
	private AdapterView.OnItemClickListener getRowCliskListener() {
		if (mRowClickListener == null) {
			mRowClickListener = getNewRowClickListener();
		}
		return mRowClickListener;
	}

	protected abstract void onAddActionClicked();

	protected abstract int getNoItemsText();
	public abstract class RemovableListAdapter extends BaseAdapter {

		/**
		 * reloadData runs from this constructor, before the subclass constructor body and its
		 * field initializers, so implementations see those fields at their default values.
		 */
		protected RemovableListAdapter() {
			reloadData();
		}

		@Override
		public void notifyDataSetChanged() {
			refrestBelowListViewMessage();
			reloadData();
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, so an item's id changes when a row above it is removed.
			return position;
		}

		protected void refrestBackground() {
			if (getCount() == 0) {
				tvMessage.setText(getNoItemsText());
			} else {
				tvMessage.setText(R.string.blank);
			}
		}

		/**
		 * Reloads the adapter data.
		 */
		protected abstract void reloadData();

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			EditListViewHolder viewHolder;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(R.layout.row_list_edit, parent, false);
				viewHolder = new EditListViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (EditListViewHolder) row.getTag();
			}
			displayRow(position, viewHolder);
			viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
			return row;
		}

		protected void displayRow(int position, EditListViewHolder viewHolder) {

			// INVISIBLE rather than GONE, so the icon keeps its space in the row outside edit
			// mode.
			if (isInReorderMode()) {
				viewHolder.icDelete.setVisibility(View.VISIBLE);
				viewHolder.icDelete.setOnClickListener(new DeleteButtonClickHandler(position));
			} else {
				viewHolder.icDelete.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Override toolbar menu resource if needed
	 */
	@Override
	public int getMenuForEditMode() {
		return -1;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initUI(View view) {
		super.initUI(view);
		refrestBelowListViewMessage();

		mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);

		FloatingActionButton mFloatingActionButtonSettings = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonSettings);
		// Resolves the theme attribute with references followed and uses its data word as the icon
		// colour of the morphing drawable.
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.contactTabTextColor, typedValue, true);
		mDrawable = new MaterialMenuDrawable(getActivity(), typedValue.data, MaterialMenuDrawable.Stroke.THIN);
		mFloatingActionButtonSettings.setImageDrawable(mDrawable);
		mFloatingActionButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While editing, this button ends edit mode. The flag turns false before
				// notifyDataSetChanged so displayRow hides the delete icons, the row listener
				// returns, and the icon goes back to a burger. Outside edit mode it only opens or
				// closes the action menu.
				if (isInReorderMode()) {
					isInReorderMode(!isInReorderMode());
					getAdapter().notifyDataSetChanged();
					invalidateOptionsMenu();
					mListView.setOnItemClickListener(getRowCliskListener());

					mIconState = MaterialMenuDrawable.IconState.BURGER;
					mDrawable.animateIconState(mIconState);
				} else {
					if (mFloatingActionsMenu.isExpanded()) {
						mFloatingActionsMenu.collapse();
					} else {
						mFloatingActionsMenu.expand();
					}
				}
			}
		});


		view.findViewById(R.id.floatingActionButtonAdd).setOnClickListener(this);

		view.findViewById(R.id.floatingActionButtonEdit).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.floatingActionButtonAdd) {
			mFloatingActionsMenu.collapse();
			onAddActionClicked();
		} else if (v.getId() == R.id.floatingActionButtonEdit) {
			// The flag must change before notifyDataSetChanged, because displayRow reads it while
			// rebinding. Row taps are disabled so they do nothing while deleting, and the check
			// icon marks the settings button as the way out.
			isInReorderMode(!isInReorderMode());
			mListView.setOnItemClickListener(null);
			getAdapter().notifyDataSetChanged();
			invalidateOptionsMenu();
			mFloatingActionsMenu.collapse();

			mIconState = MaterialMenuDrawable.IconState.CHECK;
			mDrawable.animateIconState(mIconState);
		}
	}

	private boolean isInReorderMode() {
		return mIsInReorderMode;
	}

	private void isInReorderMode(boolean isInReorderMode) {
		this.mIsInReorderMode = isInReorderMode;
	}
}
