package ch.ls.core.widgets;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ch.ls.core.helpers.Pageable;

import java.util.List;

/**
 * The list from getViewHolders is the only source of pages, and an index in it is the page
 * position.
 */
public abstract class DynamicPagerAdapter extends PagerAdapter {
	
	@Override
    public int getItemPosition(Object object) {
		List<DynamicPagerViewHolder> vh = getViewHolders();
		// Views not held by any holder in the list report POSITION_NONE, so the pager drops
		// their pages on notifyDataSetChanged.
		int index = -1;
		for (int i = 0; i < vh.size(); i++) {
			if (vh.get(i).getPagerView() == object) {
				index = i;
				break;
			}
		}
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
	}
	
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		List<DynamicPagerViewHolder> vh = getViewHolders();
		DynamicPagerViewHolder holder = vh.get(position);
		View v = holder.getPagerView();
		// A view may still be attached to an earlier container. It is detached first because a
		// view can have only one parent.
		if(v!=null){
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		List<DynamicPagerViewHolder> vh = getViewHolders();
		// After removeView the holder may already be gone, so positions past the end are ignored.
		if(position<vh.size()){
			DynamicPagerViewHolder holder = vh.get(position);
			View v = holder.getPagerView();
			container.removeView(v);
		}
	}

	@Override
	public int getCount() {
		List<DynamicPagerViewHolder> vh = getViewHolders();
		return vh.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public abstract void addView(Pageable pi, int position);
	
	public void addView(Pageable pi){
		List<DynamicPagerViewHolder> vh = getViewHolders();
		// Appends the item after the last page.
		this.addView(pi, vh.size());
	}
	
	
	/**
	 * Remove a Pageable item from the adapter
	 * @param pager
	 * @param v
	 * @return position in the adapter or -1
	 */
	public int removeView(ViewPager pager, View v){
		List<DynamicPagerViewHolder> vh = getViewHolders();
		for(int i=0;i<vh.size();i++){
			if(vh.get(i).getPagerView()==v){
				return this.removeView(pager,i);
			}
		}
		return -1;
	}
	
	/**
	 * Remove a pageable item from the adapter
	 * @param pager
	 * @param position
	 * @return position in the adapter
	 */
	public int removeView(ViewPager pager, int position) {
		// The adapter is detached while the holder is removed and then set again. This makes the
		// pager rebuild every page from the updated list instead of working from stale positions.
		pager.setAdapter(null);
		List<DynamicPagerViewHolder> vh = getViewHolders();
		vh.remove(position);
		pager.setAdapter(this);
		return position;
	}
	
	/**
	 * Return the View of a position
	 * @param position
	 * @return the pager view of the holder at that position
	 */
	public View getView(int position) {
		List<DynamicPagerViewHolder> vh = getViewHolders();
		DynamicPagerViewHolder holder = vh.get(position);
		return holder.getPagerView();
	}

	protected abstract List<DynamicPagerViewHolder> getViewHolders();
}
