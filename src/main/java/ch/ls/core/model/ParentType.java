/*
 * Kinds of parent object (project, cost unit, client) mapped to stable ids and to relative API
 * paths, one for paging through a list and one for fetching a single item.
 */
package ch.ls.core.model;

import android.content.Context;

import ch.dorroria.basecore.R;

import java.io.Serializable;
import java.util.Locale;

public enum ParentType implements Serializable {
    PROJECT(1, R.string.project), COST_UNIT(2, R.string.cost_unit), CLIENTS(4, R.string.customer);

    /**
     * Page size substituted for the first %d in every list endpoint.
     */
    private static final int LIMIT = 10;

    private int id;
    private int title;

    ParentType(int id, int title) {
        this.id = id;
        this.title = title;
    }

    public int id() {
        return id;
    }

    public String getTitle(Context ctx) {
        return ctx.getString(title);
    }

    /**
     * Formats with Locale.US so the digits stay ASCII whatever the device locale; COST_UNIT with
     * page 3 gives costunit/list/limit/10/page/3/sorttype/asc.
     */
    public String getListEndpoint(int page) {
        String endpoint;

        switch (this) {
            case PROJECT:
                // Project lists are also filtered to status 1 or status 2, combined with OR.
                endpoint = "project/list/limit/%d/page/%d/sorttype/asc/filter/status:1;status:2/filtercondition/OR";
                break;
            case COST_UNIT:
                endpoint = "costunit/list/limit/%d/page/%d/sorttype/asc";
                break;
            case CLIENTS:
                endpoint = "client/list/limit/%d/page/%d/sorttype/asc";
                break;
            // Unreachable for the three current constants; a new constant without a case here
            // throws IllegalStateException.
            default:
                throw new IllegalStateException("not supported ParentType: " + this.getClass().getSimpleName());
        }

        return String.format(Locale.US, endpoint, LIMIT, page);
    }

    public String getEndpoint() {
        String endpoint;

        switch (this) {
            case PROJECT:
                endpoint = "project/get";
                break;
            case COST_UNIT:
                endpoint = "costunit/get";
                break;
            case CLIENTS:
                endpoint = "client/get";
                break;
            default:
                throw new IllegalStateException("not supported ParentType: " + this.getClass().getSimpleName());
        }

        return endpoint;
    }

    /**
     * Returns null for an unknown id, so callers must handle a missing type.
     */
    public static ParentType fromKey(int key) {
        for (ParentType s : ParentType.values()) {
            if (s.id == key) return s;
        }
        return null;
    }
}
