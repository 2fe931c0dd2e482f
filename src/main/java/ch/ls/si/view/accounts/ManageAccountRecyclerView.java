/*
 * Holds one account row, showing the user's email and a delete icon that is visible only in edit
 * mode. The whole row is clickable, and a tap reports the bound user to the callback only while
 * edit mode is on and a user is set.
 */
package ch.ls.si.view.accounts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.model.SIUser;

public class ManageAccountRecyclerView extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Nullable
    private final TextView txtLeftTitle;

    @Nullable
    private final ImageView icDelete;


    @Nullable
    private final ManageAccountRecyclerViewCallback callback;
    @Nullable
    private SIUser user;

    private boolean isInEditMode;

    public ManageAccountRecyclerView(@NonNull View itemView, @Nullable ManageAccountRecyclerViewCallback callback) {
        super(itemView);

        itemView.setOnClickListener(this);

        this.callback = callback;

        txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
        icDelete = (ImageView) itemView.findViewById(R.id.icDelete);

        View v = itemView.findViewById(R.id.spacer);

        if (v != null) {
            // Paints the optional spacer view grey_200 once, when the holder is created.
            v.setBackgroundResource(R.color.grey_200);
        }
    }

    /**
     * The user and mode are stored even when the views are missing, so clicks keep working.
     * INVISIBLE keeps the icon's space, so the row layout does not shift when edit mode toggles.
     */
    public void refresh(@Nullable final SIUser user, final boolean isInEditMode) {
        this.user = user;
        this.isInEditMode = isInEditMode;

        if (user != null && txtLeftTitle != null && icDelete != null) {

            txtLeftTitle.setText(user.getEmail());
            icDelete.setVisibility(isInEditMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (isInEditMode && callback != null && this.user != null) {
            callback.onUserClicked(this.user);
        }
    }
}
