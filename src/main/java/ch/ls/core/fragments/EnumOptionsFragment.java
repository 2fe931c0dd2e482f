/*
 * Abstract options list whose rows are the enum constants returned by getEnumValues, shown through
 * an adapter created on first use and reused after that. The subclass fills each row through
 * setupAdapterRow.
 */
package ch.ls.core.fragments;

import android.widget.BaseAdapter;

import ch.ls.core.adapters.holders.OptionsViewHolder;

public abstract class EnumOptionsFragment extends OptionsFragment {
	protected BaseAdapter mAdapter;

	/**
	 * The adapter is built once, and it reads getEnumValues only in its constructor, so later
	 * changes to that array's source are not shown.
	 */
	@Override protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new EnumOptionsAdapter();
		}
		return mAdapter;
	}

	protected abstract Enum<?>[] getEnumValues();
	protected abstract void setupAdapterRow(Object item, OptionsViewHolder holder);

	private class EnumOptionsAdapter extends OptionsAdapter {
		private Enum<?>[] _enums;

		private EnumOptionsAdapter() {
			super(getActivity());
			_enums = getEnumValues();
		}

		@Override public int getCount() {
			return _enums.length;
		}

		@Override public Object getItem(int position) {
			return _enums[position];
		}

		@Override protected void setupRow(int position, Object item, OptionsViewHolder holder) {
			setupAdapterRow(item, holder);
		}
	}
}
