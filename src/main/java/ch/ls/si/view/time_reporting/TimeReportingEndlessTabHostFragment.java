/*
 * Hosts the two time-reporting tabs, hours and assigns, in a FragmentTabHost, one tab per PagerTab
 * constant in declaration order. The DateTime given to newInstance is stored in the arguments.
 * onCreate restores it from saved state or the arguments, and it is saved again on every state
 * save. The date is passed to each tab fragment as its KEY_DATE argument. When a date is present,
 * the hours tab is selected once the view exists.
 */
package ch.ls.si.view.time_reporting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.base.EndlessTabHostFragmentNew;

import java.io.Serializable;

import org.joda.time.DateTime;

public final class TimeReportingEndlessTabHostFragment extends EndlessTabHostFragmentNew {

    /**
     * The same key is read by both tab fragments from the arguments they receive in setupTabHost.
     */
    public static final String KEY_DATE = "KEY_DATE";
    private static final String TAG = TimeReportingEndlessTabHostFragment.class.getSimpleName();

    @Nullable
    private DateTime mDate;

    public static TimeReportingEndlessTabHostFragment newInstance(DateTime date) throws TimeReportingEndlessTabHostFragmentException {
        // A null date is rejected with a checked exception, so fragments built here always carry a
        // date in their arguments.
        if (date == null) {
            throw new TimeReportingEndlessTabHostFragmentException("Date is not set");
        }
        TimeReportingEndlessTabHostFragment fragment = new TimeReportingEndlessTabHostFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATE, date);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments; with neither, mDate stays null and no tab receives a
        // date.
        if (savedInstanceState != null) {
            mDate = (DateTime) savedInstanceState.getSerializable(KEY_DATE);
        }else if (getArguments() != null) {
            mDate = (DateTime) getArguments().getSerializable(KEY_DATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DATE, mDate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mDate != null) {
            // The index found in values() equals the tab index because setupTabHost adds tabs in
            // the same values() order; HOURS is first, so this selects tab 0.
            PagerTab[] items = PagerTab.values();
            for (int i = 0; i < items.length; i++) {
                if (items[i] == PagerTab.HOURS) {
                    mTabHost.setCurrentTab(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void setupTabHost(FragmentTabHost tabHost) {
        for (PagerTab tab : PagerTab.values()) {
            String indicator = getString(tab.getTitle());
            // Each tab's tag is the enum constant's name.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.toString());
            tabSpec.setIndicator(indicator);
            // With no date the bundle stays null, and the tab fragments then fall back to their
            // superclass date.
            Bundle bundle = null;
            if (mDate != null) {
                bundle = new Bundle();
                bundle.putSerializable(KEY_DATE, mDate);
            }
            tabHost.addTab(tabSpec, tab.getFragmentClass(), bundle);
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.time_reporting);
    }

    /**
     * The declaration order sets the tab order and the index used in onViewCreated.
     */
    public enum PagerTab implements Serializable{

        HOURS(R.string.time_raporting_time_tab_title, HourPagerFragment.class),
        ASSIGNS(R.string.time_raporting_assigns_tab_title, AssignPagerFragment.class);

        private final int   title;
        private final Class<? extends UIBaseFragment> fragmentClass;

        PagerTab(@StringRes int title, Class<? extends UIBaseFragment> fragmentClass) {
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        public int getTitle() {
            return title;
        }

        public Class<?> getFragmentClass() {
            return fragmentClass;
        }
    }

    public static class TimeReportingEndlessTabHostFragmentException extends BaseException {

        public TimeReportingEndlessTabHostFragmentException(String s) {
            super(s);
        }

    }
}
