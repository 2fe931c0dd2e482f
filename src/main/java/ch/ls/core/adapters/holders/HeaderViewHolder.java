/*
 * Holds the title view of a section header row, read from the txtLeftTitle id.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;

public class HeaderViewHolder {
    public TextView txtTitle;

    public HeaderViewHolder(View row) {
        txtTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
    }
}
