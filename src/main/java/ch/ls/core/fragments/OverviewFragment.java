/*
 * Shows a list of overview rows made of section headers and field rows with a title and a value.
 * The adapter loads rows from getRows when it is built and again on every notifyDataSetChanged, so
 * callers refresh the screen by changing what getRows returns and then notifying. Each row's type
 * decides whether it is drawn as a header or a field, and blocked fields are drawn with a
 * transparent background and a grey title.
 */
package ch.ls.core.fragments;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.HeaderViewHolder;
import ch.ls.core.adapters.holders.OverviewRowViewHolder;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;

import java.util.List;

public abstract class OverviewFragment extends ListFragment {

    protected List<OverviewRow> mList;

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // getAdapter is called here, after super.initUI has set mListView.
        this.mListView.setAdapter(getAdapter());
    }

    protected abstract List<OverviewRow> getRows();

    protected abstract OverviewAdapter getAdapter();

    public class OverviewAdapter extends BaseAdapter {

        private List<OverviewRow> _dataList;

        public OverviewAdapter() {
            // Calls back into the fragment during construction, so getRows must be ready before
            // the adapter is created.
            this._dataList = getRows();
        }


        @Override
        public int getCount() {
            return _dataList.size();
        }

        @Override
        public OverviewRow getItem(int position) {
            return _dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type id doubles as the view type. Android requires it to lie between 0 and
            // getViewTypeCount() - 1, here 0 or 1.
            return getItem(position).type.id();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header rows use the header layout; any other type is drawn as a field.
            return getItemViewType(position) == OverviewRowId.HEADER.id() ? getHeaderView(position, convertView, parent) : getFieldView(position, convertView, parent);
        }

        @Override
        public void notifyDataSetChanged() {
            // Reloads from getRows before notifying, so the list shows the fragment's latest rows.
            this._dataList = OverviewFragment.this.getRows();
            super.notifyDataSetChanged();
        }

        protected View getHeaderView(int position, View row, ViewGroup parent) {
            HeaderViewHolder viewHolder;
            if (row == null) {
                row = LayoutInflater.from(OverviewFragment.this.getActivity()).inflate(R.layout.row_header, parent, false);
                viewHolder = new HeaderViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (HeaderViewHolder) row.getTag();
            }

            OverviewRow data = getItem(position);
            int txt = data.title;
            String title;
            // A title of 0 or below means no string resource: the header is shown empty and
            // without padding.
            if (txt > 0) {
                title = getString(txt);
                viewHolder.txtTitle.setPadding(30, 15, 10, 5);
            } else {
                title = "";
                viewHolder.txtTitle.setPadding(0, 0, 0, 0);
            }
            viewHolder.txtTitle.setText(title);
            return row;
        }

        protected int getLayoutResource() {
            return R.layout.row_overview;
        }

        protected View getFieldView(int position, View row, ViewGroup parent) {
            OverviewRowViewHolder viewHolder;
            if (row == null) {
                row = LayoutInflater.from(OverviewFragment.this.getActivity()).inflate(getLayoutResource(), parent, false);
                viewHolder = new OverviewRowViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (OverviewRowViewHolder) row.getTag();
            }

            OverviewRow data = getItem(position);
            Resources res = OverviewFragment.this.getResources();
            int bgRes;

            int descCol;
            int titleCol;

            // Blocked rows get a transparent background and a grey title. Other rows get the
            // list-item background and a black title. The value is grey in both cases.
            if (data.isBlocked()) {
                bgRes = android.R.color.transparent;
                descCol = getResources().getColor(R.color.grey_500);
                titleCol = res.getColor(R.color.grey_500);
            } else {
                bgRes = R.drawable.bg_list_item_grey_50;
                descCol = getResources().getColor(R.color.grey_500);
                titleCol = res.getColor(R.color.black);
            }

            int txt = data.title;
            // Unlike headers, field titles are always looked up, so each field row must carry a
            // valid string resource.
            String title = getString(txt);

            viewHolder.llBackground.setBackgroundResource(bgRes);
            viewHolder.txtTitle.setText(title);
            viewHolder.txtTitle.setTextColor(titleCol);
            viewHolder.txtValue.setTextColor(descCol);
            viewHolder.txtValue.setText(data.value);

            return row;
        }
    }
}
