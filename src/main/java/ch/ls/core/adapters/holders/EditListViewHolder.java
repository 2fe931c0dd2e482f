/*
 * Looks up the four text slots, the delete icon and the spacer of an editable list row once, then
 * attaches itself to the row so later binds can fetch it back through getTag.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;

@SuppressWarnings("unused")
public class EditListViewHolder {

    private static final String TAG = EditListViewHolder.class.getSimpleName();

    final public TextView txtLeftTitle;
    final public TextView txtLeftSubtitle;
    final public TextView txtRightTitle;
    final public TextView txtRightSubtitle;

    final public ImageView icDelete;
    final public View spacer;

    public EditListViewHolder(View row) {
        txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
        txtLeftSubtitle = (TextView) row.findViewById(R.id.txtLeftSubtitle);
        txtRightTitle = (TextView) row.findViewById(R.id.txtRightTitle);
        txtRightSubtitle = (TextView) row.findViewById(R.id.txtRightSubtitle);
        icDelete = (ImageView) row.findViewById(R.id.icDelete);
        spacer = row.findViewById(R.id.spacer);
        // Storing the holder as the row's tag is what lets a recycled row reuse these lookups, and
        // all fields are already assigned by this point.
        row.setTag(this);
    }
}
