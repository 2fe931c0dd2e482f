/*
 * Base for fragments that list Listable items in a sticky-header list grouped by the first letter
 * of each item's title. onViewCreated inflates the list and registers this fragment for header
 * clicks and sticky-header changes, which are empty hooks here. It also turns off the wrapped
 * list's scroll bars and wires pull-to-refresh to startRefreshList. It then installs the
 * subclass's adapter as both list adapter and item-click listener before calling initUI. The inner
 * adapter renders rows and letter headers from item titles, answers section queries from its
 * section arrays and forwards single taps to onRowSelected.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.tabs.ListEnabledFragment;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.utilities.exceptions.stickylistheaders.StickyListHeadersAdapter;
import ch.ls.si.utilities.exceptions.stickylistheaders.StickyListHeadersListView;
import ch.ls.si.utilities.exceptions.stickylistheaders.WrapperViewList;
import ch.ls.si.utilities.exceptions.stickylistheaders.pulltorefresh.StickyPullToRefreshListView;

import java.util.List;

public abstract class StickyHeaderListFragment extends ListEnabledFragment implements
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
    private static final String TAG = StickyHeaderListFragment.class.getSimpleName();
    /**
     * False until the Runnable posted in onViewCreated runs, so pull-to-refresh events before then
     * are dropped.
     */
    protected boolean mAllowRefreshing;
    protected StickyListHeadersListView stickyList;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_sticky_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
        stickyList.setSelector(R.drawable.bg_list_item_grey_50);
        // set click listeners
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);

        WrapperViewList wrappedList = stickyList.getWrappedList();
        // Configuration
        wrappedList.setVerticalScrollBarEnabled(false);
        wrappedList.setHorizontalScrollBarEnabled(false);

        // Pull to refresh
        wrappedList.setOnRefreshListener(new StickyPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes arriving while mAllowRefreshing is false are ignored, not queued for
                // later.
                if (mAllowRefreshing)
                    startRefreshList();
            }
        });
        stickyList.setEmptyView(view.findViewById(R.id.tvMessage));

        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        // Refreshing is allowed only once the list has been laid out
        stickyList.post(new Runnable() {
            @Override
            public void run() {
                mAllowRefreshing = true;
            }
        });
        // getAdapter() is called once per view creation; the same adapter instance also receives
        // item clicks, and initUI runs only after it is installed.
        StickyHeaderAdapter adapter = getAdapter();
        stickyList.setAdapter(adapter);
        stickyList.setOnItemClickListener(adapter);
        initUI(view);
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView listView, View header, int itemPosition, long headerId, boolean currentlySticky) {
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset) {
    }

    public abstract class StickyHeaderAdapter extends ListFragmentAdapter implements StickyListHeadersAdapter, SectionIndexer, Filterable, AdapterView.OnItemClickListener {
        /**
         * Start positions of each section and the letters returned by getSections; both start
         * empty, and the section lookups below handle the empty case.
         */
        private int[] mSectionIndices = new int[]{};
        private Character[] mSectionLetters = new Character[]{};


        protected void setText(TextView textView, String constraint, String text) {
            // Passes the text, the current filter constraint and the bold row-title style to
            // BoldStringBuilder and shows the styled result.
            textView.setText(new BoldStringBuilder(getActivity(), text).constraint(constraint).boldStyle(R.style.TextRowTitleBold).build());
        }

        /**
         * Empty hook called from onItemClick with the tapped item; subclasses override it to act
         * on the selection.
         */
        protected void onRowSelected(Listable client) {
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an item's id changes whenever its position in the
            // results changes.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new row is inflated and its TextView cached in a
            // ViewHolder tag only when no convertView is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_sticky_list, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //set text
            Listable client = getItem(position);
            String txt = client.getSwipeLeftTitle(getActivity(), "").toString();
            setText(holder.text, getConstraint(), txt);
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            // Unlike getView, the header view is inflated fresh on every call and convertView is
            // not reused.
            HeaderViewHolder holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_sticky_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.txtHeader);
            convertView.setTag(holder);

            List<Listable> results = (List<Listable>) getResults();
            // The header shows the first character upper-cased, matching getHeaderId.
            // For "zurich" the id is 'Z' (90) and the text is "Z".
            CharSequence name = results.get(position).getSwipeLeftTitle(getActivity(), "");
            if (!StringHandler.isEmptyString(name.toString())) {
                CharSequence headerChar = name.subSequence(0, 1).toString().toUpperCase();
                holder.text.setText(headerChar);
            } else {
                holder.text.setText("NO NAME");
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Items whose titles share an upper-cased first character get the same id and so share
            // one header; empty titles all map to -1, which getHeaderView labels "NO NAME".
            List<Listable> results = (List<Listable>) getResults();
            CharSequence name = results.get(position).getSwipeLeftTitle(getActivity(), "");
            if (StringHandler.isEmptyString(name.toString())) {
                return -1;
            } else {
                return name.subSequence(0, 1).toString().toUpperCase().charAt(0);
            }
        }

        public StickyHeaderAdapter() {
            super();
        }

        @Override
        public int getPositionForSection(int section) {
            // With no sections every request maps to position 0. Otherwise the section is clamped
            // into range: for indices {0, 4, 9}, section 5 becomes 2 and returns 9, and section -1
            // becomes 0 and returns 0.
            if (mSectionIndices.length == 0) {
                return 0;
            }

            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }

            return mSectionIndices[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Finds the first section starting after the position and returns the one before it.
            // For indices {0, 4, 9}, position 5 stops at index 2 (9 > 5) and returns 1; position
            // 12 passes all starts and returns 2. A position before the first start, or an empty
            // array, gives -1.
            for (int index = 0; index < mSectionIndices.length; index++) {
                if (position < mSectionIndices[index]) {
                    return index - 1;
                }
            }

            return mSectionIndices.length - 1;
        }

        @Override
        public Object[] getSections() {
            // Logs each letter at debug level, then returns the array itself rather than a copy.
            for (Character character : mSectionLetters) {
                Log.d(TAG, "header: " + character);
            }
            return mSectionLetters;
        }

        class ViewHolder {
            TextView text;
        }

        class HeaderViewHolder {
            TextView text;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps that UIHandler reports as a double click are ignored. The list position is
            // shifted down by one before lookup, so position 1 selects item 0.
            if (!UIHandler.isDoubleClick()) {
                Listable client = getItem(position - 1);
                onRowSelected(client);
            }
        }
    }

    @Override
    protected abstract StickyHeaderAdapter getAdapter();

    protected abstract void startRefreshList();
}
