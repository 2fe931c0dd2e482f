/*
 * Caches an overview row's title, value and background, reading the value from the row's left
 * subtitle id; the caller keeps the holder, since it is not stored as the row's tag.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;

@SuppressWarnings("unused")
public class OverviewRowViewHolder {
    public TextView txtTitle;
    public TextView txtValue;
    public LinearLayout llBackground;

    public OverviewRowViewHolder(View row) {
        txtTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
        txtValue = (TextView) row.findViewById(R.id.txtLeftSubtitle);
        llBackground = (LinearLayout) row.findViewById(R.id.llBackground);
    }
}
