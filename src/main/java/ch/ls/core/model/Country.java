/*
 * Abstract searchable country whose name drives filtering, ordering and its id; subclasses supply
 * symbol().
 */
package ch.ls.core.model;

import android.content.Context;

import ch.ls.core.helpers.Partial;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.StringHandler;

import java.io.Serializable;

public abstract class Country extends Partial implements Serializable, Searchable {
    public static final String TAG = Country.class.getSimpleName();

    public String name;

    public String getName() {
        return name == null ? "" : name;
    }

    @Override
    public boolean matchesConstraint(Context context, CharSequence constraint) {
        return StringHandler.matchesConstraint(name, constraint.toString());
    }

    /**
     * Orders by name ignoring case, with null names sorted last; a null or non-Country rhs yields
     * -1.
     */
    @Override
    public int compare(Searchable rhs) {
        if (rhs == null || !(rhs instanceof Country)) return -1;

        Country c = (Country) rhs;
        if (name == null) return c.name == null ? 0 : 1;
        return c.name == null ? -1 : name.compareToIgnoreCase(c.name);
    }

    /**
     * The id is the hash of the name, with a null name hashed as an empty string, so two countries
     * with equal names share an id.
     */
    @Override
    public int getId() {
        return getName().hashCode();
    }

    public abstract String symbol();
}
