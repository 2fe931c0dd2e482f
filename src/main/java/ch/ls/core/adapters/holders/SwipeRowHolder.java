/*
 * Caches the front texts of a swipeable row plus the texts of its two back buttons, all looked up
 * as TextView.
 */
package ch.ls.core.adapters.holders;

import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;

@SuppressWarnings("unused")
public class SwipeRowHolder {
    public TextView txtLeftTitle;
    public TextView txtRightTitle;
    public TextView txtLeftSubtitle;
    public TextView txtRightSubtite;
    public TextView txtBackButtonFirst;
    public TextView txtBackButtonSecond;

    public SwipeRowHolder(View row) {
        txtLeftTitle = (TextView) row.findViewById(R.id.txtLeftTitle);
        // The right title comes from the rightTitle id, unlike the txtRightTitle id the other
        // holders use, so a layout without rightTitle leaves this field null.
        txtRightTitle = (TextView) row.findViewById(R.id.rightTitle);
        txtLeftSubtitle = (TextView) row.findViewById(R.id.txtLeftSubtitle);
        txtRightSubtite = (TextView) row.findViewById(R.id.txtRightSubtitle);
        txtBackButtonFirst = (TextView) row.findViewById(R.id.txtBackButtonFirst);
        txtBackButtonSecond = (TextView) row.findViewById(R.id.txtBackButtonSecond);
    }
}
