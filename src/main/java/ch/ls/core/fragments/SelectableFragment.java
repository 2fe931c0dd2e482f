/*
 * Base fragment that inflates a list with a message line and, once the view exists, attaches the
 * subclass's adapter and click listener. It then scrolls to the position the subclass names.
 * onViewCreated calls initUI, so subclasses that override initUI run after inflation.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;

public abstract class SelectableFragment extends EventRecieverFragment {

	protected TextView tvMessage;
	protected ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// No options menu for this fragment.
	}

	protected void refreshNoItemsMessage(int itemCount) {
		// tvMessage is assigned only in initUI, so calls made before the view exists are ignored.
		if (tvMessage != null) {
			if (itemCount == 0) {
				tvMessage.setText(R.string.no_positions);
			} else {
				tvMessage.setText("");
			}
		}
	}

	protected abstract AdapterView.OnItemClickListener getListener();

	protected abstract BaseAdapter getAdapter();

	protected void initUI(View view) {

		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		listView = (ListView) view.findViewById(R.id.listView);
		BaseAdapter adapter = getAdapter();
		// The adapter is notified once before it is attached to the list.
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(getListener());
		// Posted so the selection is applied after the list has been laid out. A result of 0 or
		// the default -1 leaves the list at its top.
		listView.post(new Runnable() {
			@Override
			public void run() {
				int index = getPositionToScrollTo();
				if (index > 0) {
					listView.setSelection(index);
				}
			}
		});

	}

	/**
	 * To scroll to given position on list.
	 *
	 * @return position on list. if no position should be set return -1
	 */
	protected int getPositionToScrollTo() {
		return -1;
	}
}
