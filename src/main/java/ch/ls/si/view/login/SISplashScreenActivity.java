/*
 * Splash screen that waits briefly, may settle which account a push notification was meant for,
 * and then picks the next screen. A user without a token goes to the login screen. A user with a
 * token starts a permission request and, if enabled in the config, a version check.
 * onRequestFinished moves on only after both replies have set their flags. Errors and
 * cancellations end on the login screen. If an error arrives while the activity is stopped, it is
 * held in mErrorPending until onStart.
 */
package ch.ls.si.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.activities.SplashScreenActivity;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.model.User;
import ch.ls.core.service.UserService;
import ch.ls.si.asynctasks.VersionRequesterAsyncTask;
import ch.ls.si.controller.SILoginActivity;
import ch.ls.si.controller.SINavigationActivity;
import ch.ls.si.model.service.SIUserService;
import ch.ls.si.push.OneSignalNotificationOpenedHandler;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogues;

import com.google.gson.Gson;

public class SISplashScreenActivity extends SplashScreenActivity {
    private static final String TAG = SISplashScreenActivity.class.getSimpleName();

    /**
     * Set in onStart and cleared in onStop. While false, onError records the error and onStart
     * then goes to login.
     */
    private boolean mIsVisible;
    /**
     * Set by onError while the activity is not visible; onStart reads it, clears it and goes to
     * login.
     */
    private boolean mErrorPending;
    /**
     * Set by onPermissionsFetched and, together with mAppVersionFetched, checked by
     * onRequestFinished.
     */
    private boolean mPermissionsFetched;
    private boolean mAppVersionFetched;
    /**
     * Boxed result of the version check: true means the app must update. It stays null until the
     * check returns, and when VERSION_CHECK is off it stays null for good.
     */
    private Boolean mShouldUpdateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by the resource name held under SPLASH_LAYOUT in the project
        // config.
        setContentView(ProjectConfiguration.getResourseIdetifier((String) ProjectConfiguration.get("SPLASH_LAYOUT")));
        // Registered here and again in each onStart, and unregistered in each onStop, so network
        // callbacks reach this activity only while it is started.
        VolleyRequestHandler.registerController(this);

        // Sleep for a certain time then start the checking of the user and the operations that need to be done before the app starts
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so startup continues even if the sleep is interrupted. The
                    // config value must be a Boolean or the cast fails.
                    // The check may show a dialog, which only the UI thread can create.
                    if ((Boolean) ProjectConfiguration.get("ONESIGNAL"))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                oneSignalCheck();
                            }
                        });
                    else
                        startInitialRequests();
                }
            }
        }.start();
    }

    /**
     * Runs on the UI thread because it may build dialogs. Whichever branch is taken,
     * startInitialRequests runs in the end, either at once or when the dialog's single button is
     * pressed.
     */
    private void oneSignalCheck() {
        OneSignalNotificationOpenedHandler notificationOpenedHandler = OneSignalNotificationOpenedHandler.getInstance();

        if (notificationOpenedHandler.hasWrongRecipientId()) {
            UserProfileManager userProfileManager = UserProfileManager.getInstance();

            // A true result means the account was switched to the notification's recipient, so the
            // dialog names the now-current user. A false result leads to the wrong-user dialog.
            if (userProfileManager.ensureUserAccount(notificationOpenedHandler.getRecipientId())) {
                String uName = userProfileManager.getCurrent().getUserName();

                new SIDialogues.Builder()
                        .text(getString(R.string.dialog_splash_screen_your_account_has_been_switched_to, uName))
                        .cancelable(false)
                        .primaryButtonTextRes(R.string.ok)
                        .singleButton(true)
                        .primaryButtonCallback(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startInitialRequests();
                            }
                        })
                        .build(this)
                        .show();
            } else {
                new SIDialogues.Builder()
                        .text(getString(R.string.dialog_splash_screen_wrong_user))
                        .cancelable(false)
                        .primaryButtonTextRes(R.string.ok)
                        .singleButton(true)
                        .primaryButtonCallback(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startInitialRequests();
                            }
                        })
                        .build(this)
                        .show();
            }

            // The recipient id is cleared as soon as the dialog is shown, before the user taps OK,
            // so the check does not fire again.
            notificationOpenedHandler.removeRecipientId();
        } else {
            startInitialRequests();
        }
    }

    /**
     * Can run on the splash worker thread when ONESIGNAL is off. A user with no token skips every
     * request.
     */
    private void startInitialRequests() {
        User user = UserProfileManager.getInstance().getCurrent();

        if (user.hasToken()) {
            UserService us = SIUserService.createForDelegate(this);
            us.startRequestUpdatePermissions(user);

            // With the version check off, navigation starts at once. The later permission reply
            // then finds mAppVersionFetched still false, so onRequestFinished does not navigate a
            // second time.
            if ((Boolean) ProjectConfiguration.get("VERSION_CHECK")) {
                new SplashScreenVersionRequesterAsyncTask().execute();
            } else {
                login();
            }
        } else {
            showLogin();
        }
    }

    @Override
    public void onPermissionsFetched(User u) {
        u.afterPermissions();
        mPermissionsFetched = true;
        onRequestFinished();
    }

    private void onRequestFinished() {
        if (mPermissionsFetched && mAppVersionFetched) {
            // Only reached after the version task has set mShouldUpdateApp. An update requirement
            // drops the current profile and shows login instead of the main screen.
            if (mShouldUpdateApp) {
                logout();
            } else {
                login();
            }
        }
    }

    private void login() {
        Intent intent = new Intent(this, SINavigationActivity.class);
        // When the version check is off, the field is still null, so the extra holds null.
        intent.putExtra("KEY_FORCE_APP_UPDATE", mShouldUpdateApp);
        startActivity(intent);
        finish();
    }

    @Override
    public void showToast(int title) {
        showToast(getString(title));
    }

    @Override
    public void logout() {
        UserProfileManager.getInstance().removeCurrent();
        showLogin();
    }

    @Override
    public boolean isNullContext() {
        return getApplicationContext() == null;
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so that an error delivered during start is handled at once
        // rather than held.
        mIsVisible = true;
        super.onStart();
        VolleyRequestHandler.registerController(this);
        // An error that came in while stopped is acted on here. Only the login screen is shown; no
        // toast appears for it.
        if (mErrorPending) {
            mErrorPending = false;
            showLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
        VolleyRequestHandler.unregisterController(this);
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, String result) {
        // Hidden activity: the error is only recorded; see mErrorPending.
        if(mIsVisible) {
            if (resApi == ResponseInfo.NO_INTERNET) {
                showToast(R.string.no_internet_connection);
                showLogin();
            } else {
                if (result == null) {
                    showToast(getString(R.string.something_went_wrong));
                    showLogin();
                } else {
                    // Gson returns null for an empty body, which falls back to the generic
                    // message.
                    Gson gson = new Gson();
                    APIResponse r = gson.fromJson(result, APIResponse.class);
                    if (r == null) {
                        showToast(getString(R.string.something_went_wrong));
                    } else {
                        showToast(r.errormessage);
                    }

                    showLogin();
                }
            }
        } else {
            mErrorPending = true;
        }
    }

    @Override
    public void onCancelled() {
        showLogin();
    }

    /**
     * finish removes the splash from the back stack, so Back from login does not return here.
     */
    private void showLogin() {
        Intent intent = new Intent(SISplashScreenActivity.this, SILoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts to the UI thread because error callbacks and startInitialRequests may run on other
     * threads.
     */
    private void showToast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SISplashScreenActivity.this, string, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * onPostExecute runs on the UI thread. It records the result and joins the permission reply
     * through onRequestFinished.
     */
    private class SplashScreenVersionRequesterAsyncTask extends VersionRequesterAsyncTask {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mAppVersionFetched = true;
            mShouldUpdateApp = aBoolean;
            onRequestFinished();
        }
    }
}
