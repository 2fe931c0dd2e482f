/*
 * Shows one recurring cost as a list, a header row with the cost's fields followed by one row per
 * category. The cost given to newInstance travels in the arguments, the adapter holds it from
 * onCreate on and saves it with the instance state, and a fresh copy is fetched from the server
 * only when the view is created without saved state. The fetched cost replaces the adapter's cost
 * on the main thread.
 */
package ch.ls.si.module.cost.recurring.details;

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
import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostResponse;
import ch.ls.si.module.cost.recurring.model.RecurringCostService;
import ch.ls.si.module.cost.recurring.preview.RecurringCostPreviewFragment;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.GsonUtils;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import java.util.Locale;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecurringCostDetailsFragment extends UIBaseFragment
{
    private static final String TAG = RecurringCostDetailsFragment.class.getSimpleName();

    /**
     * Holds the cost used by the list rows, the title and the menu; as a field of the fragment it
     * outlives view recreation.
     */
    private final RecurringCostDetailsFragmentAdapter mAdapter = new RecurringCostDetailsFragmentAdapter();

    private Subscription mSubscription;

    @Override
    public void onDestroyView()
    {
        // Unsubscribing stops a pending request from updating the adapter after the view is gone;
        // clearing the field keeps a second call from unsubscribing again.
        if (mSubscription != null)
        {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because startRequestGetFullCost reads the cost id from
        // the adapter; the cost comes from saved state when present, else from the arguments.
        mAdapter.onCreate(savedInstanceState, getArguments());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Depends on the cost held when the menu is built: the preview item only appears when that
        // cost has an attachment.
        if (mAdapter.hasPreview())
        {
            inflater.inflate(R.menu.preview, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        return id == R.id.action_preview ? onPreviewActionClicked() : super.onOptionsItemSelected(item);
    }

    private
    boolean onPreviewActionClicked()
    {
        addFragment(RecurringCostPreviewFragment.newInstance(mAdapter.getCost()));
        return false;
    }

    @Override
    public String getActionBarTitle()
    {
        String title = mAdapter.getActionBarTitle();
        // The creditor name is passed into the number_prefix format string; with no cost or no
        // name the base class title is used.
        return title != null ? getString(R.string.number_prefix, title) : super.getActionBarTitle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.f_cost_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Saved state has already restored the fetched cost into the adapter, so the request runs
        // only on first creation and not again after rotation.
        if (savedInstanceState == null)
        {
            startRequestGetFullCost();
        }
    }

    private void startRequestGetFullCost()
    {
        GsonConverterFactory converterFactory = GsonConverterFactory.create(GsonUtils.gsonForRecurringCost());
        RecurringCostService service = RetrofitServiceFactory.create(RecurringCostService.class, converterFactory);

        // Arguments in order: the configured SALT value, the session token, the device language
        // code such as "de", and the cost id, which is 0 when the adapter holds no cost.
        mSubscription = service.getCost((String)ProjectConfiguration.get("SALT")
                       ,UserProfileManager.getToken()
                       , Locale.getDefault().getLanguage()
                       , mAdapter.getCostId())
               .subscribeOn(Schedulers.newThread())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<RecurringCostResponse>()
                 {
                     @Override
                     public void call(RecurringCostResponse costResponse)
                     {
                         // Replaces the whole cost, so the header and category rows are rebuilt
                         // from the response; a failed request only logs and leaves the earlier
                         // cost shown.
                         mAdapter.setCost(costResponse.getItem());
                         mAdapter.notifyDataSetChanged();
                     }
                 }, new Action1<Throwable>()
                 {
                     @Override
                     public void call(Throwable throwable)
                     {
                         Log.e(TAG, "Error while fetching one particular cost.", throwable);
                     }
                 });
    }

    public static RecurringCostDetailsFragment newInstance(RecurringCost cost)
    {
        RecurringCostDetailsFragment result = new RecurringCostDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable(RecurringCostDetailsFragmentAdapter.KEY_RECURRING_COST, cost);
        result.setArguments(args);

        return result;
    }
}
