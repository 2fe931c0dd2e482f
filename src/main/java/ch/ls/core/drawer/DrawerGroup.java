/*
 * Defines the five navigation drawer groups, each with an id, a title string resource and an icon
 * resource that is either a drawable or a theme attribute. Callers turn a group position (the
 * constant's place in values()) or an id into a group, then ask for its child entries. Child
 * arrays for RECEIVABLES, PAYBABLES and PROJECT_MANAGEMENT are built on the first getChildren call
 * and cached in static fields shared by all constants. The other groups have no children, so they
 * are never expandable and cannot be indexed into.
 */
package ch.ls.core.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import ch.dorroria.basecore.R;

import java.util.ArrayList;
import java.util.List;

public enum DrawerGroup {

    /**
     * Each id equals the constant's declaration position, so fromKey(n) and fromPosition(n) return
     * the same group for n from 0 to 4.
     */
    RECEIVABLES(0, R.string.drawer_title_receivables, R.drawable.ic_receivables),
    PAYBABLES(1, R.string.drawer_title_payables, R.attr.dashboard_ic_payables),
    PROJECT_MANAGEMENT(2, R.string.drawer_title_project_management, R.attr.dashboard_ic_project_management),
    CUSTOMERS(3, R.string.drawer_title_customers, R.drawable.ic_contacts),
    SETTINGS(4, R.string.drawer_title_settings, R.drawable.ic_settings);

    private static final String TAG = DrawerGroup.class.getSimpleName();

    /**
     * These caches start null and are filled by getChildren; after that, every call for the
     * matching group returns the very same array instance.
     */
    private static DrawerChild[] projects;
    private static DrawerChild[] invoicing_and_offering;
    private static DrawerChild[] payables;

    private int id;

    /**
     * Holds a drawable id or a theme attribute id depending on the group; getImageNormal picks the
     * matching lookup.
     */
    @DrawableRes private final int drawableResNormal;

    private int title;

    public int getId() {
        return this.id;
    }

    DrawerGroup(int id, int title, @DrawableRes int drawableResNormal) {
        this.id = id;
        this.title = title;
        this.drawableResNormal = drawableResNormal;
    }

    /**
     * Indexes values() without a range check, so a position below 0 or above 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static DrawerGroup fromPosition(int groupPosition) {
        DrawerGroup[] vals = values();
        return vals[groupPosition];
    }

    /**
     * The local variable shadows the static field of the same name, which is why the cache is
     * reached through the DrawerGroup prefix. Because cached arrays are handed out directly, a
     * caller that writes into one changes what later calls see. CUSTOMERS and SETTINGS get a fresh
     * empty array on each call.
     */
    public DrawerChild[] getChildren() {
        DrawerChild[] invoicing_and_offering;
        switch (this) {
            case PROJECT_MANAGEMENT:
                if (projects != null) {
                    invoicing_and_offering = projects;
                } else {
                    List<DrawerChild> children = getProjectsDrawerChildren();
                    projects = children.toArray(new DrawerChild[children.size()]);
                    invoicing_and_offering = projects;
                }
                break;
            case RECEIVABLES:
                if (DrawerGroup.invoicing_and_offering != null) {
                    invoicing_and_offering = DrawerGroup.invoicing_and_offering;
                } else {
                    List<DrawerChild> list = getInvoicingAndOfferingItems();
                    DrawerGroup.invoicing_and_offering = list.toArray(new DrawerChild[list.size()]);
                    invoicing_and_offering = DrawerGroup.invoicing_and_offering;
                }
                break;
            case PAYBABLES:
                if (DrawerGroup.payables != null) {
                    invoicing_and_offering = DrawerGroup.payables;
                } else {
                    DrawerGroup.payables = getPayablesDrawerChildren();
                    invoicing_and_offering = DrawerGroup.payables;
                }
                break;
            default:
                invoicing_and_offering = new DrawerChild[0];
                break;
        }
        return invoicing_and_offering;
    }

    private DrawerChild[] getPayablesDrawerChildren() {
        return new DrawerChild[]{
                DrawerChild.COSTS,
                DrawerChild.DRAFTS,
                DrawerChild.CREDITORS,
                DrawerChild.RECURRING_COSTS,
                DrawerChild.CATEGORIES
        };
    }

    @NonNull
    private List<DrawerChild> getProjectsDrawerChildren() {
        List<DrawerChild> children = new ArrayList<>();
        children.add(DrawerChild.PROJECTS);
        children.add(DrawerChild.COST_UNITS);
        children.add(DrawerChild.TIME_REPORTING);
        children.add(DrawerChild.CUSTOMERS_REPORTING);
        return children;
    }

    @NonNull
    private List<DrawerChild> getInvoicingAndOfferingItems() {
        List<DrawerChild> list = new ArrayList<>();
        list.add(DrawerChild.INVOICES);
        list.add(DrawerChild.RECURRING_INVOICES);
        list.add(DrawerChild.OFFERS);
        list.add(DrawerChild.CONFIRMATION);
        list.add(DrawerChild.RECEIPTS);
        list.add(DrawerChild.CATALOG);
        return list;
    }

    /**
     * Neither index is checked: for example, groupPosition 3 (CUSTOMERS) with childPosition 0
     * throws, because that group's array has length 0.
     */
    public static DrawerChild getChild(int groupPosition, int childPosition) {
        DrawerGroup group = DrawerGroup.fromPosition(groupPosition);
        DrawerChild[] children = group.getChildren();
        DrawerChild c = children[childPosition];
        Log.d(TAG, "group=" + groupPosition + " is " + group + " and child=" + childPosition + " is " + c);
        return c;
    }

    public Drawable getImageNormal(Context context) {
        // these groups reference a theme attribute instead of a drawable resource
        if (this == PROJECT_MANAGEMENT || this == PAYBABLES) {
            // A one-element attribute array is resolved against the context's theme, so the
            // drawable is read at index 0; TypedArray.getDrawable returns null when the theme does
            // not define the attribute.
            TypedArray a = context.obtainStyledAttributes(new int[]{drawableResNormal});
            Drawable drawable = a.getDrawable(0);
            // The TypedArray is recycled only after the drawable has been read from it.
            a.recycle();
            return drawable;
        } else {
            return ContextCompat.getDrawable(context, drawableResNormal);
        }
    }

    public CharSequence getTitle(Context ctx) {
        return ctx.getText(title);
    }

    public DrawerChild getChild(int i) {
        DrawerChild[] children = getChildren();
        return children[i];
    }

    /**
     * Linear scan by id; an unknown key such as 7 yields null, so callers must check the result.
     */
    public static DrawerGroup fromKey(int key) {
        DrawerGroup[] val = DrawerGroup.values();
        for (DrawerGroup group : val) {
            if (key == group.id()) {
                return group;
            }
        }
        return null;
    }

    public int id() {
        return this.id;
    }

    /**
     * Returns the first child; for CUSTOMERS or SETTINGS this throws, because their child arrays
     * are empty.
     */
    public DrawerChild getDefaultChild() {
        return getChild(0);
    }

    /**
     * Every constant appears in values(), so -1 comes back only for a null argument.
     */
    public static int indexOf(DrawerGroup group) {
        if (group != null) {
            DrawerGroup[] vals = DrawerGroup.values();
            for (int i = 0; i < vals.length; i++) {
                if (group == vals[i]) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * True only for the three groups that have children, and only while their arrays are
     * non-empty; calling this also fills the static caches through getChildren.
     */
    public boolean isExpandable() {
        boolean expandable = false;
        switch (this) {
            case RECEIVABLES:
                if (!hasNoChildren()) {
                    expandable = true;
                }
                break;
            case PROJECT_MANAGEMENT:
                if (!hasNoChildren()) {
                    expandable = true;
                }
                break;
            case PAYBABLES:
                if (!hasNoChildren()) {
                    expandable = true;
                }
                break;
            default:
                break;
        }
        return expandable;
    }

    public boolean hasNoChildren() {
        return this.getChildren().length == 0;
    }
}
