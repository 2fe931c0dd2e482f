/*
 * Lists the two ways prices can treat VAT, each with a numeric id and a title string resource.
 * `fromKey` maps an id back to a constant, and `getDefault` picks prices excluding VAT.
 */
package ch.ls.si.model;

import android.content.Context;

import ch.dorroria.basecore.R;

public enum VatIncluded {

    ALL_PRICES_EXCLUDING(0, R.string.all_prices_excluding),
    ALL_PRICES_INCLUDING(1, R.string.all_prices_including);

    private final int id;
    private int title;

    private VatIncluded(int type, int new_title) {
        this.id = type;
        this.title = new_title;
    }

    /**
     * Returns null for any key other than 0 or 1, so callers must check the result.
     */
    public static VatIncluded fromKey(int key) {
        for (VatIncluded status : values()) {
            if (status.id == key) {
                return status;
            }
        }
        return null;
    }

    public String getTitle(Context ctx) {
        return ctx.getString(this.title);
    }

    public static VatIncluded getDefault() {
        return ALL_PRICES_EXCLUDING;
    }

    public int type() {
        return this.id;
    }

    public int id() {
        return this.id;
    }
}
