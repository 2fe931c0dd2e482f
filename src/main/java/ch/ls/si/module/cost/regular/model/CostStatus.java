package ch.ls.si.module.cost.regular.model;

import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;

/**
 * Maps the numeric status keys 2, 3, 4 and 7 to constants that each carry a string resource for
 * display.
 */
public enum CostStatus {
    UNPAID(2, R.string.cost_status_unpaid),
    PENDING(3, R.string.cost_status_pending),
    PAID(4, R.string.cost_status_paid),
    DELETED(7, R.string.cost_status_deleted);

    private final int key;

    @StringRes
    private final int title;

    CostStatus(int key, @StringRes int title) {
        this.key = key;
        this.title = title;
    }



    /**
     * Linear search over all four constants by key: fromInt(4) returns PAID, and an unknown key
     * such as 5 returns null, so callers must handle null.
     */
    public static CostStatus fromInt(int key) {
        for(CostStatus item : CostStatus.values ()) {
            if(item.getKey() == key) return item;
        }
        return null;
    }

    @StringRes public int getTitle() {
        return title;
    }

    public int getKey() {
        return key;
    }

    /**
     * Builds a new three-element array on each call and leaves out DELETED, unlike values().
     */
    public static CostStatus[] all() {
        return new CostStatus[] {
                UNPAID,
                PENDING,
                PAID,
        };
    }

}
