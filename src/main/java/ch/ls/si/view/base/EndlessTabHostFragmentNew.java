/*
 * Tab-page fragment that inflates a FragmentTabHost, lets the subclass add its tabs, and then
 * styles every tab indicator that exists at that point. Indicators get 13sp centred single-line
 * text, a theme text colour, a selector background and a 50dp height. The tab widget gets a fixed
 * 50dp height and a weighted width. Once the view exists, the tab bar background is coloured from
 * a theme attribute. mTabHost is only set between onCreateView and onDestroyView.
 */
package ch.ls.si.view.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.utils.UIHandler;

public abstract class EndlessTabHostFragmentNew extends EventRecieverFragment {

    protected FragmentTabHost mTabHost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTabHost = (FragmentTabHost) inflater.inflate(R.layout.f_tab_page_endless, container, false);
        // setup binds the child fragment manager and the content container before setupTabHost
        // adds any tabs.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        setupTabHost(mTabHost);
        // Hook into each tab creation in order to do the desired styling changes

        TabWidget widget = mTabHost.getTabWidget();

        // Only tabs present after setupTabHost are passed to onTabCreated. Tabs added later keep
        // their default style.
        for (int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildAt(i);
            onTabCreated(v);
        }

        // Width 0 with weight 1 lets a LinearLayout parent size the widget from its spare space.
        // The height is 50dp converted to pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) UIHandler.convertDpToPixel(50, getActivity()));
        lp.weight = 1;
        widget.setLayoutParams(lp);

        return mTabHost;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view so mTabHost is null until the next
        // onCreateView.
        mTabHost = null;
    }

    protected abstract void setupTabHost(FragmentTabHost tabHost);

    /**
     * Styles the indicator only when it contains an android.R.id.title text view. Any other
     * indicator is left untouched.
     */
    protected final void onTabCreated(@NonNull View v) {

        TextView tv = (TextView) v.findViewById(android.R.id.title);

        if (tv != null) {
            tv.setTextSize(13f);


            tv.setWidth((int) UIHandler.convertDpToPixel(50, getActivity()));
            tv.setGravity(Gravity.CENTER);
            int padding = (int) UIHandler.convertDpToPixel(5, getActivity());
            tv.setPadding(0, padding, 0, padding);
            tv.setSingleLine(true);
            TypedValue typedValue = new TypedValue();
            // Resolves the theme attribute with references followed. data then holds the colour
            // that is applied.
            getContext().getTheme().resolveAttribute(R.attr.tabTextColor, typedValue, true);
            tv.setTextColor(typedValue.data);

            // Replaces the params with match-parent ones of the same type the parent uses. Params
            // of any other type are left as they are.
            if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            v.setBackgroundResource(R.drawable.tab_indicator_selector);
            // Changes the indicator's existing layout params in place, so the indicator must
            // already have params.
            v.getLayoutParams().height = (int) UIHandler.convertDpToPixel(50, getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the tab widget inside mTabHost already exists.
        TabWidget tw = (TabWidget)view.findViewById(android.R.id.tabs);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.tabBackgroundColor, typedValue, true);
        tw.setBackgroundColor(typedValue.data);
    }
}
