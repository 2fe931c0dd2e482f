/*
 * Caches the icon, title and background views of one child row so an adapter can bind them without
 * repeated lookups; a field is null when the row's layout lacks that id.
 */
package ch.ls.core.adapters.holders;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;

@SuppressWarnings({"NullableProblems", "SameParameterValue"})
public class ChildViewHolder {

    @Nullable
    public ImageView _ivIcon;
    @Nullable
    public TextView _txtTitle;
    @Nullable
    public LinearLayout _llBackground;

    public ChildViewHolder(View row) {
        _ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
        _txtTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
        _llBackground = (LinearLayout) row.findViewById(R.id.llBackground);
    }
}
