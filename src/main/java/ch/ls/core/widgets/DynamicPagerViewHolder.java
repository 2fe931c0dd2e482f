/*
 * Holds one pager page's view and item; DynamicPagerAdapter matches pages by comparing
 * getPagerView results by identity.
 */
package ch.ls.core.widgets;

import android.view.View;

import ch.ls.core.helpers.Pageable;

public abstract class DynamicPagerViewHolder {
	public abstract View getPagerView();
	public abstract void redrawView();
	public abstract Pageable getItem();
}
