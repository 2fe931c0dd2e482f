/*
 * Maps each category status to a numeric id and a string resource for its title; fromId turns an
 * id back into a constant by a linear scan over all values.
 */
package ch.ls.si.module.categories.model;

import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;

public enum CategoryStatus
{
    ACTIVE(1, R.string.category_status_active) ,
    INACTIVE(2, R.string.category_status_inactive);

    private final int id;
    private final @StringRes int title;

    CategoryStatus(final int id, final @StringRes int title)
    {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public
    @StringRes
    int getTitle()
    {
        return title;
    }

    /**
     * Returns null when no constant carries the id, for example 3, so callers must handle a null
     * result.
     */
    public static CategoryStatus fromId(int id)
    {
        CategoryStatus sr = null;
        for (CategoryStatus value : CategoryStatus.values())
        {
            if (value.id == id)
            {
                sr = value;
                break;
            }
        }
        return sr;
    }
    public static CategoryStatus[] all()
    {
        return CategoryStatus.values();
    }
}
