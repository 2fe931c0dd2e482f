/*
 * Row holder for one cost draft: it inflates the row layout, fills three text views from the bound
 * draft and reports taps to the callback with the draft bound last.
 */
package ch.ls.si.module.costdraft.list;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.costdraft.model.CostDraft;

import org.joda.time.LocalDate;

class DraftListItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView txtLeftTitle;
    private final TextView txtLeftSubtitle;
    private final TextView txtRightTitle;
    private final DraftListCallback mCallback;

    /**
     * Set on every bind, so a click reports the draft currently shown; a reused holder overwrites
     * it.
     */
    private CostDraft costDraft;

    private DraftListItem(View itemView, DraftListCallback callback) {
        super(itemView);
        mCallback = callback;
        // The whole row is the click target, with this holder as its listener.
        itemView.setOnClickListener(this);

        txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
        txtLeftSubtitle = (TextView) itemView.findViewById(R.id.txtLeftSubtitle);
        txtRightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);
    }

    public static DraftListItem create(ViewGroup parent, DraftListCallback callback) {
        final View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_costs, parent, false);
        return new DraftListItem(inflate, callback);
    }


    /**
     * Binding null stores null and clears the views, so a click then reports null.
     */
    @SuppressLint("DefaultLocale")
    void onBindViewHolder(@Nullable CostDraft draft) {
        costDraft = draft;
        if (costDraft != null) {
            // Both prefixed strings are format resources that take the draft number or the date
            // text as their argument.
            txtLeftTitle.setText(txtLeftTitle.getContext().getString(R.string.row_costdraft_number_prefix, costDraft.getNumber()));
            LocalDate localDate = costDraft.getDate();
            String string = "";
            if (localDate != null) {
                // Formats as two-digit day and month and four-digit year separated by dots; a
                // missing date leaves an empty string inside the uploaded text rather than
                // skipping that line.
                string = localDate.toString("dd.MM.yyyy");
            }
            txtLeftSubtitle.setText(txtLeftTitle.getContext().getString(R.string.row_costdraft_uploaded_prefix, string));
            txtRightTitle.setText(costDraft.getUser_name());
        } else {
            txtLeftTitle.setText(null);
            txtLeftSubtitle.setText(null);
            txtRightTitle.setText(null);
        }
    }

    @Override
    public void onClick(View view) {
        mCallback.onClicked(costDraft);
    }
}
