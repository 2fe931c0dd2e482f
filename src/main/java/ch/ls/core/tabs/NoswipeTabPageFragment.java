/*
 * Shows the paged list in a pull-to-refresh list view whose rows have four text fields and no
 * swipe actions. Once the view's initial post has run, a pull starts startRefreshItems for the
 * current tab. Each response batch marks the adapter's filter to refresh the message and goes
 * through the base list handling. Then, on the UI thread, it ends the refresh indicator, notifies
 * the adapter and hides progress. For a missing connection it ends the refresh, and blanks the
 * message when the adapter is empty, before the base error handling runs. Subclasses supply the
 * row click listener.
 */
package ch.ls.core.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.NoSwipeViewHolder;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.response.ResponseList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class NoswipeTabPageFragment extends TabListPageFragment {

    /** The mTabFragmentAdapter. */
    private NoSwipeTabFragmentAdapter mTabFragmentAdapter;
    /**
     * Stays false until the runnable posted in initUI runs, so pulls before then start no refresh.
     */
    private boolean mAllowRequests;
    private PullToRefreshListView ptrListView;

    @Override
    public final void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        if (resApi == ResponseInfo.NO_INTERNET) {
            ptrListView.onRefreshComplete();
            // The message is blanked only while the list has no rows, so a filled list keeps its
            // message.
            if (getAdapter().getCount() == 0) {
                setBackgroundMessage("");
            }
        }
        super.onError(resApi, result);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_ptr_no_swipe_add_button, container, false);
        return view;
    }


    @Override
    protected void setAdapterToListView() {
        ptrListView.setAdapter(getAdapter());
        // The selector matches the background that getView sets on each row.
        ptrListView.getRefreshableView().setSelector(R.drawable.bg_list_item_grey_50);
    }

    /**
     * Gets the adapter.
     * @return the adapter
     */
    @Override
    protected final NoSwipeTabFragmentAdapter getAdapter() {
        // Created on first use and then kept. The filter call runs the filter once with an empty
        // constraint before any data arrives.
        if (mTabFragmentAdapter == null) {
            mTabFragmentAdapter = new NoSwipeTabFragmentAdapter();
            mTabFragmentAdapter.filter("");

        }
        return mTabFragmentAdapter;
    }


    @Override
    protected void initUI(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mAllowRequests) {
                    // Passes the tab and the extra service arguments held by the base fragment.
                    NoswipeTabPageFragment.this.startRefreshItems(getTab(), mAdditionalServiceArguments);
                }
            }

        });
        ptrListView.setOnItemClickListener(getItemClickListener());

        ptrListView.setAdapter(getAdapter());
        // The posted runnable runs on the UI thread after the current setup work, so the refresh
        // listener ignores pulls until then.
        ptrListView.post(new Runnable() {
            @Override
            public void run() {
                mAllowRequests = true;
            }
        });
        super.initUI(view);
    }

    /*
     * (non-Javadoc)
     * @see ch.ls.core.tabs.TabListPageFragment#processNextBatch(ch.ls.core.model.response.ResponseList)
     */
    @Override
    public void processNextBatch(ResponseList<? extends Listable> item) {
        // Set before super so that the filter run at the end of the base processNextBatch updates
        // the background message from the new result size.
        getAdapter().getFilter().shouldRefreshMessage(true);
        super.processNextBatch(item);
        Activity activity = getActivity();
        if (activity != null) {
            // The view updates are posted to the UI thread, so this can be called from any thread.
            // With no activity the fragment is detached and the updates are skipped.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ptrListView.onRefreshComplete();
                            NoswipeTabPageFragment.this.getAdapter().notifyDataSetChanged();
                            NoswipeTabPageFragment.this.showProgress(false);
                        }
                    }
            );
        }
    }

    @Override
    protected void processNewBatch(ResponseList<? extends Listable> responseList) {
        // The base processNewBatch calls processNextBatch, which this class overrides, so the
        // completion steps below are posted once from there and again here after the empty-list
        // handling.
        getAdapter().getFilter().shouldRefreshMessage(true);

        super.processNewBatch(responseList);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ptrListView.onRefreshComplete();
                            NoswipeTabPageFragment.this.getAdapter().notifyDataSetChanged();
                            NoswipeTabPageFragment.this.showProgress(false);
                        }
                    }
            );
        }
    }

    protected abstract AdapterView.OnItemClickListener getItemClickListener();

    /**
     * Final adapter bound to this fragment's list; its data, filter and paging come from
     * ListFragmentAdapter.
     */
    public final class NoSwipeTabFragmentAdapter extends ListEnabledFragment.ListFragmentAdapter {

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            NoSwipeViewHolder viewHolder;
            // A recycled row's holder is read back from its tag; a new row is inflated and its
            // holder is stored as the tag.
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_no_swipe, parent, false);

                // configure view holder
                viewHolder = new NoSwipeViewHolder(row);

                row.setTag(viewHolder);
            } else {
                viewHolder = (NoSwipeViewHolder) row.getTag();
            }
            // Calls the overridden getItem, so binding a row near the end may start the next page
            // request.
            Listable item = getItem(position);
            // Reset on every bind because recycled rows are reused for other positions.
            viewHolder.background.setBackgroundResource(R.drawable.bg_list_item_grey_50);


            // Each text is computed by the item from the activity and the adapter's current
            // constraint.
            viewHolder.txtTopLeft.setText(item.getSwipeLeftTitle(getActivity(), getConstraint()));
            viewHolder.txtBottomLeft.setText(item.getSwipeLeftSubtitle(getActivity(), getConstraint()));
            viewHolder.txtTopRight.setText(item.getSwipeRightTitle(getActivity(), getConstraint()));
            viewHolder.txtBottomRight.setText(item.getSwipeRightSubtitle(getActivity(), getConstraint()));
            return row;
        }

    }
}
