/*
 * Hosts the signed-in navigation screen, where clicks on drawer groups and children swap in
 * content fragments, and runs an inactivity logout scheme. When the configured SOFT_LOGOUT and
 * HARD_LOGOUT values are both positive, onCreate starts LogoutService with them in milliseconds
 * and registers a receiver for the "logoutBroadcast" action. After that, onResume binds to the
 * service, onPause unbinds, and each call through this class's replaceFragment resets the
 * service's soft-logout start time. The broadcast logs the user out only while the activity is in
 * the foreground, and a bus receiver refreshes the drawer when the user changes.
 */
package ch.ls.si.controller;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.drawer.DrawerChild;
import ch.ls.core.drawer.DrawerGroup;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.User;
import ch.ls.core.utils.AppPreferences;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.VersionComparator;
import ch.ls.si.LogoutService;
import ch.ls.si.module.categories.list.CategoriesListFragment;
import ch.ls.si.module.cost.recurring.list.RecurringCostListFragment;
import ch.ls.si.module.cost.regular.list.CostsListFragment;
import ch.ls.si.module.costdraft.list.DraftListFragment;
import ch.ls.si.module.creditors.list.CreditorsListFragment;
import ch.ls.si.push.OneSignalNotificationOpenedHandler;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.SIDialogues;
import ch.ls.si.view.accounts.event.EventUserChanged;
import ch.ls.si.view.document.tab.host.ConfirmationsTabHostFragment;
import ch.ls.si.view.document.tab.host.InvoicesTabHostFragment;
import ch.ls.si.view.document.tab.host.OffersTabHostFragment;
import ch.ls.si.view.document.tab.host.ReceiptsTabHostFragment;
import ch.ls.si.view.document.tab.host.RecurringInvoicesTabHostFragment;
import ch.ls.si.view.landing_page.DashboardFragment;
import ch.ls.si.view.login.SISplashScreenActivity;
import ch.ls.si.view.no_swipe.CatalogsTabHostFragment;
import ch.ls.si.view.no_swipe.CostUnitsTabHostFragment;
import ch.ls.si.view.no_swipe.ProjectsTabHostFragment;
import ch.ls.si.view.time_reporting.TimeReportingEndlessTabHostFragment;

import com.squareup.otto.Subscribe;

public final class SINavigationActivity extends RecordingServiceActivity {

    private static final String TAG = SINavigationActivity.class.getSimpleName();
    /**
     * Created lazily in onStart and reused across restarts, so the same instance is registered on
     * the SimpleBus in onStart and unregistered in onStop.
     */
    @Nullable
    private SINavigationActivityEventReceiver mReceiver;
    /**
     * Non-null only while the progress dialog is on screen, which lets showProgressDialog ignore
     * repeated show or hide requests.
     */
    @Nullable
    private ProgressDialog mProgressDialog;
    /**
     * Configured in seconds; the whole logout machinery is active only when both this and
     * hardLogoutTime are greater than zero, and every lifecycle method checks that same pair.
     */
    private long softLogoutTime;
    private long hardLogoutTime;
    /**
     * Set true in onPause and set false in onResume only when the user still has a token;
     * LogoutBroadcastReceiver ignores broadcasts while it is true.
     */
    private boolean activityIsInBackground;
    /**
     * Holds bindService's result and is cleared in onPause or on disconnect, so unbindService runs
     * at most once per bind.
     */
    private boolean isLogoutServiceBound;
    /**
     * Stays null until the first bind completes, and replaceFragment skips the timer reset until
     * then.
     */
    private LogoutService logoutService;
    private LogoutBroadcastReceiver logoutBroadcastReceiver;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            LogoutService.LogoutBinder binder = (LogoutService.LogoutBinder) iBinder;
            logoutService = binder.getService();
            isLogoutServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("logoutBroadcast", "onServiceDisconnected: !!!");
            isLogoutServiceBound = false;
        }
    };

    private void showProgressDialog(boolean show) {
        // A second show call does not stack another dialog, and a hide call when nothing is shown
        // does nothing.
        if (show && mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.dialog_progress_title),
                    getString(R.string.dialog_progress_content),
                    true);
        } else if (!show && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void relaunch() {
        // Resets App-level state only when the application really is an App, then finishes this
        // screen before the splash screen starts the flow again.
        Application app = getApplication();
        if (app instanceof App) {
            ((App) app).reset();
        }
        finish();
        Intent intent = new Intent(this, SISplashScreenActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // This matches the condition used for registration in onCreate, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (softLogoutTime > 0 && hardLogoutTime > 0) {
            unregisterReceiver(logoutBroadcastReceiver);
            stopLogoutService();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation a new drawer is added; after recreation the framework restores it, so
        // it is looked up by tag instead of being added twice.
        if (savedInstanceState == null) {

            mDrawerFragment = new SIDrawerFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.drawer_holder,
                            mDrawerFragment,
                            SIDrawerFragment.class.getSimpleName())
                    .commit();
        } else {

            mDrawerFragment =
                    (SIDrawerFragment) getFragmentManager()
                            .findFragmentByTag(SIDrawerFragment.class.getSimpleName());
        }

        // check if the new version have news
        String curVersion = (String) ch.ls.ProjectConfiguration.get("VERSION_NAME");
        // A missing version is treated as "0.0.0", the same default used for the stored value, so
        // the comparison below always has two strings.
        if (curVersion == null) {
            curVersion = "0.0.0";
        }
        String lastV = AppPreferences.getString("KEY_VERSION_NAME", "0.0.0");

        // The new version is stored before the dialog is shown, so the "what's new" notes appear
        // once per version change rather than on every launch.
        if (VersionComparator.isChange(lastV, curVersion)) {
            AppPreferences.putString("KEY_VERSION_NAME", curVersion);

            new SIDialogues.Builder()
                    .singleButton(true)
                    .cancelable(true)
                    .title(getString(R.string.application_name) + " " + curVersion)
                    .text(getString(R.string.version_notes_whats_new))
                    .primaryButtonTextRes(R.string.ok)
                    .build(this)
                    .show();
        }

        // Both keys must hold Integer values; a missing key unboxes null and throws before the
        // logout setup.
        softLogoutTime = (Integer) ProjectConfiguration.get("SOFT_LOGOUT");
        hardLogoutTime = (Integer) ProjectConfiguration.get("HARD_LOGOUT");

        if (softLogoutTime > 0 && hardLogoutTime > 0) {
            // Converts seconds to milliseconds in long arithmetic, for example 300 becomes 300000.
            startLogoutService(softLogoutTime * 1000, hardLogoutTime * 1000);
            registerLogoutBroadcastReceiver();
        }
    }

    private void bindService() {
        Intent bindServiceIntent = new Intent(this, LogoutService.class);
        // The result is kept so onPause knows whether there is a binding to release.
        isLogoutServiceBound = bindService(bindServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void startLogoutService(long softLogoutTime, long hardLogoutTime) {
        Intent logoutServiceIntent = new Intent(this, LogoutService.class);
        // The extras carry millisecond values under the same key names as the configuration
        // entries.
        logoutServiceIntent.putExtra("HARD_LOGOUT", hardLogoutTime);
        logoutServiceIntent.putExtra("SOFT_LOGOUT", softLogoutTime);
        startService(logoutServiceIntent);
    }

    private void stopLogoutService() {
        Intent logoutServiceIntent = new Intent(this, LogoutService.class);
        stopService(logoutServiceIntent);
    }

    private void registerLogoutBroadcastReceiver() {
        // Kept in a field so onDestroy can unregister this exact instance.
        logoutBroadcastReceiver = new LogoutBroadcastReceiver();
        IntentFilter logoutIntentFilter = new IntentFilter();
        logoutIntentFilter.addAction("logoutBroadcast");
        registerReceiver(logoutBroadcastReceiver, logoutIntentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mReceiver == null) {
            mReceiver = new SINavigationActivityEventReceiver();
        }
        // Unregistered in onStop, so drawer updates are not delivered while the activity is
        // stopped.
        SimpleBus.getBus().register(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mReceiver != null) {
            SimpleBus.getBus().unregister(mReceiver);
        }
    }

    @Override
    protected void onPause() {
        Log.d("logoutBroadcast", "onPause: !!! isLogoutServiceBound = " + isLogoutServiceBound);
        // The background flag is set first, so a logout broadcast arriving during the unbind is
        // ignored.
        activityIsInBackground = true;
        if (softLogoutTime > 0 && hardLogoutTime > 0) {
            if (isLogoutServiceBound) {
                // The flag is cleared before unbinding, so a repeated pause does not unbind again.
                isLogoutServiceBound = false;
                unbindService(serviceConnection);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        User user = UserProfileManager.getInstance().getCurrent();
        // A user without a token goes straight to login, and the foreground flag and service
        // binding are skipped.
        if (!user.hasToken()) {
            logout();
        } else {
            activityIsInBackground = false;
            if (softLogoutTime > 0 && hardLogoutTime > 0) {
                bindService();
            }
            OneSignalNotificationOpenedHandler handler = OneSignalNotificationOpenedHandler.getInstance();
            // The pending notification fragment is consumed, so it is added only once even if
            // onResume runs again.
            if (handler.hasAction()) {
                if (handler.hasFragment()) {
                    addFragment(handler.consumeFragment());
                }
            }
        }
    }

    @Override
    protected void onFooterButtonClicked() {
        // The settings footer replaces the content through this class's replaceFragment, so it
        // also resets the logout timer before the drawer and superclass react.
        replaceFragment(SettingsFragment.newInstance());

        if (mDrawerFragment != null) {
            mDrawerFragment.onFooterButtonClicked();
        }
        super.onFooterButtonClicked();
    }

    @Override
    protected Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back from a single non-dashboard screen returns to the dashboard instead of leaving. For
        // example, a stack of [Invoices] shows Dashboard, while a stack of [Dashboard] falls
        // through to the default back handling.
        if (getFragStackSize() == 1
                && getFragStack().topBackStack() != null
                && getFragStack().topBackStack().getClass() != DashboardFragment.class) {
            replaceFragment(DashboardFragment.newInstance());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void performClickOnParent(DrawerGroup drawerGroup) {
        switch (drawerGroup) {
            case CUSTOMERS:
                replaceFragment(new ClientsInvoicingStickyListFragment());
                if (mDrawerFragment != null) {
                    mDrawerFragment.closeDrawer();
                }
                break;
            case SETTINGS:
                onFooterButtonClicked();
                break;

            default:
                super.performClickOnParent(drawerGroup);
                break;
        }
    }

    @Override
    public void replaceFragment(UIBaseFragment fragment) {
        // Each navigation counts as user activity and restarts the soft-logout countdown in the
        // bound service.
        if (softLogoutTime > 0 && hardLogoutTime > 0 && logoutService != null) {
            logoutService.updateSoftLogoutStartTime(System.currentTimeMillis());
        }
        super.replaceFragment(fragment);
    }

    @Override
    protected void performClickOnChild(DrawerChild drawerChild) {
        switch (drawerChild) {
            case INVOICES:
                replaceFragment(new InvoicesTabHostFragment());
                break;
            case RECURRING_INVOICES:
                replaceFragment(new RecurringInvoicesTabHostFragment());
                break;
            case OFFERS:
                replaceFragment(new OffersTabHostFragment());
                break;

            case CONFIRMATION:
                replaceFragment(new ConfirmationsTabHostFragment());
                break;

            case RECEIPTS:
                replaceFragment(new ReceiptsTabHostFragment());
                break;

            case CATALOG:
                replaceFragment(new CatalogsTabHostFragment());
                break;

            case PROJECTS:
                replaceFragment(new ProjectsTabHostFragment());
                break;

            case COST_UNITS:
                replaceFragment(new CostUnitsTabHostFragment());
                break;

            case CUSTOMERS_REPORTING:
                replaceFragment(new ClientsReportingListFragment());
                break;

            case TIME_REPORTING:
                replaceFragment(new TimeReportingEndlessTabHostFragment());
                break;

            case OVERVIEW:
                // Calls the superclass directly, so opening the overview does not reset the
                // soft-logout timer.
                super.replaceFragment(DashboardFragment.newInstance());
                break;

            case COSTS:
                replaceFragment(CostsListFragment.newInstance());
                break;

            case DRAFTS:
                replaceFragment(new DraftListFragment());
                break;

            case CREDITORS:
                replaceFragment(new CreditorsListFragment());
                break;

            case RECURRING_COSTS:
                replaceFragment(RecurringCostListFragment.newInstance());
                break;

            case CATEGORIES:
                replaceFragment(CategoriesListFragment.newInstance());
                break;
            default:
                super.performClickOnChild(drawerChild);

                break;
        }
    }

    @Override
    protected DrawerGroup[] getDrawerGroups() {
        // The drawer shows every DrawerGroup constant, in declaration order.
        return DrawerGroup.values();
    }

    @Override
    public void logout() {

        // Finishing removes this screen from the back stack; the logout service and receiver are
        // released later in onDestroy.
        Intent intent = new Intent(this, SILoginActivity.class);
        startActivity(intent);
        finish();
    }

    private class SINavigationActivityEventReceiver {

        @Subscribe
        public void onEventUserChanged(EventUserChanged event) {
            // A user change refreshes the drawer items, which can depend on the current user.
            if (mDrawerFragment != null) {
                mDrawerFragment.notifyDrawerAdapterDatasetChanged();
            }
        }
    }

    private final class LogoutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("logoutBroadcast", "onReceive: SINavigationActivity !!!");
            // While the activity is paused, the broadcast is ignored.
            if (!activityIsInBackground) {
                logout();
            }
        }
    }
}
