/*
 * Shows the user's cost drafts in a swipe-to-refresh list that loads further pages as the user
 * scrolls, and lets the user add a draft by taking or picking a photo. Loads go through
 * startRequestItems, which fetches one page off the main thread and hands it to the adapter on the
 * main thread, either replacing the list (reset) or appending the next page. mIsRunning, driven by
 * showProgress, keeps a second load from starting while one is in flight. Returning from a photo
 * picker, pulling to refresh and a first start without saved state all trigger a reset load from
 * page 1.
 */
package ch.ls.si.module.costdraft.list;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import ch.ls.si.module.costdraft.model.CostDraft;
import ch.ls.si.module.costdraft.model.CostDraftService;
import ch.ls.si.module.costdraft.model.CostDraftsResponse;
import ch.ls.si.module.costdraft.picker.CameraPickerActivity;
import ch.ls.si.module.costdraft.picker.ImagePickerActivity;
import ch.ls.si.module.costdraft.preview.CostDraftPreviewFragment;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.EmptyBackgroundVH;
import ch.ls.si.utilities.GsonUtils;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DraftListFragment extends UIBaseFragment {
    private static final String TAG = DraftListFragment.class.getSimpleName();

    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult route each
     * result; both pickers return under REQUEST_PICK_IMAGE.
     */
    private static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE = 352;
    private static final int REQUEST_PERMISSIONS_CAMERA = 353;
    private static final int REQUEST_PICK_IMAGE = 873;

    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    private RecyclerView recyclerView;

    /**
     * True while a load is in flight; set only through showProgress, and only when the swipe
     * layout exists.
     */
    private boolean mIsRunning;
    /**
     * Only the most recent load is kept, so onDestroy unsubscribes that one.
     */
    @Nullable
    private Subscription mSubscription;

    @Override
    public void onDestroy() {
        // Unsubscribing stops a pending response from reaching the adapter and views after the
        // fragment is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public String getActionBarTitle() {
        return getString((R.string.drafts_list_fragment_actionbar_title));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adapter state goes into the same bundle; restoreInstantState reads it back in
        // onViewCreated.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Created with the fragment rather than its view, so loaded drafts outlive view recreation; a
     * tapped draft opens its preview, and nearing the list end asks for the next page.
     */
    private final DraftListAdapter mAdapter = new DraftListAdapter(new DraftListCallback() {
        @Override
        public void onClicked(CostDraft costDraft) {
            addFragment(CostDraftPreviewFragment.newInstance(costDraft));
        }

        @Override
        public void onNearTheEdge(int position) {
            startRequestItems(false);
        }
    });

    /**
     * Shown in place of mAdapter when there are no drafts: a single row with the no-items message.
     */
    private final RecyclerView.Adapter<EmptyBackgroundVH> mEmptyAdapter = new RecyclerView.Adapter<EmptyBackgroundVH>() {

        @Override
        public EmptyBackgroundVH onCreateViewHolder(ViewGroup parent, int viewType) {

            return new EmptyBackgroundVH(LayoutInflater.from(getActivity())
                    .inflate(R.layout.row_empty_list, parent, false));
        }

        @Override
        public void onBindViewHolder(EmptyBackgroundVH holder, int position) {
            holder.onBindViewHolder(R.string.costdraft_list_fragment_no_items_title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_costdrafts, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final boolean handled;
        if (itemId == R.id.action_add) {
            onActionAddClicked();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The positive button takes a photo and the negative one picks an existing image; each path
     * checks permissions before starting its picker.
     */
    private void onActionAddClicked() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.take_photo_or_select_photo)
                .positiveText(R.string.take_hoto)
                .positiveColor(ContextCompat.getColor(getActivity(), R.color.black))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onTakePhotoButtonClicked();
                    }
                })
                .negativeText(R.string.select_photo)
                .negativeColor(ContextCompat.getColor(getActivity(), R.color.black))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onSelectPhotoButtonClicked();
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE:
                onPermissionResultReadExternalStorage(grantResults);
                break;
            case REQUEST_PERMISSIONS_CAMERA:
                onPermissionResultCamera(grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Retries taking a photo only when at least one result came back and every requested
     * permission was granted; an empty array, as on a cancelled request, does nothing.
     */
    private void onPermissionResultCamera(@NonNull int[] grantResults) {
        final int length = grantResults.length;
        if (length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            onTakePhotoButtonClicked();
        }
    }

    /**
     * Same rule as the camera case, retrying photo selection instead.
     */
    private void onPermissionResultReadExternalStorage(@NonNull int[] grantResults) {
        final int length = grantResults.length;
        if (length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            onSelectPhotoButtonClicked();
        }
    }

    private void onSelectPhotoButtonClicked() {
        // Below API 16 there is no read-storage permission to check, so the picker starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE);
            } else {
                startActivityForResult(ImagePickerActivity.newIntent(getActivity()), REQUEST_PICK_IMAGE);
            }
        } else {
            startActivityForResult(ImagePickerActivity.newIntent(getActivity()), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                onPickImageResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any picker result, whatever its resultCode or data, reloads the list from page 1.
     */
    private void onPickImageResult(int resultCode, Intent data) {
        startRequestItems(true);
    }

    private void onTakePhotoButtonClicked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Both camera and storage access are needed; if either is missing, both are requested
            // together under the camera code.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_CAMERA);
            } else {
                startActivityForResult(CameraPickerActivity.newIntent(getActivity()), REQUEST_PICK_IMAGE);
            }
        } else {
            startActivityForResult(CameraPickerActivity.newIntent(getActivity()), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setupUI must find the swipe layout first, because the initial load calls
        // showProgress, which sets mIsRunning only when that layout exists; restoring must precede
        // setupRecyclerView, which picks the empty adapter from the restored item count.
        setupUI(view);
        restoreInstantState(savedInstanceState);
        setupRecyclerView(view, savedInstanceState);
    }

    private void restoreInstantState(@Nullable Bundle savedInstanceState) {
        // A first start loads page 1; after recreation the saved adapter state is reused and
        // nothing is fetched.
        if (savedInstanceState == null) {
            startRequestItems(true);
        } else {
            mAdapter.restoreInstanceState(savedInstanceState);
        }
    }

    private void setupUI(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startRequestItems(true);
                }
            });
        }
    }

    private void setupRecyclerView(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
            // Only after recreation is the empty adapter chosen here; on a first start mAdapter is
            // set and the reset response decides later.
            if (savedInstanceState != null && mAdapter.getItemCount() == 0) {
                recyclerView.setAdapter(mEmptyAdapter);
            } else {
                recyclerView.setAdapter(mAdapter);
            }
        }
    }

    private void startRequestItems(final boolean reset) {
        // Calls made while a load runs are dropped, not queued.
        if (!mIsRunning) {
            // A reset asks for page 1; otherwise page + 1 from the adapter, e.g. page 3 loaded
            // gives 4. The network call runs on a new thread and the result is delivered on the
            // main thread, since it touches the adapter and views.
            mSubscription = RetrofitServiceFactory.create(
                    CostDraftService.class,
                    GsonConverterFactory.create(GsonUtils.gsonForDrafts()))
                    .getCostDrafts(
                            (String) ProjectConfiguration.get("SALT"),
                            UserProfileManager.getToken(),
                            Locale.getDefault().getLanguage(),
                            reset ? 1 : mAdapter.getNextPage())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CostDraftsResponse>() {
                        @Override
                        public void call(CostDraftsResponse response) {
                            if (reset) {
                                Log.d(TAG, "Resetting response=" + response);
                                if (recyclerView != null) {
                                    // No drafts: switch to the empty-list row and clear the
                                    // adapter, but only while mAdapter is showing, so a repeated
                                    // empty reset changes nothing.
                                    if (response.getCount() == 0) {
                                        if (recyclerView.getAdapter() == mAdapter) {
                                            recyclerView.setAdapter(mEmptyAdapter);
                                            mAdapter.reset();
                                        }
                                    } else {
                                        // Leaves the empty row when drafts arrive again, then
                                        // replaces the whole list.
                                        if (recyclerView.getAdapter() == mEmptyAdapter)
                                            recyclerView.setAdapter(mAdapter);
                                        mAdapter.setResponse(response);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                showProgress(false);
                            } else {
                                Log.d(TAG, "response=" + response);
                                // addResponse ignores any page that is not exactly the next one,
                                // so a stale or repeated response leaves the list unchanged.
                                mAdapter.addResponse(response);
                                mAdapter.notifyDataSetChanged();
                                showProgress(false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors only log and clear the running flag; adapter state stays, so
                            // a later scroll or refresh can retry the same page.
                            Log.e(TAG, "throwable=" + throwable);
                            showProgress(false);
                        }
                    });
            // Runs after subscribe returns; it marks the load as running so further
            // startRequestItems calls are ignored until the success or error callback calls
            // showProgress(false).
            showProgress(true);
        }
    }

    @Override
    public void showProgress(boolean show) {
        // Without a swipe layout mIsRunning stays unchanged, so both the progress display and the
        // load guard depend on that view.
        if (swipeRefreshLayout != null) {
            mIsRunning = show;
            swipeRefreshLayout.setRefreshing(show);
        }
    }
}
