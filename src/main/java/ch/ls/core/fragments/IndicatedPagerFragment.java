/*
 * Base for fragments that show a ViewPager paired with a circle page indicator. Subclasses supply
 * the inflated view and the PagerAdapter. Once the view exists, onViewCreated finds the no-items
 * text, the pager and the indicator, then resetPager installs the adapter and binds the indicator
 * to the pager. Subclasses decide through setOnPageChangeListener how page changes on the
 * indicator are handled.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;

import com.viewpagerindicator.CirclePageIndicator;

public abstract class IndicatedPagerFragment extends EventRecieverFragment {

    protected ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    protected TextView txtNoItems;

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        txtNoItems = (TextView) view.findViewById(R.id.txtNoItems);
        initViewPager(view);
    }

    /**
     * Builds the pager again from a fresh getAdapter() result and binds the indicator again, so it
     * can be called whenever the data changes. It needs viewPager and pageIndicator to be set,
     * which initViewPager does before the first call.
     */
    public void resetPager() {
        PagerAdapter adapter = getAdapter();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pageIndicator.setViewPager(viewPager);
        setOnPageChangeListener(pageIndicator);
    }

    protected abstract PagerAdapter getAdapter();

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.vpViewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        resetPager();
    }


    /**
     * Called on every resetPager, after the indicator has been bound to the pager.
     */
    protected abstract void setOnPageChangeListener(CirclePageIndicator pageIndicator);

}
