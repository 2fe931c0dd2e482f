/*
 * Lists the payments registered on one non-recurring invoice in a pull-to-refresh swipe list,
 * where swiping a row reveals a delete button and tapping a row opens it in
 * UpdateRegisterPaymentFragment. The fragment owns a lazily created PaymentService, and its
 * delegate callbacks (onPaymentsFetched, onPaymentSaved, onPaymentRemoved, onError) update
 * mPayments and mIsRunning before refreshing the adapter. The adapter reads mPayments directly
 * and, on every refresh, sets the empty-list text to pending or nothing-to-show according to
 * mIsRunning. The invoice and the payment list are kept in the saved instance state, so a restored
 * fragment does not fetch again. The add button opens CreateRegisterPaymentFragment with a blank
 * Payment.
 */
package ch.ls.si.view.document.register_payment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.adapters.holders.SwipeRowHolder;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.PaymentService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

public final class PaymentsSwipeListFragment extends EventRecieverFragment implements PaymentService.PaymentServiceDelegate, View.OnClickListener {

    private static final String TAG = PaymentsSwipeListFragment.class.getSimpleName();

    private TextView txtNoItems;
    private PullToRefreshSwipeListView ptrLayout;

    /**
     * Set when a fetch or removal request starts and cleared when a fetch result or an error
     * arrives; the adapter uses it only to choose the message shown for an empty list.
     */
    private boolean mIsRunning;

    private SwipeListView swipeView;

    private PaymentSwipeAdapter mAdapter;

    private NonrecurringInvoice mNonrecurringInvoice;

    private PaymentService mService;

    /**
     * Backing list for the adapter. Each fetch result replaces it wholesale, and onPaymentSaved
     * appends to it.
     */
    private ArrayList<Payment> mPayments;

    /**
     * Create a new instance of this fragment
     */
    public static PaymentsSwipeListFragment newInstance(NonrecurringInvoice nonrecurringInvoice) {
        if (nonrecurringInvoice == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        // The invoice is stored under its class's simple name, the same key that onCreate reads
        // and onSaveInstanceState writes.
        b.putSerializable(NonrecurringInvoice.class.getSimpleName(), nonrecurringInvoice);

        PaymentsSwipeListFragment fragment = new PaymentsSwipeListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(NonrecurringInvoice.class.getSimpleName(), mNonrecurringInvoice);
        // The payment list is saved under Payment's simple name so that a restored fragment shows
        // the same rows without a new request.
        outState.putSerializable(Payment.class.getSimpleName(), mPayments);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PaymentService service = getService();
        // Restored state takes precedence over the arguments, and in that branch mIsRunning keeps
        // its default false and no request starts. On a first creation the list starts empty and a
        // fetch begins, so the empty-list text reads pending until the result comes.
        if (savedInstanceState != null) {
            mNonrecurringInvoice = (NonrecurringInvoice) savedInstanceState.getSerializable(NonrecurringInvoice.class.getSimpleName());
            mPayments = (ArrayList<Payment>) savedInstanceState.getSerializable(Payment.class.getSimpleName());
        } else {
            mNonrecurringInvoice = (NonrecurringInvoice) getArguments().getSerializable(NonrecurringInvoice.class.getSimpleName());
            mPayments = new ArrayList<>();
            mIsRunning = true;
            showProgress(true);
            service.startRequestPayments(mNonrecurringInvoice);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_payments, container, false);
    }

    public List<Payment> getPayments() {
        return mPayments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPtrLayout(view);
        initSwipeView();

        // The add button's setup depends on the invoicing-and-offering feature and on whether the
        // current user can view invoices; its clicks come back to this fragment's onClick.
        SIUser u = UserProfileManager.getInstance().getCurrent();
        SIUIHandler.setupFloatingActionButtonForPermission(view,
                R.id.addFloatingActionButton,
                u.getPermissions().getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                u.canView(PermissionType.INVOICE),
                PaymentsSwipeListFragment.this);
    }

    /**
     * Must run before initSwipeView. It assigns ptrLayout, from which the swipe view is taken, and
     * txtNoItems, which the adapter's constructor writes to.
     */
    private void initPtrLayout(View view) {
        ptrLayout = (PullToRefreshSwipeListView) view.findViewById(R.id.ptrListView);
        ptrLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // A pull starts a new fetch for the same invoice; the spinner is dismissed again
                // by onPaymentsFetched or onError.
                showProgress(true);
                ptrLayout.setRefreshing();
                PaymentService service = getService();
                mIsRunning = true;
                service.startRequestPayments(getInvoice());
            }
        });

        ptrLayout.onRefreshComplete();
        txtNoItems = (TextView) view.findViewById(R.id.tvMessage);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.payments);
    }

    private void initSwipeView() {
        swipeView = ptrLayout.getRefreshableView();
        swipeView.setAdapter(getAdapter());
        swipeView.setSwipeActionLeft(0);
        swipeView.setSwipeListViewListener(new SwipeHandler());
        swipeView.setOffsetLeft(UIHandler.getTwoButtonSwipeOffset(getActivity(), 1));
        swipeView.setOpeningXPosition(UIHandler.getSwipeButtonsWidth(getResources(), 2));
        swipeView.setAnimationTime(getResources().getInteger(R.integer.swipe_animation_time));
        swipeView.setSwipeOpenOnLongPress(false);
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        // The running flag is cleared before the adapter refresh, so an empty list shows
        // nothing-to-show rather than pending. Then the pull indicator and the progress view are
        // dismissed.
        super.onError(resApi, result);
        mIsRunning = false;
        getAdapter().notifyDataSetChanged();
        ptrLayout.onRefreshComplete();
        showProgress(false);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so the create screen is not pushed twice.
        if (UIHandler.isDoubleClick()) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.addFloatingActionButton) {
            // A blank Payment is passed because CreateRegisterPaymentFragment.newInstance throws
            // on a null payment.
            addFragment(CreateRegisterPaymentFragment.newInstance(getInvoice(),new Payment()));
        }
    }

    public PaymentService getService() {
        // Created on first use and then kept, so every request made here reports back to this same
        // fragment as its delegate.
        if (mService == null) {
            mService = PaymentService.createForDelegate(this);
        }
        return mService;
    }

    public NonrecurringInvoice getInvoice() {
        return mNonrecurringInvoice;
    }

    protected PaymentSwipeAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PaymentSwipeAdapter();
        }
        return mAdapter;
    }

    @Override
    public void onPaymentsFetched(ArrayList<Payment> items) {
        // mIsRunning is cleared before the adapter refresh, so an empty result shows
        // nothing-to-show.
        mPayments = items;
        mIsRunning = false;

        PaymentSwipeAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();

        // Ending the pull-to-refresh animation is posted to a Handler on the current thread's
        // looper, so it runs after this callback returns.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                ptrLayout.onRefreshComplete();
            }
        });

        showProgress(false);
    }

    @Override
    public void onPaymentSaved(Payment p) {
        List<Payment> events = getPayments();
        // Compared by reference, not equals: the payment is skipped only if this exact object is
        // already listed, and an equal but distinct instance is appended.
        for(Payment payment: events) {
            if (payment == p)
                return;
        }

        mPayments.add(p);
        PaymentSwipeAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        PaymentSwipeAdapter adapter = getAdapter();
        // Closes every row when the fragment returns to the front, so no delete button stays
        // revealed. Swipe positions are one higher than adapter indices, so index 0 is position 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            swipeView.closeAnimate(i + 1);
        }
    }

    private class PaymentSwipeAdapter extends BaseAdapter {

        public PaymentSwipeAdapter() {
            // Refreshing in the constructor sets the empty-list text as soon as the adapter is
            // created.
            refreshData();
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            SwipeRowHolder viewHolder;

            // Rows are recycled: a new row and SwipeRowHolder are built only when none is passed
            // in; otherwise the holder comes from the row's tag.
            if (row == null) {
                row = LayoutInflater.from(getActivity()).inflate(R.layout.row_swipe, parent, false);
                viewHolder = new SwipeRowHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (SwipeRowHolder) row.getTag();
            }

            final Payment payment = getItem(position);

            viewHolder.txtLeftTitle.setText(payment.getDateAsText());
            viewHolder.txtLeftSubtitle.setText(payment.getTypeAsText(getActivity()));
            // Only the first back button is used, as delete. The second is INVISIBLE rather than
            // GONE, so it keeps its space.
            viewHolder.txtBackButtonSecond.setVisibility(View.INVISIBLE);
            viewHolder.txtBackButtonFirst.setBackgroundColor(getResources().getColor(R.color.ls_red_dark));
            viewHolder.txtBackButtonFirst.setText(getString(R.string.delete));
            // A new handler is made on each bind with this row's payment and position, so a
            // recycled row deletes the payment it now shows.
            viewHolder.txtBackButtonFirst.setOnClickListener(new OnDeleteClickedHandler(payment, position));

            return row;
        }

        @Override
        public void notifyDataSetChanged() {
            // Overriding this makes every notify call also update the empty-list text before the
            // list redraws.
            refreshData();
            super.notifyDataSetChanged();
        }

        private void refreshData() {
            List<Payment> _payments = getPayments();
            // A null list starts a new fetch for the invoice.
            if (_payments == null) {
                PaymentService ps = getService();
                mIsRunning = true;
                ps.startRequestPayments(getInvoice());
            }

            if (mPayments.size() == 0) {
                // With no payments and a request outstanding the text is pending; with no payments
                // after the request has finished it is nothing-to-show; with any payment the text
                // is cleared.
                int messageId = mIsRunning ? R.string.pending : R.string.nothing_to_show;
                txtNoItems.setText(getString(messageId));
            } else {
                txtNoItems.setText("");
            }
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids, so an id follows the row's place in the list, not the
            // payment.
            return position;
        }

        @Override
        public Payment getItem(int position) {
            return getPayments().get(position);
        }

        @Override
        public int getCount() {
            return getPayments().size();
        }

        private class OnDeleteClickedHandler implements View.OnClickListener {

            private Payment _payment;
            private int _position;

            public OnDeleteClickedHandler(Payment payment, int position) {
                _payment = payment;
                _position = position;
            }

            @Override
            public void onClick(View v) {
                Log.d(TAG, "clcicked on delete");

                PaymentService service = getService();
                mIsRunning = true;
                // The list is not changed here. The row goes away only after onPaymentRemoved
                // starts a refetch and onPaymentsFetched replaces the list.
                service.startRequestRemovePayment(getInvoice(), _payment);

                swipeView.closeAnimate(_position + 1);
            }
        }
    }

    @Override
    public void onPaymentRemoved(Payment p) {
        // The whole list is fetched again instead of removing p locally, so the rows shown are the
        // fetched ones.
        mIsRunning = true;
        getService().startRequestPayments(getInvoice());
    }

    public class SwipeHandler extends BaseSwipeListViewListener {

        @Override
        public void onOpened(int position, boolean toRight) {
            Log.v(TAG, "onOpened pos=" + position + " to right=" + toRight);
        }

        @Override
        public int onChangeSwipeMode(int position) {
            // Position 0 gets swipe mode 0, which turns swiping off; every other position gets -1,
            // the list's default mode.
            return position == 0 ? 0 : -1;
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
            Log.v(TAG, "onClosed pos=" + position + " from right=" + fromRight);
        }

        @Override
        public void onMove(int position, float x) {
            super.onMove(position, x);
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            super.onStartOpen(position, action, right);
            Log.v(TAG, "onStartOpen pos=" + position + " action=" + action + " right=" + right);
        }

        @Override
        public void onStartClose(int position, boolean right) {
            super.onStartClose(position, right);
            Log.v(TAG, "onStartClose pos=" + position + " right=" + right);
        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            Log.v(TAG, "onClickFrontView pos=" + position);
            // Positions here are one higher than indices into mPayments, so tapping position 1
            // opens the first payment.
            addFragment(UpdateRegisterPaymentFragment.newInstance(getInvoice(),mPayments.get(position-1)));
        }
    }
}
