package ch.ls.si.utilities.exceptions.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	/**
	 * Presumably items sharing an id share one header.
	 */
	long getHeaderId(int position);
	/**
	 * convertView is a header view to reuse, or null, as in ListAdapter.getView.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
