/*
 * Shows a paged, filterable list of categories loaded from a server, with a sticky panel that
 * summarizes the current status, currency and period filter. The filter lives in mState. Each
 * filter change and each swipe-to-refresh calls startRequestItems(true), while the adapter's
 * near-edge callback calls it with false to append the next page. Before the first list request
 * the currencies are loaded, and the first one becomes the selected currency. Responses arrive on
 * the main thread through RxJava, and the two subscriptions are unsubscribed in onDestroy. After a
 * restore, the filter, currencies and adapter contents come back from the saved Bundle and no
 * request is made.
 */
package ch.ls.si.module.categories.list;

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
import ch.ls.si.module.categories.model.CategoriesResponse;
import ch.ls.si.module.categories.model.Category;
import ch.ls.si.module.categories.model.CategoryStatus;
import ch.ls.si.module.categories.service.CategoriesService;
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

/**
 * Categories List Fragment class
 *
 */
public class CategoriesListFragment extends UIBaseFragment implements View.OnClickListener {

    /**
     * Tokens passed to startRequestCurrencies that decide what happens once currencies arrive:
     * NEXT_LIST starts the first list request and NEXT_DIALOG opens the currency picker.
     */
    private static final String NEXT_LIST = "list";
    private static final String NEXT_DIALOG = "dialog";

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    private TextView textViewStatus;
    @Nullable
    private TextView textViewPeriod;
    @Nullable
    private TextView textViewCurrency;
    /**
     * Current filter. It is created or restored in restoreInstantState, which onViewCreated runs
     * before refreshStickyPanel and constructFilter read it.
     */
    private CategoriesFilterState mState;
    @Nullable
    private MaterialDialog mDialog;
    private static final String TAG = CategoriesListFragment.class.getSimpleName();
    private static final String KEY_FILTER = "KEY_FILTER";
    private static final String KEY_CURRENCIES = "KEY_CURRENCIES";
    /**
     * Changed only through showProgress. While it is true, startRequestItems ignores page appends
     * and a reset cancels the running request first, so only one list request runs at a time.
     */
    private boolean mIsRunning;
    /**
     * Null until the server returns currencies. Once set, it is reused by the currency picker and
     * saved in the Bundle, so no further currency request is made.
     */
    @Nullable
    private ArrayList<Currency> mCurrencies;
    /**
     * Holds the running list request, and also the initial currency request made by
     * startRequestCurrencies, so a reset or onDestroy cancels either one.
     */
    @Nullable
    private Subscription mListSubscription;
    @Nullable
    private Subscription mCurrencySubscription;

    /**
     * Creates a new Fragment object
     * @return a new CategoriesListFragment fragment
     */
    public static CategoriesListFragment newInstance() {
        CategoriesListFragment fragment = new CategoriesListFragment();
        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.categories_list_fragment_actionbar_title);
    }

    /**
     * The near-edge callback asks for the next page with reset false, which startRequestItems
     * drops while another request is running.
     */
    protected final CategoriesListAdapter mAdapter = new CategoriesListAdapter(new CategoriesListCallback() {
       @Override
        public void onClicked(Category category) {

        }

        @Override
        public void onNearTheEdge(int position) {
            startRequestItems(false);
        }
    });

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter, adapter contents and currencies so that restoreInstantState can
        // rebuild the screen without a network call.
        outState.putParcelable(KEY_FILTER, mState);
        mAdapter.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CURRENCIES, mCurrencies);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops further callbacks after destruction, so no response or error reaches
        // the views or dialogs of a destroyed fragment.
        if (mListSubscription != null) mListSubscription.unsubscribe();
        if (mCurrencySubscription != null) mCurrencySubscription.unsubscribe();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                             ViewGroup container,
                             @Nullable
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_categories,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupUI must run before restoreInstantState, because a fresh start calls
        // showProgress, which sets mIsRunning only when swipeRefreshLayout has been found.
        // Restoring must then come before setupRecyclerView, which looks at the restored item
        // count, and before refreshStickyPanel, which reads mState.
        setupUI(view);
        restoreInstantState(savedInstanceState);
        setupRecyclerView(view, savedInstanceState);
        refreshStickyPanel();

    }

    private void restoreInstantState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mState = new CategoriesFilterState();
            // On a fresh start mCurrencies is null, so this first fetches currencies and then
            // loads page 1 filtered by the first currency.
            startRequestItems(true);
        } else {
            // No request is made here; the list shows what the adapter restored, and the filter
            // and currencies come back as they were saved.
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

        View stickyPanel = view.findViewById(R.id.stickyPanel);
        stickyPanel.setOnClickListener(this);

        // Pulling down always reloads from page 1 with the current filter.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            startRequestItems(true);
                        }
                    }

            );
        }
    }

    private void refreshStickyPanel() {
        if (textViewStatus != null) textViewStatus.setText(mState.getStatusAsText(getActivity()));
        if (textViewCurrency != null) textViewCurrency.setText(mState.getCurrencyAsText(getActivity()));
        if (textViewPeriod !=  null)  textViewPeriod.setText(mState.getPeriodAsText(getActivity()));
    }

    private void setupRecyclerView(View view,
                                   Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
            // After a restore with no items, the placeholder row is shown. On a fresh start the
            // real adapter is set even though it stays empty until the first response.
            if (savedInstanceState != null && mAdapter.getItemCount() == 0) recyclerView.setAdapter(mEmptyAdapter);
            else recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Single-row placeholder with the "no items" text. doStartRequestItems swaps it with mAdapter
     * whenever a reset response is empty or becomes non-empty.
     */
    private final RecyclerView.Adapter<EmptyBackgroundVH> mEmptyAdapter = new RecyclerView.Adapter<EmptyBackgroundVH>() {
        @Override
        public EmptyBackgroundVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EmptyBackgroundVH(LayoutInflater.from(getActivity()).inflate(R.layout.row_empty_list, parent, false));
        }

        @Override
        public void onBindViewHolder(EmptyBackgroundVH holder, int position) {
            holder.onBindViewHolder(R.string.category_list_fragment_no_items_title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    };

    /**
     * Builds the path suffix for the list request. For example, status id 3, no extra term and
     * currency code EUR give "/filter/status:3/currency/EUR"; a set period adds "/period/"
     * followed by the year and month as yyyy-MM.
     */
    @NonNull
    private String constructFilter(){
        String filter = "";
        if (mState.getStatus() != null) {
            if (!filter.isEmpty()) filter += ";";
            filter += "status:" + mState.getStatus().getId();
        }
        String addition = maybeAddFilter();

        if (!addition.isEmpty()) {
            if (!filter.isEmpty()) filter += ";";
            filter += addition;
        }
        // The "/filter/" prefix appears only when at least one filter term exists. Currency and
        // period are separate path segments and are appended even when there is no filter.
        if (!filter.isEmpty()) filter = "/filter/" + filter;

        if (mState.getCurrency() != null) {
            filter += "/currency/" + mState.getCurrency().getCode();
        }
        if (mState.getPeriod() != null) {
            filter += "/period/" + mState.getPeriod().toString("yyyy-MM");
        }
        return filter;
    }


    /**
     * Extra filter term that subclasses can supply. A non-empty value is joined to the status term
     * with ";" inside the filter segment, and the empty default adds nothing.
     */
    @NonNull
    protected String maybeAddFilter() {
        return "";
    }


    /**
     * mIsRunning changes only when swipeRefreshLayout exists. Without that view the flag stays
     * false, so page appends are never held back.
     */
    @Override
    public void showProgress(boolean b) {
        if (swipeRefreshLayout != null) {
            mIsRunning = b;
            swipeRefreshLayout.setRefreshing(b);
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
                        getString(R.string.categories_list_fragment_filter_dialog_status),
                        getString(R.string.categories_list_fragment_filter_dialog_currency),
                        getString(R.string.categories_list_fragment_filter_dialog_period)
                )
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // The index follows the order of the three items above: status, currency,
                        // period.
                        switch (which) {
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
                })
                .show();
    }

    private void onPeriodOptionClicked() {
        // show month & year picker dialog:
        // initialize picker to now
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to open the picker on the current month in
        // the 1 to 12 range.
        MonthYearPickerDialog pd = MonthYearPickerDialog.newInstance(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR));
        pd.setNegativeButtonTitle(R.string.categories_list_fragment_all_periods_button_title);
        pd.setListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // A negative month marks the negative button, titled as all periods, which clears
                // the period filter.
                if (selectedMonth < 0) {
                    // pressed "All Periods" button
                    mState.setPeriod(null);
                } else {
                    // withMonthOfYear expects 1 to 12, so selectedMonth is used as a one-based
                    // month, matching the +1 applied when the picker was opened.
                    mState.setPeriod(YearMonth.now().withYear(selectedYear).withMonthOfYear(selectedMonth));
                }
                refreshStickyPanel();
                startRequestItems(true);
                Log.d(TAG, "period=" + mState.getPeriod());
            }
        });
        // With cancelable false, back or an outside tap cannot close the picker, so it only closes
        // through its buttons.
        pd.setCancelable(false);
        pd.show(getChildFragmentManager(), "MonthYearPickerDialog");

    }

    private void onStatusOptionClicked() {
        // Index 0 is "all", followed by one title for each entry of CategoryStatus.all().
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.filter_title_all));
        for (CategoryStatus categoryStatus: CategoryStatus.all())
            titles.add(getString(categoryStatus.getTitle()));

        new MaterialDialog.Builder(getContext())
                .items(titles)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Index 0 clears the status filter. Any other index is shifted by one for
                        // the leading "all" title and looks up CategoryStatus.values(); for
                        // example, index 2 picks values()[1].
                        mState.setStatus(which == 0 ? null : CategoryStatus.values()[which - 1]);
                        startRequestItems(true);
                        refreshStickyPanel();
                    }
                })
                .show();
    }


    /**
     * On first use, currencies are fetched behind a blocking progress dialog and the picker opens
     * when they arrive; later calls reuse the cached list.
     */
    private void onCurrencyOptionClicked() {
        if (mCurrencies == null) {
            showProgressDialog(true);

            // Kept in mCurrencySubscription, apart from the list subscription, so a list reset
            // does not cancel this fetch.
            mCurrencySubscription = RetrofitServiceFactory
                    .create(CurrencyService.class, GsonConverterFactory.create(GsonUtils.gsonForCurrency()))
                    .getCurrencies(UserProfileManager.getToken(),
                            (String) ProjectConfiguration.get("SALT"),
                            Locale.getDefault().getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<CurrencyResponse>() {
                                @Override
                                public void call(CurrencyResponse response) {
                                    mCurrencies = response.getCurrencies();
                                    showProgressDialog(false);
                                    showDialogCurrencies();
               }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                   // On failure only the dialog closes; mCurrencies stays null, so
                                   // the next tap tries again.
                                   Log.e(TAG, "throwable="+throwable);
                                    showProgressDialog(false);
                                }
                            });

        } else {
          showDialogCurrencies();
        }
    }

    /**
     * Keeps at most one progress dialog. Asking to show it while it is already open does nothing,
     * and dismissing it clears mDialog so the next show builds a new one.
     */
    private void showProgressDialog(boolean b) {
        if (b &&  mDialog == null) mDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.progress_dialog_loading)
                .content(R.string.loading)
                .progress(true, 100)
                .cancelable(false)
                .widgetColor(ContextCompat.getColor(getActivity(), R.color.accent_500))
                .show();
        else if (!b && mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

    }

    private void showDialogCurrencies() {
        if (mCurrencies != null) {
            List<String> titles = new ArrayList<>();
            // Titles are built in list order, so the selected index maps straight back into
            // mCurrencies.
            for (Currency currency : mCurrencies) titles.add(currency.getCode());

            new MaterialDialog.Builder(getContext())
                    .items(titles)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Choosing a currency reloads the list from page 1 and then updates
                            // the panel.
                            mState.setCurrency(mCurrencies.get(which));
                            startRequestItems(true);
                            refreshStickyPanel();
                        }
                    })
                    .show();
        }
    }


    /**
     * A page append is ignored while a request is running, and a reset cancels the running
     * request first. If currencies are not loaded yet, they are fetched
     * first, and the list then starts from page 1 whatever reset was.
     */
    private void startRequestItems(boolean reset) {
        if (!mIsRunning || reset) {
            // The earlier request is cancelled first, so its late response cannot overwrite the
            // results of the new one.
            if (mListSubscription != null) mListSubscription.unsubscribe();
            // mIsRunning is set before the asynchronous call starts, so near-edge appends made
            // meanwhile are dropped.
            showProgress(true);
            if (mCurrencies == null) {
                startRequestCurrencies(NEXT_LIST);

            } else {
                doStartRequestItems(reset);
            }
        }
    }


    /**
     * Requests page 1 on reset and otherwise the adapter's next page, with the filter path from
     * constructFilter.
     */
    private void doStartRequestItems(final boolean reset) {
        mListSubscription = RetrofitServiceFactory
                .create(CategoriesService.class, GsonConverterFactory.create(GsonUtils.gsonForCategories()))
                .getCategoryList((String) ProjectConfiguration.get("SALT"),
                        UserProfileManager.getToken(),
                        Locale.getDefault().getLanguage(),
                        reset ? 1 : mAdapter.getNextPage(),
                        constructFilter())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<CategoriesResponse>() {
                            @Override
                            public void call(CategoriesResponse response) {
                                // A reset replaces the content. An empty result shows the
                                // placeholder, and a non-empty one brings back the real adapter
                                // and hands it the whole response.
                                if (reset) {
                                    Log.d(TAG, "Resetting response="+response);
                                    if (recyclerView != null) {
                                        if (response.getCount() == 0) {
                                            // The swap happens only while the real adapter is
                                            // shown, so repeated empty results do not reset it
                                            // again.
                                            if (recyclerView.getAdapter() == mAdapter) {
                                                recyclerView.setAdapter(mEmptyAdapter);
                                                mAdapter.reset();
                                            }
                                        } else {
                                            if (recyclerView.getAdapter() == mEmptyAdapter) recyclerView.setAdapter(mAdapter);
                                            Currency curr = mState.getCurrency();
                                            // The selected currency code goes to the adapter for
                                            // the amount labels; it is an empty string when no
                                            // currency is selected.
                                            String s = curr != null ? curr.getCode() : "";
                                            mAdapter.setResponse(response, s);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Clearing progress also clears mIsRunning, which lets
                                    // near-edge appends through again.
                                    showProgress(false);
                                } else {
                                    Log.d(TAG, "response="+response);
                                    // An appended page is added to the existing data without
                                    // checking for an empty result, so the placeholder is never
                                    // shown from this path.
                                    mAdapter.addResponse(response);
                                    mAdapter.notifyDataSetChanged();
                                    showProgress(false);
                                }

                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                               Log.e(TAG, "throwable="+throwable);
                                // On error only the progress indicator stops; the list content and
                                // filter stay as they were.
                                showProgress(false);
                            }
                        }
                );

    }

    /**
     * Does nothing when next is null or currencies are already loaded.
     */
    private void startRequestCurrencies(@Nullable final String next) {
        if (next != null  &&  mCurrencies == null) {
            // The blocking dialog is used only for the picker path. The list path already shows
            // the swipe indicator set by startRequestItems.
            if (next.equals(NEXT_DIALOG)) showProgressDialog(true);
            // Stored in mListSubscription, so a reset or onDestroy can cancel this currency fetch.
            mListSubscription = RetrofitServiceFactory
                    .create(CurrencyService.class, GsonConverterFactory.create(GsonUtils.gsonForCurrency()))
                    .getCurrencies(UserProfileManager.getToken(),
                            (String) ProjectConfiguration.get("SALT"),
                            Locale.getDefault().getLanguage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<CurrencyResponse>() {
                                @Override
                                public void call(CurrencyResponse response) {
                                    mCurrencies = response.getCurrencies();
                                    switch (next) {
                                        case NEXT_DIALOG:
                                            showProgressDialog(false);
                                            showDialogCurrencies();
                                            break;
                                        case  NEXT_LIST:
                                            // The first currency becomes the default filter. With
                                            // an empty list no category request is made and only
                                            // the progress stops.
                                            if (mCurrencies.size() > 0)  {
                                                mState.setCurrency(mCurrencies.get(0));
                                                refreshStickyPanel();
                                                // Calls doStartRequestItems directly, because
                                                // mIsRunning is already true and startRequestItems
                                                // would cancel and restart the request.
                                                doStartRequestItems(true);
                                            } else {
                                                showProgress(false);
                                            }
                                            break;
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.e(TAG, "throwable="+throwable);
                                    // Closes whichever indicator was opened for this path: the
                                    // dialog for NEXT_DIALOG and the swipe indicator for
                                    // NEXT_LIST.
                                    if (next.equals(NEXT_DIALOG)) {
                                        showProgressDialog(false);

                                    } else if (next.equals(NEXT_LIST)) {
                                        showProgress(false);
                                    }
                                }
                            });
        }
    }




 }
