/*
 * Supplies a title as an Android string resource id, as marked by @StringRes.
 */
package ch.ls.core.model.helpers;

import android.support.annotation.StringRes;

public interface TitleAble {

    @SuppressWarnings("WeakerAccess")
    @StringRes
    int getTitle();

}
