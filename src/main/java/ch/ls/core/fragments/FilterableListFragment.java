/*
 * Abstract list fragment that binds getAdapter to the list view in initUI and shows a no-positions
 * message when refreshNoItemsMessage is given zero. The nested adapter base supplies the hosting
 * activity as its context.
 */
package ch.ls.core.fragments;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;

public abstract class FilterableListFragment extends ListFragment {
	private static final String TAG = FilterableListFragment.class.getSimpleName();
	protected TextView tvMessage;

	protected abstract BaseAdapter getAdapter();

	@Override protected void initUI(View view) {
		// tvMessage is looked up before super.initUI, and setAdapter runs after it, because
		// mListView is used only once super.initUI has returned.
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		super.initUI(view);
		mListView.setAdapter(getAdapter());
	}

	protected void refreshNoItemsMessage(int size) {
		// For example, size 0 shows the no-positions text, and size 3 clears it to an empty
		// string.
		if (size == 0){
			tvMessage.setText(R.string.no_positions);
		}else {
			tvMessage.setText("");
		}
	}

	public abstract class FilterableListAdapter extends FilterableAdapter {
		@Override protected Context getContext() {
			// Returns null while the fragment is detached from its activity.
			return getActivity();
		}

		public abstract class FragmentListItemFilter extends ListItemFilter {
			protected FragmentListItemFilter() {
				super();
			}

			@Override protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				super.publishResults(constraint, results);
			}
		}

	}
}
