/*
 * Shows a pull-to-refresh list of recurring costs, fetched page by page from a Retrofit service. A
 * sticky panel opens dialogs that filter the list by status or currency. A swipe or a filter
 * change starts a reset request that replaces the list, and the adapter's near-the-edge callback
 * asks for the next page to append. After a reset, the RecyclerView switches between the real
 * adapter and a one-row empty adapter depending on whether any items came back. The filter, the
 * adapter's pages and the loaded currencies are saved and restored across recreation.
 */
package ch.ls.si.module.cost.recurring.list;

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
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.Currency;
import ch.ls.si.model.currency.CurrencyResponse;
import ch.ls.si.model.currency.CurrencyService;
import ch.ls.si.module.cost.recurring.details.RecurringCostDetailsFragment;
import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostService;
import ch.ls.si.module.cost.recurring.model.RecurringCostStatus;
import ch.ls.si.module.cost.recurring.model.RecurringCostsResponse;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.EmptyBackgroundVH;
import ch.ls.si.utilities.GsonUtils;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecurringCostListFragment extends UIBaseFragment implements View.OnClickListener {

	private static final String TAG = RecurringCostListFragment.class.getSimpleName();

	private static final String KEY_FILTER = "KEY_FILTER";
	private static final String KEY_CURRENCIES = "KEY_CURRENCIES";

	@Nullable
	private ArrayList<Currency> mCurrencies;

	@Nullable
	private TextView textViewStatus;
	@Nullable
	private TextView textViewCurrency;

	@Nullable
	private MaterialDialog mDialog;

	@Nullable
	private RecyclerView recyclerView;

	@Nullable
	private SwipeRefreshLayout swipeRefreshLayout;

	private boolean mIsRunning;

	@Nullable
	private Subscription mSubscription;

	@Nullable
	private Subscription mCurrencySubscription;

	private RecurringFilterState mState;

	/**
	 * Row clicks open the details screen. End-of-list binds start a non-reset request, which is
	 * ignored while another request is running.
	 */
	protected final RecurringCostListAdapter mAdapter = new RecurringCostListAdapter(new RecurringCostsListCallback() {

		@Override
		public void onClicked(RecurringCost cost) {
			addFragment(RecurringCostDetailsFragment.newInstance(cost));
		}

		@Override
		public void onNearTheEdge(int position) {
			startRequestItems(false);
		}
	});

	/**
	 * Takes the list's place when there are no items, always showing one placeholder row.
	 */
	private final RecyclerView.Adapter<EmptyBackgroundVH> mEmptyAdapter = new RecyclerView.Adapter<EmptyBackgroundVH>() {
		@Override
		public EmptyBackgroundVH onCreateViewHolder(ViewGroup parent, int viewType) {
			return new EmptyBackgroundVH(LayoutInflater.from(getActivity()).inflate(
					R.layout.row_empty_list, parent, false));
		}

		@Override
		public void onBindViewHolder(EmptyBackgroundVH holder, int position) {
			holder.onBindViewHolder(R.string.recurrign_list_fragment_no_items_title);
		}

		@Override
		public int getItemCount() {
			return 1;
		}
	};

	public static RecurringCostListFragment newInstance() {
		return new RecurringCostListFragment();
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.recurring_list_fragment_actionbar_title);
	}

	@Override
	public void onDestroy() {
		// Unsubscribing drops any pending list or currency response so its callback no longer
		// runs. The loading dialog, if open, is dismissed as well.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		if (mCurrencySubscription != null) {
			mCurrencySubscription.unsubscribe();
		}
		showProgressDialog(false);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_FILTER, mState);
		mAdapter.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_CURRENCIES, mCurrencies);
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_costs_recurring, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupUI(view);
		// Restore must run before setupRecyclerView, which picks an adapter from the restored item
		// count, and before refreshStickyPanel, which reads mState.
		restoreInstantState(savedInstanceState);
		setupRecyclerView(view, savedInstanceState);
		refreshStickyPanel();
	}

	private void restoreInstantState(@Nullable Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			mState = new RecurringFilterState();
			// A fresh start has nothing saved, so the first page is requested here.
			startRequestItems(true);
		} else {
			mState = savedInstanceState.getParcelable(KEY_FILTER);
			mCurrencies = savedInstanceState.getParcelableArrayList(KEY_CURRENCIES);
			mAdapter.restoreInstanceState(savedInstanceState);
		}
	}

	private void setupUI(View view) {
		swipeRefreshLayout = ((SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout));

		textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
		textViewCurrency = (TextView) view.findViewById(R.id.textViewCurrency);
		view.findViewById(R.id.stickyPanel).setOnClickListener(this);

		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					startRequestItems(true);
				}
			});
		}
	}

	private void refreshStickyPanel() {
		if (textViewStatus != null) {
			textViewStatus.setText(mState.getStatusAsText(getActivity()));
		}
		if (textViewCurrency != null) {
			textViewCurrency.setText(mState.getCurrencyAsText(getActivity()));
		}
	}

	private void setupRecyclerView(View view, Bundle savedInstanceState) {
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		if (recyclerView != null) {
			LinearLayoutManager lm = new LinearLayoutManager(getActivity());
			lm.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(lm);
			// After a restore with no items, the empty adapter shows at once. On a first start,
			// the real adapter is set and stays empty until the first response arrives.
			if (savedInstanceState != null && mAdapter.getItemCount() == 0) {
				recyclerView.setAdapter(mEmptyAdapter);
			} else {
				recyclerView.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * reset requests page 1 and replaces the list. Otherwise the next page is requested and
	 * appended. mIsRunning lets only one request run at a time; a reset replaces a running one.
	 */
	private void startRequestItems(final boolean reset) {
		if (reset || !mIsRunning) {
			if (mSubscription != null) {
				// Dropping the previous request keeps its late response from mixing into the list
				// after a reset.
				mSubscription.unsubscribe();
			}
			showProgress(true);
			// Asks for page 1 on a reset, otherwise the adapter's next page, using the path built
			// by constructFilter. The call runs on a new thread and the result is delivered on the
			// main thread.
			mSubscription = RetrofitServiceFactory.create(RecurringCostService.class,
					GsonConverterFactory.create(GsonUtils.gsonForRecurringCost()))
					.getRecurringCostList(
							(String) ProjectConfiguration.get("SALT"),
							UserProfileManager.getToken(),
							Locale.getDefault().getLanguage(),
							reset ? 1 : mAdapter.getNextPage(),
							constructFilter()
					)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<RecurringCostsResponse>() {
						@Override
						public void call(RecurringCostsResponse response) {
							if (reset) {
								Log.d(TAG, "Resetting response=" + response);
								if (recyclerView != null) {
									// A reset with zero results swaps in the empty adapter and
									// clears the real one, but only if the real adapter was the
									// one showing.
									if (response.getCount() == 0) {
										if (recyclerView.getAdapter() == mAdapter) {
											recyclerView.setAdapter(mEmptyAdapter);
											mAdapter.reset();
										}
									} else {
										// Items are back, so the real adapter is put in place
										// before it is filled.
										if (recyclerView.getAdapter() == mEmptyAdapter) {
											recyclerView.setAdapter(mAdapter);
										}
										mAdapter.setResponse(response);
										mAdapter.notifyDataSetChanged();
									}
								}
								showProgress(false);
							} else {
								Log.d(TAG, "response=" + response);
								// addResponse ignores a page that does not follow the current one,
								// so a stale response leaves the list unchanged.
								mAdapter.addResponse(response);
								mAdapter.notifyDataSetChanged();
								showProgress(false);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Log.e(TAG, "throwable=" + throwable);
							// Errors are only logged. Stopping the progress indicator also clears
							// mIsRunning, so later requests can start.
							showProgress(false);
						}
					});
		}
	}

	@NonNull
	private String constructFilter() {
		// For example, currency code CHF, a status with id 2 and no addition give
		// "/filter/currency:CHF;status:2". With nothing set, an empty string is returned.
		String filter = "";
		if (mState.getCurrency() != null) {
			filter += "currency:" + mState.getCurrency().getCode();
		}
		if (mState.getStatus() != null) {
			filter += (filter.isEmpty() ? "" : ";") + "status:" + mState.getStatus().getId();
		}
		String addition = maybeAddFilter();
		if (!addition.isEmpty()) {
			if (!filter.isEmpty()) {
				filter += ";";
			}
			filter += addition;
		}

		if (!filter.isEmpty()) {
			filter = "/filter/" + filter;
		}
		return filter;
	}

	@NonNull
	protected String maybeAddFilter() {
		return "";
	}

	@Override
	public void showProgress(boolean b) {
		if (swipeRefreshLayout != null) {
			mIsRunning = b;
			swipeRefreshLayout.setRefreshing(b);
		}
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.stickyPanel) {
			onStickyPanelClicked();
		}
	}

	private void onStickyPanelClicked() {
		new MaterialDialog.Builder(getContext())
				.items(
						getString(R.string.cost_list_fragment_filter_dialog_status),
						getString(R.string.cost_list_fragment_filter_dialog_currency)
				)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// Index 0 is the status option and 1 the currency option, in the order the
						// items are given above.
						switch (which) {
							case 0:
								onStatusOptionClicked();
								break;

							case 1:
								onCurrencyOptionClicked();
								break;
						}
					}
				})
				.show();
	}

	private void onStatusOptionClicked() {
		List<String> titles = new ArrayList<>();
		titles.add(getString(R.string.filter_title_all));
		for (RecurringCostStatus costStatus : RecurringCostStatus.all()) {
			titles.add(getString(costStatus.getTitle()));
		}

		new MaterialDialog.Builder(getContext())
				.items(titles)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// Index 0 is the "all" entry, so the other titles are shifted by one. They
						// map back through values(), so the order of all() must match the order of
						// values().
						mState.setStatus(which == 0 ? null : RecurringCostStatus.values()[which - 1]);
						// Any filter change restarts from page 1 and updates the panel labels.
						startRequestItems(true);
						refreshStickyPanel();
					}
				})
				.show();
	}

	private void onCurrencyOptionClicked() {
		// Currencies are fetched once and cached in mCurrencies, which is also saved with the
		// instance state. Later taps show the dialog straight away.
		if (mCurrencies == null) {
			showProgressDialog(true);
			mCurrencySubscription = RetrofitServiceFactory.create(CurrencyService.class,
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
							mCurrencies = response.getCurrencies();
							showProgressDialog(false);
							showDialogCurrencies();
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Log.e(TAG, "throwable=" + throwable);
							// On failure no dialog appears and the cache stays empty, so the next
							// tap tries again.
							showProgressDialog(false);
						}
					});
		} else {
			showDialogCurrencies();
		}
	}

	private void showProgressDialog(boolean b) {
		// At most one loading dialog exists. The user cannot cancel it, and it is dismissed and
		// cleared together.
		if (b && mDialog == null) {
			mDialog = new MaterialDialog.Builder(getActivity())
					.title(R.string.progress_dialog_loading)
					.content(R.string.loading)
					.progress(true, 100)
					.cancelable(false)
					.widgetColor(ContextCompat.getColor(getActivity(), R.color.accent_500))
					.show();
		} else if (!b && mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void showDialogCurrencies() {
		if (mCurrencies != null) {
			List<String> titles = new ArrayList<>();
			titles.add(getString(R.string.filter_title_all));
			for (Currency currency : mCurrencies) {
				titles.add(currency.getCode());
			}
			new MaterialDialog.Builder(getContext())
					.items(titles)
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							// Index 0 means all currencies. Other indexes map onto mCurrencies
							// shifted by one, matching the titles list built above.
							mState.setCurrency(which == 0 ? null : mCurrencies.get(which - 1));
							startRequestItems(true);
							refreshStickyPanel();
						}
					})
					.show();
		}
	}

}
