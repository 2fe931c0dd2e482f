/*
 * Lists the navigation drawer entries. Each entry ties a numeric id to a title string, to normal,
 * pressed and disabled icons, and to the permission and feature that gate it. The ids are what
 * DrawerFragment saves when its state is stored and what fromKey maps back to constants. Lookup of
 * an entry's group is delegated to DrawerGroup.
 */
package ch.ls.core.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.FeatureTypeAble;
import ch.ls.core.model.helpers.PermissionTypeAble;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.enums.PermissionType;

public enum DrawerChild {
    /**
     * Ids must stay unique because fromKey returns the first match; 2 is unused. This entry uses
     * the four-argument constructor, so its disabled icon is the normal one.
     */
    OVERVIEW(1, R.string.drawer_menu_dashboard, R.drawable.ic_dashboard, R.drawable.ic_dashboard),
    INVOICES(3, R.string.invoices, R.drawable.ic_invoices, R.drawable.ic_invoices, R.drawable.ic_invoice_disabled),
    RECURRING_INVOICES(4, R.string.drawer_title_recurring_invoices, R.drawable.ic_billing, R.drawable.ic_billing, R.drawable.ic_receipt_disabled),
    OFFERS(5, R.string.offers, R.drawable.ic_offers, R.drawable.ic_offers, R.drawable.ic_offers_disabled),
    CONFIRMATION(6, R.string.order_confirmations, R.drawable.ic_checkbox_checked, R.drawable.ic_checkbox_checked, R.drawable.ic_confirmation_disabled),
    RECEIPTS(7, R.string.delivery_notes, R.drawable.ic_delivery_notes, R.drawable.ic_delivery_notes, R.drawable.ic_receipt_disabled),
    CATALOG(8, R.string.catalog, R.drawable.ic_catalogue, R.drawable.ic_catalogue, R.drawable.ic_catalogue_disabled),
    CUSTOMERS_INVOICING(9, R.string.customers, R.drawable.ic_customers, R.drawable.ic_customers, R.drawable.ic_client_disabled),
    PROJECTS(10, R.string.projects, R.drawable.ic_projects, R.drawable.ic_projects, R.drawable.ic_project_disabled),
    COST_UNITS(11, R.string.costunits, R.drawable.ic_cost_units, R.drawable.ic_cost_units, R.drawable.ic_cost_unit_disabled),
    /**
     * Shares the customers title and icons with CUSTOMERS_INVOICING but has its own id, permission
     * and feature.
     */
    CUSTOMERS_REPORTING(12, R.string.customers, R.drawable.ic_customers, R.drawable.ic_customers, R.drawable.ic_client_disabled),
    TIME_REPORTING(13, R.string.time_reporting, R.drawable.ic_time_report, R.drawable.ic_time_report, R.drawable.ic_time_reporting_disabled),
    COSTS(14, R.string.drawer_menu_costs, R.drawable.ic_costs_normal, R.drawable.ic_costs_normal, R.drawable.ic_costs_disabled),
    DRAFTS(15, R.string.drawer_menu_drafts, R.drawable.ic_edit, R.drawable.ic_edit, R.drawable.ic_drafts_blocked),
    CREDITORS(16, R.string.drawer_menu_creditors, R.drawable.ic_creditors, R.drawable.ic_creditors, R.drawable.ic_creditors_disabled),
    RECURRING_COSTS(17, R.string.drawer_menu_recurring, R.drawable.ic_recurring_normal, R.drawable.ic_recurring_normal, R.drawable.ic_recurring_disabled),
    CATEGORIES(18, R.string.drawer_menu_categories, R.drawable.ic_categories_normal, R.drawable.ic_categories_normal, R.drawable.ic_categories_disabled);

    /**
     * Stable identifier read by fromKey and written as the selected child by
     * DrawerFragment.onSaveInstanceState.
     */
    private final int id;
    @DrawableRes private final int drawableResDisabled;
    @DrawableRes private final int drawableResNormal;
    @DrawableRes private final int drawableResPressed;
    @StringRes private final int titleRes;

    DrawerChild(int id, int titleRes, int drawableResNormal, int drawableResPressed, int drawableResDisabled) {
        this.id = id;
        this.titleRes = titleRes;
        this.drawableResNormal = drawableResNormal;
        this.drawableResPressed = drawableResPressed;
        this.drawableResDisabled = drawableResDisabled;
    }
    /**
     * For entries without a dedicated disabled icon; the normal icon is also shown in the disabled
     * state.
     */
    DrawerChild(int id, int titleRes, int drawableResNormal, int drawableResPressed) {
        this.id = id;
        this.titleRes = titleRes;
        this.drawableResNormal = drawableResNormal;
        this.drawableResPressed = drawableResPressed;
        this.drawableResDisabled = drawableResNormal;
    }

    /**
     * Every current constant has a case, so a constant added without one reaches the
     * IllegalStateException at runtime. Several entries share a permission: OVERVIEW and
     * CUSTOMERS_INVOICING both use CLIENT_INVOICING, and both invoice entries use INVOICE.
     */
    public PermissionTypeAble getPermissionType() {
        switch (this) {
            case INVOICES:
                return PermissionType.INVOICE;
            case RECURRING_INVOICES:
                return PermissionType.INVOICE;
            case OVERVIEW:
                return PermissionType.CLIENT_INVOICING;
            case OFFERS:
                return PermissionType.OFFER;
            case CONFIRMATION:
                return PermissionType.CONFIRMATION;
            case RECEIPTS:
                return PermissionType.RECEIPT;
            case CATALOG:
                return PermissionType.CATALOG;
            case CUSTOMERS_INVOICING:
                return PermissionType.CLIENT_INVOICING;
            case CUSTOMERS_REPORTING:
                return PermissionType.CLIENT_REPORT;
            case PROJECTS:
                return PermissionType.PROJECTS;
            case COST_UNITS:
                return PermissionType.COSTUNITS;
            case TIME_REPORTING:
                return PermissionType.REPORTS;
            case COSTS:
            case DRAFTS:
            case CREDITORS:
            case RECURRING_COSTS:
            case CATEGORIES:
                return PermissionType.COSTS;
            default:
                throw new IllegalStateException("no such permission");
        }
    }

    /**
     * Unlike getPermissionType this has a default. Entries not listed, such as OVERVIEW, INVOICES,
     * OFFERS, CATALOG and CUSTOMERS_INVOICING, fall to INVOICING_AND_OFFERING, and so would any
     * new constant.
     */
    public FeatureTypeAble getFeatureType() {
        switch (this) {
            case CUSTOMERS_REPORTING:
            case PROJECTS:
            case COST_UNITS:
            case TIME_REPORTING:
                return FeatureType.PROJECT_MANAGEMENT;
            case COSTS:
            case DRAFTS:
            case CREDITORS:
            case RECURRING_COSTS:
            case CATEGORIES:
                return FeatureType.CREDITORS;
            default:
                return FeatureType.INVOICING_AND_OFFERING;
        }
    }

    /**
     * Each image getter resolves its drawable through ContextCompat on every call; nothing is
     * cached in the enum.
     */
    public Drawable getImageDisabled(Context context) {
        return ContextCompat.getDrawable(context, drawableResDisabled);
    }

    public int getId() {
        return id;
    }

    public Drawable getImageNormal(Context context) {
        return ContextCompat.getDrawable(context, drawableResNormal);
    }

    public Drawable getImagePressed(Context context) {
        return ContextCompat.getDrawable(context, drawableResPressed);
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    /**
     * Returns null both for the -1 written when no child is selected and for unknown ids, so
     * callers must check for null.
     */
    public static DrawerChild fromKey(int key) {
        if (key == -1) { return null; }
        for (DrawerChild child : DrawerChild.values()) {
            if (child.id == key) { return child; }
        }
        return null;
    }

    /**
     * Same value as getId.
     */
    public int id() {
        return id;
    }

    /**
     * Resolves the group at a list position through DrawerGroup.fromPosition and returns that
     * group's children.
     */
    public static DrawerChild[] getChildren(int groupPosition) {
        DrawerGroup group = DrawerGroup.fromPosition(groupPosition);
        return group.getChildren();
    }
}
