/*
 * RecyclerView holder for an empty-list row that shows one text message.
 */
package ch.ls.si.utilities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;

public class EmptyBackgroundVH extends RecyclerView.ViewHolder {

    final private TextView textView;

    public EmptyBackgroundVH(View inflate) {
        super(inflate);
        textView = (TextView) inflate.findViewById(R.id.textView);
    }

    public void onBindViewHolder(int res) {
        // A resource id of 0 means no message was given, so the blank string resource is shown
        // instead.
        textView.setText(res == 0 ? R.string.blank : res);
    }
}
