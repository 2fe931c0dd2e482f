package ch.ls.si.utilities.exceptions.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * The app's name for the stickylistheaders library's adapter type, so its adapters fit the library's
 * list.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
	/**
	 * Presumably items sharing an id share one header.
	 */
	long getHeaderId(int position);
	/**
	 * convertView is a header view to reuse, or null, as in ListAdapter.getView.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
