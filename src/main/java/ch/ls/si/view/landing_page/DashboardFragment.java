/*
 * Shows the landing screen tiles, each set up from the current user's feature flags and access
 * permissions. Taps on the tiles open the matching list or create screens through addFragment.
 * Adding a payable goes through a photo dialog and Android runtime permission checks. When a
 * permission request comes back fully granted, the original click handler runs again and this time
 * starts the picker activity. A Recorder is set up with the view and registered between resume and
 * pause. Its state is saved and restored together with a flow id that ties created efforts to one
 * flow.
 */
package ch.ls.si.view.landing_page;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.Permissions;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.ClientsInvoicingStickyListFragment;
import ch.ls.si.model.Assign;
import ch.ls.si.model.Client;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.Time;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.module.cost.regular.list.CostsListFragment;
import ch.ls.si.module.costdraft.picker.CameraPickerActivity;
import ch.ls.si.module.costdraft.picker.ImagePickerActivity;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIUIHandler;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.client.edit.CreateClientFragment;
import ch.ls.si.view.cost_group.costunit.assign.inline.CreateEffortFragment;
import ch.ls.si.view.landing_page.recorder.Recorder;
import ch.ls.si.view.no_swipe.CatalogsTabHostFragment;
import ch.ls.si.view.time_reporting.TimeReportingEndlessTabHostFragment;
import ch.ls.si.view.time_reporting.edit.CreateTimeOverviewFragment;
import ch.ls.si.widgets.dialog.VerticalButtonDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Dashboard fragment with tiles for the different sections of the app.
 */
public final class DashboardFragment extends EventRecieverFragment implements View.OnClickListener, Recorder.RecorderCallback {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Null when Recorder.setup returned null or threw, so each use checks for null first.
     */
    @Nullable
    Recorder mRecorder;

    /**
     * Zero means no flow id yet. getFlowId creates one lazily, and the value is saved in
     * onSaveInstanceState and read back in onCreate, so recreation keeps the same id.
     */
    private int mFlowId;
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    /**
     * Separate request codes let onRequestPermissionsResult tell which photo action asked; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE = 352;
    private static final int REQUEST_PERMISSIONS_CAMERA = 353;


    public static DashboardFragment newInstance() {
        final DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public Analytics.Screen getScreen() {
        // Reports this fragment to analytics as the OVERVIEW screen.
        return Analytics.Screen.OVERVIEW;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_dashboard, container, false);
    }

    @Override
    public void onClick(final View v) {

        // Each tile id maps to exactly one destination, with a fresh fragment instance per tap;
        // ids not listed here are ignored.
        final int viewId = v.getId();

        if (viewId == R.id.btnInvoicingAndOffering) {
            addFragment(InvoicingAndOfferingLandingPagePagerFragment.newInstance());
        } else if (viewId == R.id.btnProjectManagement) {
            addFragment(ProjectManagementLandingPageFragment.newInstance());
        } else if (viewId == R.id.btnCustomers) {
            addFragment(new ClientsInvoicingStickyListFragment());
        } else if (viewId == R.id.btnPayables) {
            addFragment(CostsListFragment.newInstance());
        } else if (viewId == R.id.btnAddPayables) {
            onBtnAddPayablesClicked();
        } else if (viewId == R.id.btnTimeReporting) {
            addFragment(new TimeReportingEndlessTabHostFragment());
        } else if (viewId == R.id.btnAddCustomers) {
            onButtonAddCustomersClicked();
        } else if (viewId == R.id.btnProducts) {
            CatalogsTabHostFragment catalogsTabHostFragment = CatalogsTabHostFragment.newInstance(
                    CatalogsTabHostFragment.CatalogsWrappingType.PRODUCTS);
            addFragment(catalogsTabHostFragment);
        } else if (viewId == R.id.btnServices) {
            CatalogsTabHostFragment catalogsTabHostFragment = CatalogsTabHostFragment.newInstance(
                    CatalogsTabHostFragment.CatalogsWrappingType.SERVICES);
            addFragment(catalogsTabHostFragment);
        } else if (viewId == R.id.btnAddTimeReporting) {
            onButtonAddTimeReportingClicked();
        }
    }

    private void onBtnAddPayablesClicked() {
        // The positive button takes a new photo and the negative button picks an existing one;
        // both buttons use the black color resolved from the activity.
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
                })
                .show();

    }

    private void onTakePhotoButtonClicked() {
        // We need to ask runtime permissions from version Jelly_Bean (API 16) or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Camera and storage read access must both be granted; if either is missing, both are
            // requested together under REQUEST_PERMISSIONS_CAMERA.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_CAMERA
                );
            } else {
                // Permissions are already granted here, so the camera picker opens directly.
                startActivity(CameraPickerActivity.newIntent(getActivity()));
            }
        } else {
            startActivity(CameraPickerActivity.newIntent(getActivity()));
        }
    }

    private void onSelectPhotoButtonClicked() {
        // We need to ask runtime permissions from version Jelly_Bean (API 16) or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Picking an existing image needs only storage read access.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE
                );
            } else {
                startActivity(ImagePickerActivity.newIntent(getActivity()));
            }
        } else {
            startActivity(ImagePickerActivity.newIntent(getActivity()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dispatches on the request code that one of the two photo handlers passed to
        // requestPermissions.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE: {
                onPermissionResultReadExternalStorage(grantResults);
                return;
            }
            case REQUEST_PERMISSIONS_CAMERA: {
                onPermissionResultCamera(grantResults);
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    private void onPermissionResultCamera(@NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            // Any single denial ends the flow silently. Only when every requested permission is
            // granted does it call onTakePhotoButtonClicked again, which re-checks and now opens
            // the camera picker.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            onTakePhotoButtonClicked();
        }
    }

    private void onPermissionResultReadExternalStorage(@NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0) {
            // Same rule for picking a photo: one denial stops the flow, and full approval re-runs
            // onSelectPhotoButtonClicked.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            onSelectPhotoButtonClicked();
        }
    }

    /**
     * If fragment resumes set progress hidden maybe it is still there.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        showProgress(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (mRecorder != null) {
            // The recorder's UI is stopped before its state is written into the bundle.
            mRecorder.stopUI();
            // save information which is dynamic content of your class.
            mRecorder.onSaveInstanceState(outState);
        }
        // Saved even when it is zero, in which case getFlowId creates a new id after recreation.
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder's state is restored in onViewCreated, where mRecorder is assigned.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which getFlowId treats as unset.
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRecorder != null) {
            // Paired with unregisterReceiver in onPause, so the recorder's receiver is registered
            // only between resume and pause.
            mRecorder.registerReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.unregisterReceiver();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects UserProfileManager to hold a current user; its permissions drive both the tile
        // setup and the recorder setup below.
        SIUser user = UserProfileManager.getInstance().getCurrent();
        Permissions perms = user.getPermissions();

        // The configuration value is unboxed from Boolean, so the key needs a value; false hides
        // the logo view.
        boolean showLogo = (Boolean) ProjectConfiguration.get("DASHBOARD_APP_LOGO");

        if (!showLogo) {
            view.findViewById(R.id.dashboard_app_logo).setVisibility(View.GONE);
        }

        setupTiles(view, perms);

        try {
            // This fragment is passed in as the Recorder.RecorderCallback it implements. Saved
            // recorder state is applied only after setup returns a recorder.
            mRecorder = Recorder.setup(getActivity(), this, view, perms);
            // load the instance state of your recorder.
            if (savedInstanceState != null && mRecorder != null) {
                mRecorder.onRestoreInstantState(savedInstanceState);
            }
        } catch (Recorder.RecorderException e) {
            // On RecorderException the failure is only reported. mRecorder is not assigned, and
            // the null checks elsewhere then skip the recorder.
            Analytics.reportException(e);
        }


    }

    protected void setupTiles(View view, Permissions perms) {

        // Each call pairs a tile id with a feature flag and either the view or the add permission
        // of one permission type. The fragment is passed as the click listener so taps reach
        // onClick. Products and Services both use the CATALOG view permission under the invoicing
        // feature.
        SIUIHandler.setupTileViewForPermissions(view, R.id.btnInvoicingAndOffering, perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                perms.getAccessPermissionByType(PermissionType.INVOICE).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnProjectManagement, perms.getFeatureByType(FeatureType.PROJECT_MANAGEMENT),
                perms.getAccessPermissionByType(PermissionType.PROJECTS).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnProducts, perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                perms.getAccessPermissionByType(PermissionType.CATALOG).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnServices, perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                perms.getAccessPermissionByType(PermissionType.CATALOG).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnTimeReporting, perms.getFeatureByType(FeatureType.PROJECT_MANAGEMENT),
                perms.getAccessPermissionByType(PermissionType.REPORTS).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnAddTimeReporting, perms.getFeatureByType(FeatureType.PROJECT_MANAGEMENT),
                perms.getAccessPermissionByType(PermissionType.REPORTS).add, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnCustomers, perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                perms.getAccessPermissionByType(PermissionType.CLIENT_INVOICING).view, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnAddCustomers, perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING),
                perms.getAccessPermissionByType(PermissionType.CLIENT_INVOICING).add, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnAddPayables, perms.getFeatureByType(FeatureType.CREDITORS),
                perms.getAccessPermissionByType(PermissionType.COSTS).add, this);

        SIUIHandler.setupTileViewForPermissions(view,
                R.id.btnPayables, perms.getFeatureByType(FeatureType.CREDITORS),
                perms.getAccessPermissionByType(PermissionType.COSTS).view, this);

        // When the add-customer tile's permission or feature is off, its spacer is tinted
        // primary_100. The same rule below applies to time reporting, which also tints the
        // recording spacer.
        if (!perms.getAccessPermissionByType(PermissionType.CLIENT_INVOICING).add
                || !perms.getFeatureByType(FeatureType.INVOICING_AND_OFFERING)) {
            view.findViewById(R.id.spacerCustomers).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_100));
        }

        if (!perms.getAccessPermissionByType(PermissionType.REPORTS).add
                || !perms.getFeatureByType(FeatureType.PROJECT_MANAGEMENT)) {
            view.findViewById(R.id.spacerTimeReporting).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_100));
            view.findViewById(R.id.spacerRecording).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_100));
        }

    }

    protected void onButtonAddCustomersClicked() {

        try {
            // Each new client gets a fresh flow id from FragmentHandler, independent of mFlowId.
            addFragment(CreateClientFragment.newInstance(new Client(), FragmentHandler.createFlowId()));
        } catch (WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    protected void onButtonAddTimeReportingClicked() {
        // Offers two actions: log an effort against a project, or create a working-hour entry.
        new VerticalButtonDialog.VerticalButtonDialogBuilder(getActivity())
                .title(getString(R.string.choose_action))
                .buttons(new SimpleDialogButton[]{
                        new SimpleDialogButton.Builder()
                                .title(getString(R.string.dashboard_fragment_dialog_add_effort_title))
                                .callback(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            // The new Assign is typed PROJECT and opened with this
                                            // fragment's flow id, which getFlowId creates if it is
                                            // still zero.
                                            Assign assign = new Assign();
                                            assign.setType(ParentType.PROJECT);


                                            CreateEffortFragment fragment = CreateEffortFragment.newInstance(
                                                    assign, getFlowId()
                                            );

                                            addFragment(fragment);

                                        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                                            Analytics.reportException(e);
                                        }
                                    }
                                })
                                .build(),
                        new SimpleDialogButton.Builder()
                                .title(getString(R.string.dashboard_fragment_dialog_add_working_hour))
                                .callback(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Prefills start as now, end one hour later and the date
                                        // as today. LocalTime wraps, so a start of 23:30 gives an
                                        // end of 00:30 on the same date.
                                        Time time = new Time();
                                        time.start = LocalTime.now();
                                        time.end = time.start.plusHours(1);
                                        time.date = LocalDate.now();


                                        CreateTimeOverviewFragment fragment = CreateTimeOverviewFragment.newInstance(time);

                                        addFragment(fragment);
                                    }
                                })
                                .build()
                })
                .display();
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.dashboard);
    }

    @Override
    public void startAddEffort(Assign effort) {
        try {
            // Efforts started through this callback share mFlowId with efforts started from the
            // dialog.
            addFragment(CreateEffortFragment.newInstance(effort, getFlowId()));


        } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onApiError(ResponseInfo resApi, String response) {
        // API errors are forwarded unchanged to onError.
        onError(resApi, response);
    }

    public int getFlowId() {
        // Zero acts as the unset marker. The first call stores a new id, so later calls and the
        // saved state return the same value.
        if (mFlowId == 0)
            mFlowId = FragmentHandler.createFlowId();
        return mFlowId;
    }
}
