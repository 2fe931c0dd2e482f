/*
 * Searchable item that also supplies title and subtitle text for left and right swipe actions,
 * where both Context and query may be null.
 */
package ch.ls.core.model.helpers;

import android.content.Context;
import android.support.annotation.Nullable;

public interface Listable extends Searchable {

    CharSequence getSwipeLeftTitle(@Nullable Context context, @Nullable String query);

    CharSequence getSwipeLeftSubtitle(@Nullable Context context, @Nullable String query);

    CharSequence getSwipeRightTitle(@Nullable Context context, @Nullable String query);

    CharSequence getSwipeRightSubtitle(@Nullable Context context, @Nullable String query);

}
