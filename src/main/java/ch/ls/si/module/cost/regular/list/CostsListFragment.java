/*
 * Shows a paged, filterable list of regular costs and lets the user filter it by status, currency
 * and month from a sticky panel. Each filter change writes to the shared FilterState, redraws the
 * panel and reloads page 1 through startRequestItems, which turns the state into a path string in
 * constructFilter. Scrolling near the end loads the next page. The filter and the currency list
 * are written to the saved-state bundle, and the adapter saves its own data, so a recreated view
 * can restore them without fetching again.
 */
package ch.ls.si.module.cost.regular.list;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import ch.ls.si.module.cost.regular.details.CostDetailsFragment;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostStatus;
import ch.ls.si.module.cost.regular.model.CostsResponse;
import ch.ls.si.module.cost.regular.service.CostService;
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

public class CostsListFragment extends UIBaseFragment implements View.OnClickListener {

    private static final String TAG = CostsListFragment.class.getSimpleName();

    private static final String KEY_FILTER = "KEY_FILTER";
    private static final String KEY_CURRENCIES = "KEY_CURRENCIES";

    /**
     * Holds the current filter. It is created or restored in restoreInstantState before any method
     * reads it.
     */
    private FilterState mState;
    /**
     * Blocks overlapping item requests. A request made while one is running is dropped, not
     * queued. It is only updated through showProgress.
     */
    private boolean mIsRunning;
    @Nullable private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable private RecyclerView recyclerView;
    /**
     * Currencies are cached after the first fetch and saved in the bundle, so the currency dialog
     * hits the network only while this is null.
     */
    @Nullable private ArrayList<Currency> mCurrencies;
    @Nullable private MaterialDialog mDialog;
    @Nullable private Subscription mItemsSubscription;
    @Nullable private Subscription mCurrenciesSubscription;

    @Nullable private TextView textViewStatus;
    @Nullable private TextView textViewCurrency;
    @Nullable private TextView textViewPeriod;

    /**
     * Clicking a row opens its details fragment. Reaching near the end of the list asks for the
     * next page.
     */
    protected final CostListAdapter mAdapter = new CostListAdapter(new CostsListCallback() {
        @Override
        public void onClicked(Cost response) {
            addFragment(CostDetailsFragment.newInstance(response));
        }

        @Override
        public void onNearTheEdge(int pos) {
            startRequestItems(false);
        }
    });

    /**
     * Takes the place of the real adapter when there are no costs. It always reports one row
     * showing the no-items message.
     */
    private final RecyclerView.Adapter<EmptyBackgroundVH> mEmptyAdapter = new RecyclerView.Adapter<EmptyBackgroundVH>() {
        @Override
        public EmptyBackgroundVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EmptyBackgroundVH(LayoutInflater.from(getActivity()).inflate(R.layout.row_empty_list, parent, false));
        }

        @Override
        public void onBindViewHolder(EmptyBackgroundVH holder, int position) {
            holder.onBindViewHolder(R.string.cost_list_fragment_no_items_title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    };

    public static CostsListFragment newInstance() {
        return new CostsListFragment();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.cost_list_fragment_actionbar_title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter, the adapter's pages and the cached currencies together, so that
        // restoreInstantState can rebuild the screen without a request.
        outState.putParcelable(KEY_FILTER, mState);
        mAdapter.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CURRENCIES, mCurrencies);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_costs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupUI must run first so that the text views and refresh layout exist.
        // restoreInstantState must then set mState before refreshStickyPanel reads it.
        setupUI(view);
        restoreInstantState(savedInstanceState);
        setupRecyclerView(view, savedInstanceState);
        refreshStickyPanel();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops callbacks from touching views that are being destroyed.
        if (mItemsSubscription != null) {
            mItemsSubscription.unsubscribe();
            mItemsSubscription = null;
        }
        if (mCurrenciesSubscription != null) {
            mCurrenciesSubscription.unsubscribe();
            mCurrenciesSubscription = null;
        }
        // Clears the flag so that a recreated view is not blocked by a request that was cancelled
        // here.
        mIsRunning = false;
        showProgressDialog(false);
        super.onDestroyView();
    }

    private void restoreInstantState(@Nullable Bundle savedInstanceState) {
        // On a fresh start the filter is empty and page 1 is requested at once. On restore, no
        // request is made because the adapter reloads its saved pages.
        if (savedInstanceState == null) {
            mState = new FilterState();
            startRequestItems(true);
        } else {
            mState = savedInstanceState.getParcelable(KEY_FILTER);
            mCurrencies = savedInstanceState.getParcelableArrayList(KEY_CURRENCIES);
            mAdapter.restoreInstanceState(savedInstanceState);
        }
    }

    private void setupUI(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
        textViewCurrency = (TextView) view.findViewById(R.id.textViewCurrency);
        textViewPeriod = (TextView) view.findViewById(R.id.textViewPeriod);
        // Tapping anywhere on the sticky panel opens the filter menu.
        view.findViewById(R.id.stickyPanel).setOnClickListener(this);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads from page 1 with the current filter.
                    startRequestItems(true);
                }
            });
        }
    }

    /**
     * Each text view is filled from the FilterState's own text for status, currency and period.
     */
    private void refreshStickyPanel() {
        if (textViewStatus != null) {
            textViewStatus.setText(mState.getStatusAsText(getActivity()));
        }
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
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // A fresh start always attaches the real adapter while page 1 loads. After a restore
            // with no items, the empty placeholder is shown instead, since no request will follow.
            if (savedInstanceState == null || mAdapter.getItemCount() != 0) {
                recyclerView.setAdapter(mAdapter);
            }else {
                recyclerView.setAdapter(mEmptyAdapter);
            }
        }
    }

    /**
     * With reset true, page 1 is requested and its result replaces the list. Otherwise the
     * adapter's next page is requested and appended.
     */
    private void startRequestItems(final boolean reset) {
        if (!mIsRunning) {
            showProgress(true);
            mItemsSubscription = RetrofitServiceFactory.create(CostService.class,
                    GsonConverterFactory.create(GsonUtils.gsonForCost())).getCostList(
                    (String) ProjectConfiguration.get("SALT"),
                    UserProfileManager.getToken(),
                    Locale.getDefault().getLanguage(),
                    !reset ? mAdapter.getNextPage() : 1,
                    constructFilter()).subscribeOn(
                    Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<CostsResponse>() {
                        @Override
                        public void call(CostsResponse response) {
                            if (reset) {
                                Log.d(TAG, "Resetting response=" + response);
                                if (recyclerView != null) {
                                    // With an empty first page, the list swaps to the placeholder
                                    // and clears the adapter. That happens only if the real
                                    // adapter is showing, so a second empty result changes
                                    // nothing.
                                    if (response.getCount() == 0) {
                                        if(recyclerView.getAdapter() == mAdapter){
                                            recyclerView.setAdapter(mEmptyAdapter);
                                            mAdapter.reset();
                                        }
                                    }else{
                                        // With a non-empty result, the real adapter is put back if
                                        // the placeholder was showing, and then its contents are
                                        // replaced.
                                        if(recyclerView.getAdapter() == mEmptyAdapter){
                                            recyclerView.setAdapter(mAdapter);
                                        }
                                        mAdapter.setResponse(response);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                showProgress(false);
                            } else {
                                Log.d(TAG, "response=" + response);
                                mAdapter.addResponse(response);
                                mAdapter.notifyDataSetChanged();
                                showProgress(false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the list is left as it was and only the spinner is stopped,
                            // which also clears mIsRunning.
                            Log.e(TAG, "throwable=" + throwable);
                            showProgress(false);
                        }
                    });
        }
    }

    @NonNull
    private String constructFilter() {
        String filter = "";
        if (mState.getCurrency() != null) {
            filter += "currency:" + mState.getCurrency().getCode();
        }
        if (mState.getStatus() != null) {
            if (!filter.isEmpty()) {
                filter += ";";
            }
            filter += "status:" + mState.getStatus().getKey();
        }
        String addition = maybeAddFilter();

        if (!addition.isEmpty()) {
            if (!filter.isEmpty()) {
                filter += ";";
            }
            filter += addition;
        }

        // The "/filter/" prefix is added only when at least one term exists, so a request without
        // filters carries no empty segment.
        if (!filter.isEmpty()) {
            filter = "/filter/" + filter;
        }

        if (mState.getPeriod() != null) {
            filter += "/period/" + mState.getPeriod().toString("yyyy-MM");
        }

        return filter;
    }

    /**
     * Override to add a custom filter term.<br>
     *     It is joined to the other terms with ';'.
     * @return value appended to the filter
     */
    @NonNull
    protected String maybeAddFilter() {
        return "";
    }

    @Override
    public void showProgress(boolean show) {
        if (swipeRefreshLayout != null) {
            mIsRunning = show;
            swipeRefreshLayout.setRefreshing(show);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.stickyPanel) {
            onStickyPanelClicked();
        }
    }

    private void onStickyPanelClicked() {
        new MaterialDialog.Builder(getContext())
                .items(getString(R.string.cost_list_fragment_filter_dialog_status), getString(R.string.cost_list_fragment_filter_dialog_currency), getString(R.string.cost_list_fragment_filter_dialog_period))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The cases follow the order of the three menu items built above: status,
                        // currency, period.
                        switch (position) {
                            case 0:
                                onStatusOptionClicked();
                                break;
                            case 1:
                                onCurrencyOptionClicked();
                                break;
                            case 2:
                                onPeriodOptionClicked();
                                break;
                        }
                    }
                }).show();
    }

    private void onPeriodOptionClicked() {
        Calendar today = Calendar.getInstance();
        // Opens the month picker on today's date. Its negative button is relabelled to mean all
        // periods.
        MonthYearPickerDialog pickerDialog = MonthYearPickerDialog.newInstance(
                today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.YEAR));
        pickerDialog.setNegativeButtonTitle(R.string.cost_list_fragment_all_periods_button_title);
        pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // A negative month is treated as "all periods" and clears the period filter. Any
                // other value builds a YearMonth from the picked year and month.
                if (monthOfYear < 0) {
                    mState.setPeriod(null);
                }else {
                    mState.setPeriod(YearMonth.now().withYear(year).withMonthOfYear(monthOfYear));
                }
                refreshStickyPanel();
                startRequestItems(true);
                Log.d(TAG, "period=" + mState.getPeriod());
            }
        });
        // Not cancelable, so the dialog is closed only through one of its buttons.
        pickerDialog.setCancelable(false);
        pickerDialog.show(getChildFragmentManager(), "MonthYearPickerDialog");
    }

    private void onStatusOptionClicked() {
        // Row 0 is "all", and the statuses follow from CostStatus.all(), so each status row sits
        // one place after its index.
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.filter_title_all));
        for (CostStatus type : CostStatus.all()) {
            options.add(getString(type.getTitle()));
        }
        new MaterialDialog.Builder(getContext())
                .items(options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Row 0 clears the status filter. Row n picks the status at index n-1; for
                        // example, row 2 selects CostStatus.values()[1].
                        mState.setStatus(position == 0 ? null : CostStatus.values()[position - 1]);
                        startRequestItems(true);
                        refreshStickyPanel();
                    }
                }).show();
    }

    private void onCurrencyOptionClicked() {
        // The currencies are fetched only the first time. The blocking progress dialog stays up
        // until the fetch succeeds or fails.
        if (mCurrencies == null) {
            showProgressDialog(true);
            mCurrenciesSubscription = RetrofitServiceFactory.create(CurrencyService.class,
                    GsonConverterFactory.create(GsonUtils.gsonForCurrency()))
                    .getCurrencies(
                            UserProfileManager.getToken(),
                            (String) ProjectConfiguration.get("SALT"),
                            Locale.getDefault().getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CurrencyResponse>() {
                        @Override
                        public void call(CurrencyResponse response) {
                            // The result is cached before the dialog is shown, so later opens skip
                            // the network.
                            mCurrencies = response.getCurrencies();
                            showProgressDialog(false);
                            showDialogCurrencies();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "throwable=" + throwable);
                            showProgressDialog( false);
                        }
                    });
        } else {
            showDialogCurrencies();
        }
    }

    private void showProgressDialog(boolean show) {
        // At most one progress dialog exists at a time. A repeated show is ignored, and hiding is
        // a no-op when none is open.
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
        // If the fetch failed, mCurrencies is still null and no dialog appears.
        if (mCurrencies != null) {
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.filter_title_all));
            // Currencies are listed by code after the "all" row, in the order the server returned
            // them.
            for (Currency option : mCurrencies) {
                options.add(option.getCode());
            }
            new MaterialDialog.Builder(getContext())
                    .items(options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            // Row 0 clears the currency filter. Row n picks the n-1th cached
                            // currency, whose code constructFilter later puts into the path.
                            mState.setCurrency(position == 0 ? null : mCurrencies.get(position - 1));
                            startRequestItems(true);
                            refreshStickyPanel();
                        }
                    }).show();
        }
    }
}
