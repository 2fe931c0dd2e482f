/*
 * Navigation drawer built on DrawerFragment. It tracks the selection in mGroup and mChild,
 * restores it from saved state or starts on OVERVIEW, and shows a header row for OVERVIEW with the
 * user's email. SIDrawerAdapter maps positions to DrawerGroup and DrawerChild and keeps at most
 * one group expanded. It shows a child only as available when the current user has the matching
 * feature and view permission, and shows a dialog when either is missing. Selection changes go
 * through setItemSelected, which refreshes the adapter and the header. The header's pressed state
 * picks its icon.
 */
package ch.ls.si.controller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.adapters.NavigationDrawerExpandableAdapter;
import ch.ls.core.adapters.holders.ChildViewHolder;
import ch.ls.core.drawer.DrawerChild;
import ch.ls.core.drawer.DrawerFragment;
import ch.ls.core.drawer.DrawerGroup;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.User;
import ch.ls.core.utils.DialogHandler;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;

public final class SIDrawerFragment extends DrawerFragment
{
    @Nullable
    private SIDrawerAdapter mAdapter;

    @Override
    protected void restoreLastState(Bundle savedInstanceState)
    {
        // Restores the selection from the "selected_parent" and "selected_child" keys and marks
        // the state as restored. No click is sent on this path.
        if (savedInstanceState != null)
        {
            mGroup = DrawerGroup.fromKey(savedInstanceState.getInt("selected_parent"));
            mChild = DrawerChild.fromKey(savedInstanceState.getInt("selected_child"));

            mFromSavedInstanceState = true;
        } else
        {
            // On a fresh start there is no group, OVERVIEW is selected, and the click is sent at
            // once so the callbacks learn of the initial screen.
            mGroup = null;
            mChild = DrawerChild.OVERVIEW;
            doClickOnChild(mGroup, mChild);
        }
    }

    /**
     * Callbacks get the new pair and the current mGroup/mChild as the previous selection. The
     * drawer closes unless the parent is a group with no children; a null parent, as sent by the
     * header, always closes it.
     */
    protected void doClickOnChild(DrawerGroup parent, DrawerChild child)
    {
        if (null != mCallbacks)
        {
            mCallbacks.onNavigationDrawerItemSelected(parent, child, mGroup, mChild);
        }
        if (mFragmentContainerView != null && mDrawerLayout != null && (parent == null || !parent.hasNoChildren()))
        {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    // region Inner classes

    protected final class SIDrawerAdapter extends LSDrawerAdapter
    {
        @Override
        public void onGroupExpanded(int groupPosition)
        {
            DrawerGroup group = DrawerGroup.fromPosition(groupPosition);
            // If a different group was open, it is collapsed with animation before the new one
            // expands, so at most one group stays open. mGroup then becomes the expanded group.
            if (mDrawerListView != null && mGroup != null && group != mGroup)
            {
                int indexOf = DrawerGroup.indexOf(mGroup);

                mDrawerListView.collapseGroupWithAnimation(indexOf);
            }

            super.onGroupExpanded(groupPosition);

            mGroup = group;
        }

        @Override
        public DrawerChild getChild(int groupPosition, int childPosition)
        {
            // getChild asks DrawerGroup while getRealChildrenCount asks DrawerChild.getChildren,
            // so both lookups must list the same children for each position.
            return DrawerGroup.getChild(groupPosition, childPosition);
        }

        @Override
        public int getRealChildrenCount(int groupPosition)
        {
            DrawerChild[] children = DrawerChild.getChildren(groupPosition);

            return children.length;
        }

        @Override
        public DrawerGroup getGroup(int groupPosition)
        {
            return DrawerGroup.fromPosition(groupPosition);
        }

        @Override
        protected DrawerGroup getDrawerGroupAble(int groupPosition)
        {
            return DrawerGroup.fromPosition(groupPosition);
        }


        @Override
        public int getGroupCount()
        {
            // There is one group per DrawerGroup constant, and positions map to groups through
            // fromPosition.
            return DrawerGroup.values().length;
        }

        @Override
        protected int indexOf(DrawerGroup group)
        {
            return DrawerGroup.indexOf(group);
        }

        @Override
        protected boolean hasPermission(@NonNull DrawerChild child)
        {
            User user = UserProfileManager.getInstance().getCurrent();
            Permissions permissions = user.getPermissions();

            // A child counts as permitted when the view flag of its permission type is set for the
            // current user.
            AccessPermissions permission = permissions.getAccessPermissionByType((child).getPermissionType());
            return permission.view;
        }

        @Override
        protected void onNoFeatureItemClicked(DrawerGroup parent, DrawerChild child)
        {
            DialogHandler.showNoFeatureDialog(SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()), getActivity());
        }

        @Override
        protected boolean hasFeature(DrawerChild child)
        {
            // A null child counts as having no feature, without looking up the user.
            if (child == null)
            {
                return false;
            }
            User user = UserProfileManager.getInstance().getCurrent();
            Permissions permissions = user.getPermissions();

            return permissions.getFeatureByType((child).getFeatureType());
        }

        @Override
        protected void onNoPermissionItemClicked(DrawerGroup parent, DrawerChild child)
        {
            DialogHandler.showNoPermissionDialog(SIDialogMaker.cretate().getMultiChoiceDialog(getActivity()), getActivity());
        }

        @Override
        public void setHeaderSelected(boolean headerSelected)
        {
            // Does nothing until getHeaderView has created the header holder.
            if (mHeaderViewHolder != null)
            {
                mHeaderViewHolder.modifyForState(headerSelected);
            }
        }
    }

    /**
     * _child is fixed when the holder is built (OVERVIEW in getHeaderView), and _isPressed chooses
     * between the pressed and the normal icon.
     */
    private class HeaderHolder extends ChildViewHolder
    {
        private final TextView textViewUserName;
        private final DrawerChild _child;
        private boolean _isPressed;

        public HeaderHolder(View view, DrawerChild child)
        {
            super(view);

            textViewUserName = (TextView) view.findViewById(R.id.textViewUserName);

            // The cast value is unboxed, so a missing DRAWER_MENU_APP_LOGO entry throws
            // NullPointerException. A false value hides the logo.
            if (!(Boolean) ProjectConfiguration.get("DRAWER_MENU_APP_LOGO"))
            {
                view.findViewById(R.id.drawerMenuAppLogo).setVisibility(View.GONE);
            }

            _child = child;

            if (_txtTitle != null)
            {
                _txtTitle.setText(_child.getTitle(getActivity()));
            }

            if (_llBackground != null)
            {
                // The values are pixels: 10 left and right, 30 top and bottom.
                _llBackground.setPadding(10, 30, 10, 30);
            }
        }

        public void modifyForState(boolean isPressed)
        {
            // Refreshes only when the state really changes, so repeated calls with the same value
            // do nothing.
            if (_isPressed != isPressed)
            {
                _isPressed = isPressed;
                refresh();
            }
        }

        public void refresh()
        {
            if (textViewUserName != null)
            {
                // The current user's email is read on each refresh, so the header shows whoever is
                // logged in at that moment.
                User user = UserProfileManager.getInstance().getCurrent();
                String email = user.getEmail();

                textViewUserName.setText(email);
            }

            if (_ivIcon != null)
            {
                Drawable drawable = _isPressed ? _child.getImagePressed(getActivity()) : _child.getImageNormal(getActivity());

                _ivIcon.setImageDrawable(drawable);
            }
        }

        /**
         * Sets the state without refreshing; getHeaderView calls refresh right after this.
         */
        public void setPressed(boolean isPressed)
        {
            this._isPressed = isPressed;
        }
    }

    // endregion

    // region Overrides

    @Override
    protected void expandSelectedGroup()
    {
        // Expands only when a group is selected; while OVERVIEW is selected mGroup is null and
        // every group stays collapsed.
        if (mGroup != null && mDrawerListView != null)
        {
            int expGroupPos = DrawerGroup.indexOf(mGroup);
            mDrawerListView.expandGroup(expGroupPos);
        }
    }

    @Override
    public void setItemSelected(DrawerGroup parent, DrawerChild child)
    {
        mGroup = parent;
        mChild = child;

        // Through the override below, this also refreshes the header holder.
        notifyDrawerAdapterDatasetChanged();
    }

    @Nullable
    private HeaderHolder mHeaderViewHolder;

    @Override
    public View getHeaderView()
    {
        // Inflated with no parent. Each call builds a new holder that replaces the one notified by
        // setHeaderSelected and the other methods.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.row_drawer_header, null);
        mHeaderViewHolder = new HeaderHolder(header, DrawerChild.OVERVIEW);

        mHeaderViewHolder.setPressed(mChild == DrawerChild.OVERVIEW);
        mHeaderViewHolder.refresh();

        if (mHeaderViewHolder._llBackground != null)
        {
            mHeaderViewHolder._llBackground.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Ignored while the header is already pressed or no callbacks are set.
                    // Otherwise the header is marked pressed, the click is sent with the old
                    // selection as the previous pair, and the selection is then stored as
                    // null/OVERVIEW.
                    if (null != mCallbacks && !mHeaderViewHolder._isPressed)
                    {
                        mHeaderViewHolder.modifyForState(true);

                        doClickOnChild(null, DrawerChild.OVERVIEW);

                        setItemSelected(null, DrawerChild.OVERVIEW);
                    }
                }
            });
        }

        return header;
    }

    @Override
    public void notifyDrawerAdapterDatasetChanged()
    {
        // The header is refreshed after the adapter, so its email and icon follow the latest
        // mChild-driven state.
        super.notifyDrawerAdapterDatasetChanged();

        if (mHeaderViewHolder != null)
        {
            mHeaderViewHolder.refresh();
        }
    }

    @Override
    public void onFooterButtonClicked()
    {
        if (mHeaderViewHolder != null)
        {
            mHeaderViewHolder.modifyForState(false);
        }

        if (mDrawerLayout != null && mFragmentContainerView != null)
        {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        // Clearing mChild leaves no child selected, while mGroup keeps its value.
        mChild = null;
    }

    @Override
    protected NavigationDrawerExpandableAdapter getAdapter()
    {
        // Created on the first call and reused afterwards.
        if (mAdapter == null)
        {
            mAdapter = new SIDrawerAdapter();
        }

        return mAdapter;
    }

    // endregion
}
