/*
 * Item that can be compared with another Searchable and tested against query text using a Context.
 */
package ch.ls.core.model.helpers;

import android.content.Context;

public interface Searchable {

    @SuppressWarnings("WeakerAccess")
    int compare(Searchable other);

    @SuppressWarnings("WeakerAccess")
    boolean matchesConstraint(Context context, CharSequence queryString);
}
