/*
 * Provides the base fragment for the navigation drawer. It builds an animated expandable list of
 * groups and children, hooks it to the activity's DrawerLayout and action-bar toggle, and reports
 * selections to the host activity through NavigationDrawerCallbacks. The current selection is held
 * in mGroup and mChild, saved as ids on state save and restored by the subclass in
 * restoreLastState. Subclasses provide the adapter, header view, footer action, group expansion
 * and selection update. The lifecycle order matters: onAttach captures the callbacks, onCreate
 * reads preferences and restores state, onCreateView builds the list, and onViewCreated calls
 * setUp to find the drawer layout.
 */
package ch.ls.core.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.NavigationDrawerExpandableAdapter;
import ch.ls.core.utils.AppPreferences;
import ch.ls.core.widgets.AnimatedExpandableListView;

public abstract class DrawerFragment extends Fragment {
    private static final String TAG = DrawerFragment.class.getSimpleName();

    @Nullable protected AnimatedExpandableListView mDrawerListView;
    @Nullable public DrawerLayout mDrawerLayout;
    @Nullable public ActionBarDrawerToggle mDrawerToggle;

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Becomes true and is persisted in AppPreferences the first time the drawer opens; it is read
     * back in onCreate.
     */
    private boolean mUserLearnedDrawer;

    protected boolean mFromSavedInstanceState;
    protected static final String STATE_SELECTED_CHILD = "selected_child";
    protected static final String STATE_SELECTED_PARENT = "selected_parent";
    /**
     * Current selection; LSDrawerAdapter.isSelected compares against it by identity, and it is
     * passed as the previous selection to the callbacks.
     */
    @Nullable protected DrawerChild mChild;
    @Nullable protected DrawerGroup mGroup;
    @Nullable protected View mFragmentContainerView;
    /**
     * Set in onAttach and cleared in onDetach, which is why every use checks for null.
     */
    @Nullable protected NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = AppPreferences.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // savedInstanceState is null on a fresh start, and the subclass's restoreLastState must
        // accept that.
        restoreLastState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUp();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_drawer, container, false);
        mDrawerListView = (AnimatedExpandableListView) view.findViewById(R.id.navigation_drawer);
        // Indicator bounds depend on the list's laid-out width, so they are set in a layout
        // listener that runs on every layout pass. For example, right 500 and width 500 give
        // bounds from 400 to 500.
        ViewTreeObserver vto = mDrawerListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2); older
                // versions get absolute bounds.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mDrawerListView.setIndicatorBounds(mDrawerListView.getRight() - mDrawerListView.getWidth() / 5,
                            mDrawerListView.getWidth());
                } else {
                    mDrawerListView.setIndicatorBoundsRelative(mDrawerListView.getRight() - mDrawerListView.getWidth() / 5,
                            mDrawerListView.getWidth());
                }
            }
        });
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        mDrawerListView.addHeaderView(getHeaderView());
        // The expand and collapse listeners call getAdapter again, so it must return this same
        // instance for their positions to reach the adapter shown.
        mDrawerListView.setAdapter(getAdapter());
        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mDrawerListView.isGroupExpanded(groupPosition)) {
                    mDrawerListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mDrawerListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click, so the list does not also toggle the group
                // without animation.
                return true;
            }
        });
        mDrawerListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                getAdapter().setCollapsedPosition(groupPosition);
            }
        });
        mDrawerListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                getAdapter().setExpandedPosition(groupPosition);
            }
        });
        // Runs after the adapter is set, so the subclass can expand a group the list already
        // contains.
        expandSelectedGroup();
        return view;
    }

    public void setDrawerLockMode(int lockMode) {
        if(mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(lockMode);
        }
    }

    public void closeDrawer() {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * The host receives the clicked pair and the still-current selection, because LSDrawerAdapter
     * calls setItemSelected only afterwards. The footer action then runs only when a drawer layout
     * exists and the clicked group has children.
     */
    protected void doClickOnChild(DrawerGroup parent, DrawerChild child) {
        if (mCallbacks != null) { mCallbacks.onNavigationDrawerItemSelected(parent, child, mGroup, mChild);}
        if (mDrawerLayout != null && !parent.hasNoChildren()) {
            onFooterButtonClicked();
        }
    }

    public void notifyDrawerAdapterDatasetChanged() {
        NavigationDrawerExpandableAdapter adapter = getAdapter();
        if (adapter == null) {
            Log.e(TAG, "adapter should not be null at this point. please take a closer look at this");
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttached");
        try {
            // The host activity must implement NavigationDrawerCallbacks; otherwise attaching
            // fails with IllegalStateException.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public boolean isDrawerOpen() {
        return (mFragmentContainerView != null) && ((mDrawerLayout != null) && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
    }

    public void setUp() {
        // Needs the activity's view tree, hence the call from onViewCreated. Layouts without
        // drawer_layout leave the layout, toggle and container null, and the other methods guard
        // against that.
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            mFragmentContainerView = getActivity().findViewById(R.id.rlDrawerContainer);
            mDrawerLayout = drawerLayout;
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                    mDrawerLayout,
                    R.drawable.ic_action_drawer,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // The fragment may already be detached when the drawer finishes moving, so the
                    // callback is skipped in that case.
                    if (!isAdded()) {
                        return;
                    }

                    if (mCallbacks != null) { mCallbacks.supportInvalidateOptionsMenu(); }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (!isAdded()) {
                        return;
                    }

                    // Writes the preference only on the first opening rather than on every open.
                    if (!mUserLearnedDrawer) {
                        mUserLearnedDrawer = true;
                        AppPreferences.putBool(PREF_USER_LEARNED_DRAWER, true);
                    }
                    if (mCallbacks != null) { mCallbacks.supportInvalidateOptionsMenu(); }
                }
            };
            if (!mUserLearnedDrawer && !mFromSavedInstanceState && mFragmentContainerView != null) {

            }
            // Posting the sync defers it until the layout has run, so the toggle icon matches the
            // drawer's restored open or closed state.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 marks that no child is selected, the same key DrawerChild.fromKey maps to null; the
        // parent key is left out when no group is selected.
        int cid = -1;
        if (mChild != null) { cid = mChild.getId(); }
        outState.putInt(STATE_SELECTED_CHILD, cid);
        if (mGroup != null) { outState.putInt(STATE_SELECTED_PARENT, mGroup.getId()); }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to handle the item, then the superclass. Both are
        // consulted only when a toggle exists, so without one every item returns false.
        if (mDrawerToggle != null && ((mDrawerLayout != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item))) {
            return true;
        }
        return false;
    }

    protected abstract void expandSelectedGroup();

    protected abstract NavigationDrawerExpandableAdapter getAdapter();

    public abstract View getHeaderView();

    public abstract void onFooterButtonClicked();

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(DrawerGroup parent, DrawerChild child, DrawerGroup selectedGroup, DrawerChild selectedChild);

        void supportInvalidateOptionsMenu();
    }

    protected abstract void restoreLastState(Bundle savedInstanceState);

    public abstract void setItemSelected(DrawerGroup group, DrawerChild child);

    /**
     * An inner class so it can read the fragment's selection and call its click handling. It must
     * be created while the fragment is attached, because getActivity is passed to the superclass.
     */
    public abstract class LSDrawerAdapter extends NavigationDrawerExpandableAdapter {

        public LSDrawerAdapter() {
            super(getActivity());
        }

        protected abstract int indexOf(DrawerGroup mGroup);

        @Override
        public void onChildClick(DrawerGroup group, DrawerChild child) {
            // The callbacks fire before setItemSelected, so the host sees the previous selection
            // in the last two arguments.
            doClickOnChild(group, child);
            setItemSelected(group, child);
        }

        @Override
        protected void onGroupClick(DrawerGroup group) {
            // A group click passes a null child both to the host callback and to setItemSelected.
            doClickOnChild(group, null);
            setItemSelected(group, null);
        }

        @Override
        protected boolean isSelected(DrawerGroup groupPosition, DrawerChild childPosition) {
            // Compares both values by identity; a null childPosition matches only when mChild is
            // also null.
            return groupPosition == mGroup && mChild == childPosition;
        }
    }
}
