/*
 * Contract for one tab row: a drawable icon id plus title and description strings that must be
 * non-null even when the context is null.
 */
package ch.ls.si.view.landing_page.project_management;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface ProjectManagementTabData {

    @DrawableRes
    int getIconResource();

    @NonNull
    String getTitleReadableText(@Nullable Context context);

    @NonNull
    String getDescriptionReadableText(@Nullable Context context);
}
