/*
 * Shows one cost as a header row followed by one row per cost category, with the cost held by
 * CostDetailsFragmentAdapter. newInstance puts the passed cost into the arguments, and onCreate
 * hands them to the adapter, which then supplies the id for a network request and the action bar
 * title. On a fresh view the fragment fetches the full cost on a new thread. It then swaps the
 * cost into the adapter on the main thread and redraws the list. After a state restore no request
 * is made, because the adapter has already read its cost back from the saved bundle.
 */
package ch.ls.si.module.cost.regular.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostResponse;
import ch.ls.si.module.cost.regular.preview.RegularCostPreviewFragment;
import ch.ls.si.module.cost.regular.service.CostService;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.GsonUtils;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import java.util.Locale;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CostDetailsFragment extends UIBaseFragment {

    private static final String TAG = CostDetailsFragment.class.getSimpleName();
    /**
     * Created with the fragment and kept for its whole life, so the cost outlives view rebuilds;
     * it is both the list adapter and the holder of the current cost.
     */
    private final CostDetailsFragmentAdapter mAdapter = new CostDetailsFragmentAdapter();
    /**
     * The pending cost request, or null before the first one; kept so it can be cancelled on a
     * restart or on destroy.
     */
    private Subscription mSubscription;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current cost, which after a completed request is the fully loaded one, so a
        // restore needs no new request.
        mAdapter.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, since the adapter's cost id and title come from what it
        // reads here.
        mAdapter.onCreate(savedInstanceState, getArguments());
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            // Stops a late response from reaching the adapter after the fragment is destroyed.
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.preview, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the preview item is handled here; every other item falls through to the base class.
        return i == R.id.action_preview ? this.onPreviewActionClicked() : super.onOptionsItemSelected(item);
    }

    private boolean onPreviewActionClicked() {
        // Passes the adapter's cost as it is at this moment, which is the one from the arguments
        // until the request completes.
        addFragment(RegularCostPreviewFragment.newInstance(mAdapter.getCost()));

        return false;
    }

    @Override
    public String getActionBarTitle() {
        final String title = mAdapter.getCostTitle();
        // Falls back to the base title while no cost is held, for instance when the arguments
        // carried none.
        return title != null
                ? getString(R.string.number_prefix, title)
                : super.getActionBarTitle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_cost_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Requests only on a fresh start; after a restore, such as a configuration change, the
        // saved cost is reused.
        if (savedInstanceState == null) {
            startRequestGetFullCost();
        }
    }

    private void startRequestGetFullCost() {
        // Cancels any earlier request so only one response can reach the adapter.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // With no cost held, getCostId yields 0, and that 0 is the id sent in the request.
        mSubscription = RetrofitServiceFactory.<CostService>create(
                CostService.class,
                GsonConverterFactory.create(GsonUtils.gsonForCost()))
                .getCost(
                        (String) ProjectConfiguration.get("SALT"),
                        UserProfileManager.getToken(),
                        Locale.getDefault().getLanguage(),
                        mAdapter.getCostId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CostResponse>() {
                    @Override
                    public void call(CostResponse costResponse) {
                        // Replaces the cost from the arguments with the server's item;
                        // notifyDataSetChanged is needed because the row count depends on its
                        // categories.
                        mAdapter.setCost(costResponse.getItem());
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, so the list keeps showing the cost from the
                        // arguments.
                        Log.e(TAG, "Error while fetching one particular cost.", throwable);
                    }
                });
    }

    /**
     * Stores the cost under the adapter's key, the only place CostDetailsFragmentAdapter.onCreate
     * looks on a first creation.
     */
    public static CostDetailsFragment newInstance(Cost cost) {
        final CostDetailsFragment fragment = new CostDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable(CostDetailsFragmentAdapter.KEY_COST, cost);
        fragment.setArguments(args);

        return fragment;
    }
}
