/*
 * Caches the label, icon and spacer of an options row; a lookup that finds no matching id leaves
 * its field null.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;

public class OptionsViewHolder {
    final public TextView label;
    final public ImageView iv;
    final public View spacer;

    public OptionsViewHolder(View row) {
        label = (TextView) row.findViewById(R.id.txtLeftTitle);
        iv = (ImageView) row.findViewById(R.id.ivIcon);
        spacer = row.findViewById(R.id.spacer);
    }
}
