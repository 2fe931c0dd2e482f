/*
 * Receives the user of an account row tapped in edit mode.
 */
package ch.ls.si.view.accounts;

import android.support.annotation.Nullable;

import ch.ls.si.model.SIUser;

public interface ManageAccountRecyclerViewCallback {
    void onUserClicked(@Nullable SIUser user);
}
