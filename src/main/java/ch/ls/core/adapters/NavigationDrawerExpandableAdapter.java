/*
 * Builds the rows of an animated expandable navigation drawer from DrawerGroup headers and
 * DrawerChild entries supplied by subclasses. A group row changes its colors when its position
 * matches the tracked expanded position. It either handles its own click or leaves expansion to
 * the list. Child rows are styled by whether the child has its feature and permission and whether
 * it is the current selection. Taps go through OnRowClickListener, which sends them to
 * onChildClick or to the no-feature or no-permission handlers.
 */
package ch.ls.core.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.adapters.holders.ChildViewHolder;
import ch.ls.core.drawer.DrawerChild;
import ch.ls.core.drawer.DrawerGroup;
import ch.ls.core.widgets.AnimatedExpandableListView;

import me.zhanghai.android.materialprogressbar.internal.ThemeUtils;

public abstract class NavigationDrawerExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private static final String TAG = NavigationDrawerExpandableAdapter.class.getSimpleName();
    /**
     * -1 means no group is marked expanded. getGroupView compares every group position against
     * this value.
     */
    private int mCheckedPosition = -1;
    private Context mContext;

    /**
     * Private, so every instance is built with a Context, which row inflation and color lookups
     * need.
     */
    private NavigationDrawerExpandableAdapter() {
    }

    public NavigationDrawerExpandableAdapter(Context context) {
        mContext = context;
    }

    public void setExpandedPosition(int position) {
        mCheckedPosition = position;
    }

    public void setCollapsedPosition(int collapsedPosition) {
        // Clears the mark only when the collapsed group is the one recorded, so collapsing a
        // different group leaves the expanded position in place.
        if (mCheckedPosition == collapsedPosition)
            mCheckedPosition = -1;
    }

    /**
     * Source of the group used for child rows. getGroupView uses getGroup instead.
     */
    protected abstract DrawerGroup getDrawerGroupAble(int index);

    @Override
    public abstract DrawerChild getChild(int groupPosition, int childPosition);

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions. Because hasStableIds returns true, the list treats the same
        // position as the same item.
        return childPosition;
    }

    @Override
    public abstract int getRealChildrenCount(int groupPosition);

    @Override
    public abstract DrawerGroup getGroup(int groupPosition);

    @Override
    public abstract int getGroupCount();

    public abstract void onChildClick(DrawerGroup drawerGroup, DrawerChild drawerChild);

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View row, ViewGroup parent) {
        final HeaderViewHolder viewHolder;
        // A recycled row carries its HeaderViewHolder in its tag, so the views are looked up only
        // once per inflated row.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.row_drawer_group, parent, false);
            viewHolder = new HeaderViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) row.getTag();
        }
        final DrawerGroup group = getGroup(groupPosition);

        int backgroundColor;
        int spacerColor;

        // The expanded group gets transparent resources for its container and bottom divider.
        // Other groups get the theme's navigation background and divider attributes, both resolved
        // with 0 as the fallback color.
        if (groupPosition == mCheckedPosition) {
            backgroundColor = android.R.color.transparent;
            spacerColor = android.R.color.transparent;
        } else {
            backgroundColor = R.attr.navigation_item_background;
            spacerColor = R.attr.navigation_divider_color;
        }

        viewHolder.llContainer.setBackgroundColor(ThemeUtils.getColorFromAttrRes(backgroundColor, 0, mContext));
        viewHolder.spacerBottom.setBackgroundColor(ThemeUtils.getColorFromAttrRes(spacerColor, 0, mContext));

        // A non-expandable group acts as a direct link through onGroupClick. For an expandable
        // group the container is made non-clickable, so the tap is left to the list to expand or
        // collapse it, even on a recycled row that still holds an earlier listener.
        if (!group.isExpandable()) {
            viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupClick(group);
                }
            });
        } else {
            viewHolder.llContainer.setClickable(false);
        }

        viewHolder.groupIcon.setImageDrawable(group.getImageNormal(mContext));
        viewHolder.txtTopLeft.setText(group.getTitle(mContext));

        return row;
    }

    protected abstract boolean isSelected(DrawerGroup group, DrawerChild child);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected abstract void onGroupClick(DrawerGroup group);

    protected abstract boolean hasFeature(DrawerChild child);

    protected abstract boolean hasPermission(@NonNull DrawerChild item);

    protected abstract void onNoPermissionItemClicked(DrawerGroup group, DrawerChild child);

    protected abstract void onNoFeatureItemClicked(DrawerGroup lastGroup, DrawerChild child);

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View row, ViewGroup parent) {
        ChildViewHolder viewHolder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_drawer_child, parent, false);
            viewHolder = new ChildViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) row.getTag();
        }

        // The child is read from the group returned by getDrawerGroupAble, not by calling getChild
        // on the adapter.
        DrawerGroup group = getDrawerGroupAble(groupPosition);
        DrawerChild child = group.getChild(childPosition);

        int padding;
        // The last child of a group gets 60 px of bottom padding instead of 10, leaving a gap
        // before the next group header.
        if (isLastChild)
            padding = 60;
        else
            padding = 10;

        if (viewHolder._llBackground != null)
            viewHolder._llBackground.setPadding(10, 10, 10, padding);

        // A child is enabled only when it has both its feature and the user's permission.
        if (hasFeature(child) && hasPermission(child)) {
            // The click listener is cleared here, and the group header is marked as not selected.
            if (isSelected(group, child)) {     //disable clicking current selected item
                setHeaderSelected(false);
                viewHolder._llBackground.setOnClickListener(null);
                if (viewHolder._txtTitle != null)
                    viewHolder._txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
                // The selected child shows its pressed icon while unselected enabled children show
                // the normal one, with the same title color in both cases.
                if (viewHolder._ivIcon != null)
                    viewHolder._ivIcon.setImageDrawable(child.getImagePressed(mContext));
            } else {
                if (viewHolder._txtTitle != null)
                    viewHolder._txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_900));
                if (viewHolder._ivIcon != null)
                    viewHolder._ivIcon.setImageDrawable(child.getImageNormal(mContext));

                viewHolder._llBackground.setOnClickListener(new OnRowClickListener(child, group));
            }
        } else {
            // A disabled child still gets a row listener, so a tap reaches onNoFeatureItemClicked
            // or onNoPermissionItemClicked instead of being ignored.
            if (viewHolder._ivIcon != null)
                viewHolder._ivIcon.setImageDrawable(child.getImageDisabled(mContext));
            if (viewHolder._txtTitle != null)
                viewHolder._txtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_400));
            viewHolder._llBackground.setOnClickListener(new OnRowClickListener(child, group));
        }

        viewHolder._txtTitle.setText(child.getTitle(mContext));

        return row;
    }

    public abstract void setHeaderSelected(boolean selected);

    private class HeaderViewHolder {
        private LinearLayout llContainer;
        private TextView txtTopLeft;
        private final View spacerBottom;
        private ImageView groupIcon;

        public HeaderViewHolder(View view) {
            llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
            txtTopLeft = (TextView) view.findViewById(R.id.txtTopLeft);
            spacerBottom = view.findViewById(R.id.borderBottom);
            groupIcon = (ImageView) view.findViewById(R.id.groupIcon);
            // The group icon is made visible only when the NAVIGATION_ICONS configuration value is
            // true. Otherwise it keeps the visibility set in the layout.
            if ((Boolean) ProjectConfiguration.get("NAVIGATION_ICONS")) {
                groupIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OnRowClickListener implements View.OnClickListener {

        private final DrawerChild _child;
        private final DrawerGroup _parent;

        OnRowClickListener(@NonNull DrawerChild child, @NonNull DrawerGroup parent) {
            _child = child;
            _parent = parent;
        }

        @Override
        public void onClick(View v) {
            // Feature is checked before permission, so a child lacking both reports only the
            // missing feature.
            if (!hasFeature(_child)) {
                onNoFeatureItemClicked(_parent, _child);
                return;
            }
            if (!hasPermission(_child)) {
                onNoPermissionItemClicked(_parent, _child);
                return;
            }
            onChildClick(_parent, _child);
        }
    }
}
