/*
 * Shows a paged list of creditors, filtered by currency and month, loaded through Rx Retrofit
 * requests. On a fresh start it first fetches the currency list, makes the first currency the
 * filter, and then loads page one. Later pages load when the adapter reports the user is near the
 * end, while swipe-to-refresh or a filter change reloads from page one. mIsRunning, updated only
 * through showProgress, makes startRequestItems skip a new load while one is showing progress. The
 * filter state, loaded items and currencies are saved in the bundle and restored without a new
 * request, and the RecyclerView switches between the creditor adapter and a one-row empty adapter.
 */
package ch.ls.si.module.creditors.list;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.Currency;
import ch.ls.si.model.currency.CurrencyResponse;
import ch.ls.si.model.currency.CurrencyService;
import ch.ls.si.module.creditors.cost.CreditorCostListFragment;
import ch.ls.si.module.creditors.model.Creditor;
import ch.ls.si.module.creditors.model.CreditorsResponse;
import ch.ls.si.module.creditors.model.CreditorsService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.EmptyBackgroundVH;
import ch.ls.si.utilities.GsonUtils;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;
import ch.ls.si.utilities.widgets.MonthYearPickerDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.YearMonth;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CreditorsListFragment extends UIBaseFragment implements View.OnClickListener {

    /**
     * Bundle keys for the filter state and the currency list; the adapter saves its own items
     * under its own keys.
     */
    private static final String KEY_FILTER = "KEY_FILTER";
    private static final String KEY_CURRENCIES = "KEY_CURRENCIES";

    /**
     * Tell startRequestCurrencies what to do once currencies arrive: NEXT_DIALOG opens the
     * currency picker, and NEXT_LIST picks the first currency and loads page one.
     */
    private static final String NEXT_DIALOG = "dialog";
    private static final String NEXT_LIST = "list";
    private static final String TAG = CreditorsListFragment.class.getSimpleName();

    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    private RecyclerView recyclerView;

    @Nullable
    private TextView textViewCurrency;
    @Nullable
    private TextView textViewPeriod;

    /**
     * Null means the currencies are not loaded yet, so both loading items and opening the currency
     * picker fetch them first.
     */
    @Nullable
    private ArrayList<Currency> mCurrencies;
    @Nullable
    private MaterialDialog mDialog;
    @Nullable
    private Subscription mItemsSubscription;
    @Nullable
    private Subscription mCurrenciesSubscription;

    /**
     * Assigned in restoreInstantState before refreshStickyPanel or any request reads it, which is
     * why onViewCreated restores state before the sticky panel is refreshed.
     */
    private CreditorsFilterState mState;

    /**
     * Changes only inside showProgress, and only when the swipe layout exists.
     */
    private boolean mIsRunning;

    /**
     * A row tap opens that creditor's cost list; onNearTheEdge appends the next page, and
     * startRequestItems ignores it while a load is running.
     */
    private final CreditorsListAdapter mAdapter = new CreditorsListAdapter(new CreditorsListCallback() {
        @Override
        public void onClicked(Creditor creditor) {
            addFragment(CreditorCostListFragment.newInstance(creditor));
        }

        @Override
        public void onNearTheEdge(int max) {
            startRequestItems(false);
        }
    });

    /**
     * Always shows exactly one row with the no-items title; it is attached in place of mAdapter
     * when a reset load returns a count of zero.
     */
    private final RecyclerView.Adapter<EmptyBackgroundVH> mEmptyAdapter = new RecyclerView.Adapter<EmptyBackgroundVH>() {
        @Override
        public EmptyBackgroundVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EmptyBackgroundVH(LayoutInflater.from(getActivity()).inflate(R.layout.row_empty_list, parent, false));
        }

        @Override
        public void onBindViewHolder(EmptyBackgroundVH holder, int position) {
            holder.onBindViewHolder(R.string.creditors_list_fragment_no_items_title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    };

    /**
     * Unsubscribes both requests so their callbacks no longer touch views or state after
     * destruction, and dismisses any open loading dialog.
     */
    @Override
    public void onDestroy() {
        if (mItemsSubscription != null) {
            mItemsSubscription.unsubscribe();
        }
        if (mCurrenciesSubscription != null) {
            mCurrenciesSubscription.unsubscribe();
        }
        showProgressDialog(false);
        super.onDestroy();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.creditors_list_fragment_actionbar_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its items into the same bundle, so a restore can skip the network
        // entirely.
        outState.putParcelable(KEY_FILTER, mState);
        mAdapter.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CURRENCIES, mCurrencies);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_creditors, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
        // setupUI must run first so that showProgress, called by the request on a fresh start,
        // finds the swipe layout; the response is delivered later on the main thread, after
        // setupRecyclerView has attached the list.
        restoreInstantState(savedInstanceState);
        setupRecyclerView(view, savedInstanceState);
        refreshStickyPanel();
    }

    private void restoreInstantState(@Nullable Bundle savedInstanceState) {
        // A fresh start begins with a default filter and a reset load; because mCurrencies is
        // still null, that load fetches currencies first.
        if (savedInstanceState == null) {
            mState = new CreditorsFilterState();
            startRequestItems(true);
        } else {
            // A restored fragment rebuilds its state from the bundle and sends no request.
            mState = savedInstanceState.getParcelable(KEY_FILTER);
            mCurrencies = savedInstanceState.getParcelableArrayList(KEY_CURRENCIES);
            mAdapter.restoreInstanceState(savedInstanceState);
        }
    }

    private void setupUI(View view) {
        //
        // Find ui components
        //
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        textViewCurrency = (TextView) view.findViewById(R.id.textViewCurrency);
        textViewPeriod = (TextView) view.findViewById(R.id.textViewPeriod);
        //
        // Set click listeners
        //
        view.findViewById(R.id.stickyPanel).setOnClickListener(this);
        // A pull-to-refresh reloads from page one with the current filter.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startRequestItems(true);
                }
            });
        }
    }

    /**
     * Rewrites both labels from mState, so it must be called after each currency or period change.
     */
    private void refreshStickyPanel() {
        if (textViewCurrency != null) {
            textViewCurrency.setText(mState.getCurrencyAsText(getActivity()));
        }
        if (textViewPeriod != null) {
            textViewPeriod.setText(mState.getPeriodAsText(getActivity()));
        }
    }

    private void setupRecyclerView(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
            //
            // Set the proper adapter: the empty one when a restored state has no items
            //
            if (savedInstanceState != null && mAdapter.getItemCount() == 0) {
                recyclerView.setAdapter(mEmptyAdapter);
            } else {
                // On a fresh start the real adapter is attached while still empty; the first reset
                // response swaps in the empty adapter if its count is zero.
                recyclerView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Progress is turned on here, which sets mIsRunning and blocks further calls until a response
     * or error turns it off.
     */
    private void startRequestItems(final boolean reset) {
        if (!mIsRunning) {
            showProgress(true);
            if (mCurrencies == null) {
                // The currency path always loads page one once currencies arrive, whatever reset
                // was.
                startRequestCurrencies(NEXT_LIST);
            } else {
                doStartRequestItems(reset);
            }
        }
    }

    private void doStartRequestItems(final boolean reset) {
        // Stays empty when no period is chosen; otherwise it becomes "/period/" followed by the
        // year and two-digit month in yyyy-MM form.
        String filter = "";
        if (mState.getPeriod() != null) {
            filter += "/period/" + mState.getPeriod().toString("yyyy-MM");
        }

        final CreditorsService creditorsService = RetrofitServiceFactory.create(CreditorsService.class, GsonConverterFactory.create(GsonUtils.gsonForCost()));
        // Page 1 is requested on a reset; otherwise the adapter supplies the next page number.
        mItemsSubscription = creditorsService.getCreditors(
                (String)ProjectConfiguration.get("SALT"),
                UserProfileManager.getToken(),
                Locale.getDefault().getLanguage(),
                reset ? 1 : mAdapter.getNextPage(),
                mState.getCurrencyCode(),
                filter
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreditorsResponse>() {
                    @Override
                    public void call(CreditorsResponse response) {
                        // A reset replaces the list contents, while the other branch appends a
                        // page.
                        if (reset) {
                            Log.d(TAG, "Resetting response=" + response);
                            if (recyclerView != null) {
                                if (response.getCount() == 0) {
                                    //
                                    // Show empty view
                                    //
                                    if (recyclerView.getAdapter() == mAdapter) {
                                        recyclerView.setAdapter(mEmptyAdapter);
                                        mAdapter.reset();
                                    }
                                } else {
                                    if (recyclerView.getAdapter() == mEmptyAdapter) {
                                        recyclerView.setAdapter(mAdapter);
                                    }

                                    // The currency code is passed along for display in each row,
                                    // or an empty string when no currency is set.
                                    Currency curr = mState.getCurrency();
                                    String s = curr != null ? curr.getCode() : "";
                                    mAdapter.setResponse(response, s);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Progress is cleared even when the recycler view was not found, so
                            // mIsRunning never stays stuck.
                            showProgress(false);
                        } else {
                            Log.d(TAG, "response=" + response);
                            // An appended page goes to mAdapter without checking which adapter is
                            // attached.
                            mAdapter.addResponse(response);
                            mAdapter.notifyDataSetChanged();
                            showProgress(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only progress is cleared; the list keeps its content, and since
                        // mIsRunning is now false, the next refresh or edge event retries.
                        Log.e(TAG, "throwable=" + throwable);
                        showProgress(false);
                    }
                });
    }

    @Override
    public void showProgress(boolean visible) {
        // Without a swipe layout, mIsRunning keeps its value and the spinner state is left alone.
        if (swipeRefreshLayout != null) {
            mIsRunning = visible;
            swipeRefreshLayout.setRefreshing(visible);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stickyPanel) {
            onStickyPanelClicked();
        }
    }

    private void onStickyPanelClicked() {
        new MaterialDialog.Builder(getContext())
                .items(
                        getString(R.string.cost_list_fragment_filter_dialog_currency),
                        getString(R.string.cost_list_fragment_filter_dialog_period))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The positions follow the order of the two items above: 0 is currency and
                        // 1 is period.
                        switch (position) {
                            case 0:
                                onCurrencyOptionClicked();
                                break;
                            case 1:
                                onPeriodOptionClicked();
                                break;
                        }
                    }
                })
                .show();
    }

    private void onPeriodOptionClicked() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 passes the current month as a number from 1 to
        // 12, along with the current day and year.
        MonthYearPickerDialog pd = MonthYearPickerDialog.newInstance(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
        // The negative button is labelled for all periods, which clears the filter.
        pd.setNegativeButtonTitle(R.string.cost_list_fragment_all_periods_button_title);
        pd.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // A negative month clears the period filter; otherwise the month is treated as
                // 1-based, since Joda's withMonthOfYear takes 1 to 12.
                if (selectedMonth < 0) {
                    mState.setPeriod(null);
                } else {
                    // Starts from the current year-month and replaces both fields, so only the
                    // picked year and month remain.
                    mState.setPeriod(YearMonth.now().withYear(selectedYear).withMonthOfYear(selectedMonth));
                }
                refreshStickyPanel();
                startRequestItems(true);
                Log.d(TAG, "period=" + mState.getPeriod());
            }
        });
        // With the dialog not cancelable, it can only be closed through its own buttons.
        pd.setCancelable(false);
        pd.show(getChildFragmentManager(), "MonthYearPickerDialog");
    }

    /**
     * Currencies are fetched once, and the picker opens only after they arrive.
     */
    private void onCurrencyOptionClicked() {
        if (mCurrencies == null) {
            startRequestCurrencies(NEXT_DIALOG);
        } else {
            showDialogCurrencies();
        }
    }

    /**
     * Does nothing if currencies are already loaded or next is null, so callers can invoke it
     * freely.
     */
    private void startRequestCurrencies(final @Nullable String next) {
        if (next != null && mCurrencies == null) {
            // Only the dialog path shows the blocking progress dialog; the list path already has
            // the swipe spinner on from startRequestItems.
            if (next.equals(NEXT_DIALOG)) {
                showProgressDialog(true);
            }
            mCurrenciesSubscription = RetrofitServiceFactory.create(CurrencyService.class, GsonConverterFactory.create(GsonUtils.gsonForCurrency()))
                    .getCurrencies(UserProfileManager.getToken(),
                            (String) ProjectConfiguration.get("SALT"),
                            Locale.getDefault().getLanguage()
                    )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CurrencyResponse>() {
                        @Override
                        public void call(CurrencyResponse response) {
                            // Storing the list makes later currency and item requests skip this
                            // fetch.
                            mCurrencies = response.getCurrencies();
                            switch (next) {
                                case NEXT_DIALOG:
                                    showProgressDialog(false);
                                    showDialogCurrencies();
                                    break;
                                case NEXT_LIST:
                                    // With no currencies, no item request is sent, and the spinner
                                    // is simply stopped.
                                    if (mCurrencies.size() > 0) {
                                        // doStartRequestItems is called directly because
                                        // mIsRunning is still true from startRequestItems, which
                                        // would skip the load.
                                        mState.setCurrency(mCurrencies.get(0));
                                        refreshStickyPanel();
                                        doStartRequestItems(true);
                                    } else {
                                        showProgress(false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "throwable=" + throwable);
                            // Clears whichever progress indicator this request turned on, based on
                            // next.
                            if (next.equals(NEXT_DIALOG)) {
                                showProgressDialog(false);
                            } else if (next.equals(NEXT_LIST)) {
                                showProgress(false);
                            }
                        }
                    });
        }
    }

    /**
     * Keeping mDialog non-null while shown means repeated show or hide calls do nothing, so at
     * most one loading dialog exists.
     */
    private void showProgressDialog(boolean show) {
        if (show && mDialog == null) {
            mDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.progress_dialog_loading)
                    .content(R.string.loading)
                    .progress(true, 100)
                    .cancelable(false)
                    .widgetColor(ContextCompat.getColor(getActivity(), R.color.accent_500))
                    .show();
        } else if (!show && mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showDialogCurrencies() {
        if (mCurrencies != null) {
            // The titles are built in the same order as mCurrencies, so the selected position
            // indexes straight back into that list.
            List<String> titles = new ArrayList<>();
            for (Currency currency : mCurrencies) {
                titles.add(currency.getCode());
            }
            new MaterialDialog.Builder(getContext())
                    .items(titles)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            mState.setCurrency(mCurrencies.get(position));
                            // A currency change reloads from page one and updates the sticky panel
                            // labels.
                            startRequestItems(true);
                            refreshStickyPanel();
                        }
                    })
                    .show();
        }
    }
}
