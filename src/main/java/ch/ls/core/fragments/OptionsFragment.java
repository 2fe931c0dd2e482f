/*
 * Base for option lists where a click is forwarded to onRowSelected by index unless the row's item
 * is a String. It provides two adapter bases. The filterable one updates the no-items message
 * after each filter pass. The plain BaseAdapter updates the same message on every data change and
 * builds checkbox rows with a recycled view holder. The options menu is left empty.
 */
package ch.ls.core.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.utils.UIHandler;

/**
 * A Fragment with a list of selectable options; rows holding a String are not selectable.
 */
public abstract class OptionsFragment extends SelectableFragment {

    @Override
    protected AdapterView.OnItemClickListener getListener() {
        return new OnOptionsSelectedListener();
    }

    protected abstract void onRowSelected(int position);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //nothing needs to be done
    }

    public abstract class FilterableOptionsAdapter extends FilterableAdapter {

        protected FilterableOptionsAdapter() {
            super();
        }

        public abstract class FragmentListItemFilter extends FilterableAdapter.ListItemFilter {

            protected FragmentListItemFilter() {
                super();
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                super.publishResults(constraint, results);
                // Counts after the results are published, so the message reflects the filtered
                // rows, not the full list.
                refreshNoItemsMessage(getCount());
            }

        }


    }

    public abstract class OptionsAdapter extends BaseAdapter {

        Context mContext;

        public OptionsAdapter(Context ctx) {
            this.mContext = ctx;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every notify updates the no-items message with the current count, e.g. a count of 0
            // after the last option is removed.
            refreshNoItemsMessage(getCount());
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an item's id changes when it moves.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup root) {
            return createRow(position, row, root);
        }

        protected View createRow(int position, View row, ViewGroup root) {
            OptionsViewHolder viewHolder;
            // A null row means there is no view to recycle, so one is inflated and its holder
            // attached as the tag. A recycled row already carries that holder.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(this.mContext);
                row = inflater.inflate(R.layout.row_checkbox, root, false);
                viewHolder = new OptionsViewHolder(row);
                row.setTag(viewHolder);

            } else {
                viewHolder = (OptionsViewHolder) row.getTag();
            }
            setupRow(position, getItem(position), viewHolder);
            // Applied after setupRow on every bind, so any spacer color set in setupRow is
            // overwritten with grey.
            viewHolder.spacer.setBackgroundColor(getResources().getColor(R.color.grey_500));
            return row;
        }

        protected abstract void setupRow(int position, Object value, OptionsViewHolder convertView);

    }

    private class OnOptionsSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View row, int position, long id) {
            // Double taps are dropped before anything else, so a fast double tap selects only
            // once.
            if (!UIHandler.isDoubleClick()) {
                // Reads the item through the fragment's listView, not the adapterView argument, so
                // the listener must be attached to that list.
                Object valObject = listView.getItemAtPosition(position);
                if (!(valObject instanceof String)) {
                    onRowSelected(position);
                }
            }
        }
    }
}
