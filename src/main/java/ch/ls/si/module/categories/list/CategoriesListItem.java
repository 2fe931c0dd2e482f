/*
 * Holds and fills one category row of the list. create inflates the row layout and builds the
 * holder, whose whole row view is the click target. onBindViewHolder stores the category and
 * writes its name, last-used date and two amounts into four text views. A click hands the stored
 * category, which may be null, to the callback.
 */
package ch.ls.si.module.categories.list;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.module.categories.model.Category;

class CategoriesListItem  extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final CategoriesListCallback mCallback;
    private final TextView txtLeftTitle;
    private final TextView txtLeftSubtitle;
    private final TextView txtRightTitle;
    private final TextView txtRightSubtitle;
    /**
     * The last category bound, passed to the callback on click; null when the holder was bound
     * with null.
     */
    private Category category;


    /**
     * CategoriesListItem private constructor
     * @param itemView the item view
     * @param callback the callback
     */
    private CategoriesListItem(View itemView, CategoriesListCallback callback) {
        super(itemView);
        this.mCallback = callback;
        // The whole row is clickable, not just a single text view.
        itemView.setOnClickListener(this);
        txtLeftTitle = (TextView) itemView.findViewById(R.id.txtLeftTitle);
        txtLeftSubtitle = (TextView) itemView.findViewById(R.id.txtLeftSubtitle);
        txtRightTitle = (TextView) itemView.findViewById(R.id.txtRightTitle);
        txtRightSubtitle = (TextView) itemView.findViewById(R.id.txtRightSubtitle);
    }

    /**
     * Static builder
     * @param parent The parent ViewGroup
     * @param callback the callback
     * @return The CategoriesListItem
     */
    public static CategoriesListItem create(ViewGroup parent, CategoriesListCallback callback) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_costs, parent, false);

        return new CategoriesListItem(view, callback);
    }

    /**
     * Binds the data to the viewholder
     */
    @SuppressLint("DefaultLocale")
    void onBindViewHolder(
            @Nullable Category c,
            @Nullable String currencyCode
    ) {
        // When the category is null it is still stored, and the four texts keep whatever they
        // showed before.
        this.category = c;
        if (category != null) {
            txtLeftTitle.setText(category.getName());
            txtLeftSubtitle.setText(txtLeftSubtitle.getContext().getString(R.string.category_item_last_used, category.getLast_used().toString("dd.MM.yyyy")));
            // Amounts use two decimals in the device's default locale, so 12.5 becomes "12.50", or
            // "12,50" where a comma is the decimal separator.
            txtRightTitle.setText(txtRightTitle.getContext().getString(R.string.category_item_unpaid, currencyCode, String.format("%.2f", category.getCosts_unpaid())));
            txtRightSubtitle.setText(txtRightSubtitle.getContext().getString(R.string.category_item_total, currencyCode, String.format("%.2f", (category.getCosts_total()))));
        }
    }

    @Override
    public void onClick(View view) {
        // The bound category is passed on as it is, so the callback may receive null.
        this.mCallback.onClicked(category);
    }
}
