/*
 * Caches a non-swipeable row's background and four corner texts, mapping the layout's left and
 * right title ids to the top corners and the subtitle ids to the bottom corners.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;

public class NoSwipeViewHolder {
    final public View background;
    final public TextView txtTopLeft;
    final public TextView txtBottomLeft;
    final public TextView txtBottomRight;
    final public TextView txtTopRight;

    /**
     * No tag is set here, so the caller must keep this holder with the row itself.
     */
    public NoSwipeViewHolder(View view) {
        background = view.findViewById(R.id.background);
        txtTopLeft = (TextView) view.findViewById(R.id.txtLeftTitle);
        txtBottomLeft = (TextView) view.findViewById(R.id.txtLeftSubtitle);
        txtBottomRight = (TextView) view.findViewById(R.id.txtRightSubtitle);
        txtTopRight = (TextView) view.findViewById(R.id.txtRightTitle);
    }
}
