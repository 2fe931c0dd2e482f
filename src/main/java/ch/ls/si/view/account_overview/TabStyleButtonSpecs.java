/*
 * Describes one tab button: its normal and pressed drawables, the image view that shows them, a
 * name string, and whether it has a footer.
 */
package ch.ls.si.view.account_overview;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public interface TabStyleButtonSpecs{
    boolean hasFooter();
    @DrawableRes
    int getImageNormal();

    @DrawableRes
    int getImagePressed();

    @StringRes
    int getReadableNameRes();

    @IdRes
    int getImageViewId();
}
