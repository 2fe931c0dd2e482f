/*
 * Shows the paged list in a pull-to-refresh swipe list, where each row has front titles and back
 * buttons that a swipe reveals. A pull calls startRefreshItems for the current tab at once, and
 * each batch goes through the base handling before the refresh indicator is ended. The adapter
 * binds four texts per row and tags the back buttons with the row's item. Each button gets one
 * shared click listener that reads the item back from the tag. Subclasses provide the swipe
 * listener; the adapter's subclass provides the button actions and whether one button is shown.
 */
package ch.ls.core.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.FilterableAdapter;
import ch.ls.core.adapters.holders.SwipeRowHolder;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.response.ResponseList;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

public abstract class SwipeTabPageFragment extends TabListPageFragment {

    /**
     * Set in initUI; onError and processNextBatch use it, so both expect initUI to have run.
     */
    protected PullToRefreshSwipeListView ptrListView;


    @Override
    public final void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        if (resApi == ResponseInfo.NO_INTERNET) {
            ptrListView.onRefreshComplete();
            if (getAdapter().getCount() == 0) {
                setBackgroundMessage("");
            }
        }
        super.onError(resApi, result);
    }


    /*
     * (non-Javadoc)
     * @see ch.ls.core.tabs.TabListPageFragment#processNextBatch(ch.ls.core.model.response.ResponseList)
     */
    @Override
    public void processNextBatch(ResponseList<? extends Listable> item) {
        // The base adds the batch and reruns the filter before the refresh indicator is ended;
        // this call is made on the calling thread, not posted.
        super.processNextBatch(item);
        ptrListView.onRefreshComplete();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_ptr_swipe_list, container, false);


        return view;
    }

    @Override
    protected void setAdapterToListView() {
        ptrListView.setAdapter(getAdapter());
    }

    @Override
    protected void initUI(View view) {
        // The base initUI runs first, before ptrListView is assigned.
        super.initUI(view);
        ptrListView = (PullToRefreshSwipeListView) view.findViewById(R.id.ptrListView);
        // Unlike the non-swipe page, pulls are not gated by a flag and start a refresh at once.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                SwipeTabPageFragment.this.startRefreshItems(getTab(), mAdditionalServiceArguments);
            }

        });
        // The listener goes on the inner SwipeListView, not on the pull-to-refresh wrapper around
        // it.
        ptrListView.getRefreshableView().setSwipeListViewListener(getSwipeListener());
    }

    protected abstract SwipeListViewListener getSwipeListener();

    /**
     * Abstract inner adapter; a subclass must supply the two button actions and may override
     * isSingleButton.
     */
    public abstract class SwipetabFragmentAdapter extends ListEnabledFragment.ListFragmentAdapter {
        /**
         * The Constructor.
         */
        protected SwipetabFragmentAdapter() {
            super();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            SwipeRowHolder viewHolder;
            // A recycled row's holder is read back from its tag; a new row is inflated and its
            // holder is stored as the tag.
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_swipe, parent, false);

                // configure view holder
                viewHolder = new SwipeRowHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (SwipeRowHolder) row.getTag();
            }
            Listable item = getItem(position);
            // Read once so all four texts use the same constraint.
            String constraint = getConstraint();


            viewHolder.txtLeftTitle.setText(item.getSwipeLeftTitle(getActivity(), constraint));
            viewHolder.txtLeftSubtitle.setText(item.getSwipeLeftSubtitle(getActivity(), constraint));
            viewHolder.txtRightTitle.setText(item.getSwipeRightTitle(getActivity(), constraint));
            viewHolder.txtRightSubtite.setText(item.getSwipeRightSubtitle(getActivity(), constraint));
            // In two-button mode the first back button is tagged with the item and wired to the
            // listener that calls onSendClicked; in single-button mode it is hidden.
            if (!isSingleButton()) {
                viewHolder.txtBackButtonFirst.setTag(item);
                viewHolder.txtBackButtonFirst.setOnClickListener(getOnSecondButtonListener());
            } else {
                viewHolder.txtBackButtonFirst.setVisibility(View.GONE);
            }
            // The second back button always carries the item and calls onStatusClicked when
            // clicked.
            viewHolder.txtBackButtonSecond.setTag(item);
            viewHolder.txtBackButtonSecond.setOnClickListener(getOnFirstButtonListener());
            return row;
        }

        /**
         * Defaults to two buttons; an override returning true hides the first back button.
         */
        protected boolean isSingleButton() {
            return false;
        }

        /** The mOnFirstButtonListener. */
        private View.OnClickListener mOnFirstButtonListener;

        /**
         * On first button listener.
         * @return the on click listener
         */
        private View.OnClickListener getOnFirstButtonListener() {
            // Built once and shared by every row; the row's item comes from the clicked view's
            // tag, not from a captured position.
            if (mOnFirstButtonListener == null) {
                mOnFirstButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Listable item = (Listable) v.getTag();
                        // A view with no tag logs an error instead of calling onStatusClicked.
                        if (item != null) {
                            onStatusClicked(item);
                        } else {
                            Log.e(FilterableAdapter.TAG, "no data stored in view");
                        }
                    }

                };
            }
            return mOnFirstButtonListener;
        }

        /**
         * Called with the item tagged on the second back button.
         */
        protected abstract void onStatusClicked(Listable item);

        /** The mOnSecondButtonListener. */
        private View.OnClickListener mOnSecondButtonListener;

        /**
         * On second button listener.
         * @return the on click listener
         */
        private View.OnClickListener getOnSecondButtonListener() {
            // Uses the same shared-listener scheme as the first button, dispatching to
            // onSendClicked.
            if (mOnSecondButtonListener == null) {
                mOnSecondButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Listable item = (Listable) v.getTag();
                        if (item != null) {
                            onSendClicked(item);
                        } else {
                            Log.e(FilterableAdapter.TAG, "no data stored in view");
                        }
                    }
                };
            }
            return mOnSecondButtonListener;
        }

        /**
         * Called with the item tagged on the first back button in two-button mode.
         */
        protected abstract void onSendClicked(Listable item);
    }
}
