/*
 * Runs the login screen: it fills the email and password fields, may check the app version, sends
 * the login request and follows the replies to the main screen. A click passes through
 * double-click filtering, startLoginProcess and startRequestLogin into a static request handler.
 * Replies reach the listener that onStart registers and onStop removes, told apart by tag. A
 * "LOGIN" reply stores the user's data and asks for permissions; a "PERMISSIONS" reply applies
 * them and opens the navigation activity; an "ONESIGNAL" reply, whether success or error, also
 * leads to the permissions request. The force-update flag survives recreation through the saved
 * state and brings the update dialog back.
 */
package ch.ls.si.controller;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.activities.BaseActivity;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.ResponseLogin;
import ch.ls.core.request_handler.LoginActivityRequestHandler;
import ch.ls.core.request_handler.RequestHandlerListener;
import ch.ls.core.request_handler.VolleyErrorResponse;
import ch.ls.core.request_handler.WrongArgumentException;
import ch.ls.core.service.UserService;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.asynctasks.VersionRequesterAsyncTask;
import ch.ls.si.config.Analytics;
import ch.ls.si.config.SILoginCredentials;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.service.ResponsePermissions;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.SIDialogMaker;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.joda.time.LocalDate;

public class SILoginActivity extends BaseActivity
{
    private static final String TAG = SILoginActivity.class.getSimpleName();

    /**
     * Static, so one handler is shared by every instance of this screen and outlives recreation.
     * It is created lazily by getRequestHandler, and each instance only attaches its own listener
     * between onStart and onStop.
     */
    @Nullable
    private static LoginActivityRequestHandler requestHandler;

    @Nullable
    protected EditText etEmail;

    @Nullable
    protected EditText etPassword;

    @Nullable
    protected EditText etCode;
    @Nullable
    private Button btnLogin;
    @Nullable
    private ProgressBar progressBar;

    /**
     * Its visibility decides whether startLoginProcess sends the code field. The error listener
     * shows it after error 15018.
     */
    private View twoFactorContainer;

    /**
     * Set from the launching intent, the version task or the saved state. While true, onStart and
     * onPostCreate reopen the update dialog if none is showing.
     */
    private boolean mForceUpdate;

    /**
     * Non-null while the update dialog is showing. startDialogPleaseUpdate checks it so that only
     * one dialog is created.
     */
    @Nullable
    private Dialog mDialog;

    /**
     * Used both as the intent extra that launches this screen in forced-update mode and as the
     * saved-state key.
     */
    public static final String KEY_FORCE_APP_UPDATE = "KEY_FORCE_APP_UPDATE";

    @Override
    public void showProgress(boolean b){
        if(!isNullContext() && progressBar != null){
            Log.d(TAG, "progress visibility=" + b);
            progressBar.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop(){
        // The handler is static and the anonymous listener holds a reference to this activity, so
        // without unregistering, a stopped activity would keep receiving replies and stay
        // referenced.
        if (requestHandler != null)
            requestHandler.unregister(listener);
        if(mDialog != null){
            // Dismissed here and reset to null so that onStart can build a fresh dialog when the
            // screen returns.
            mDialog.dismiss();
            mDialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Paired with the unregister in onStop, so replies reach only a started activity.
        getRequestHandler().register(listener);
        if(mForceUpdate && mDialog == null){
            startDialogPleaseUpdate();
        }
    }

    /**
     * Runs after onCreate has set the layout, so initUI can find the views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);

        Analytics.sendScreen(Analytics.Screen.LOGIN);

        initUI();
        // Fields are prefilled and the version is checked only on first creation. After
        // recreation, only the restored update flag matters.
        if (savedInstanceState == null) {
            SILoginCredentials credentials = SILoginCredentials.fromKey((Integer) ProjectConfiguration.get("LOGIN_CREDENTIALS"));
            if (etEmail != null) {
                // The current user's stored email is used only when the configured email is empty
                // and REMEMBER_EMAIL is on; otherwise the configured email is written, even if
                // empty.
                if(credentials.getEmail().length() == 0 && (boolean)ProjectConfiguration.get("REMEMBER_EMAIL"))
                    etEmail.setText(UserProfileManager.getInstance().getCurrent().getEmail());
                else
                    etEmail.setText(credentials.getEmail());
            }
            if (etPassword != null) etPassword.setText(credentials.getPassword());

            Intent intent = getIntent();
            // An intent carrying the extra skips the version check, even when the extra's value is
            // false.
            if(intent != null && intent.hasExtra(KEY_FORCE_APP_UPDATE)){
                mForceUpdate = intent.getBooleanExtra(KEY_FORCE_APP_UPDATE, false);
                if(mForceUpdate)
                    startDialogPleaseUpdate();
            }else if((boolean)ProjectConfiguration.get("VERSION_CHECK")){
                // Inputs stay disabled until the task's onPostExecute, or onCancelled, turns
                // progress off again.
                setUIInProgress(true);
                new LoginScreenVersionRequesterAsyncTask().execute();
            }
        }else if(mForceUpdate){
                startDialogPleaseUpdate();
        }
    }

    /**
     * Restores the inputs and hides the progress that setUIInProgress(true) set up.
     */
    @Override
    public void onCancelled(){
        setUIInProgress(false);
    }

    /**
     * Called from onPostCreate, onStart and the version task. The null check keeps a second dialog
     * from opening over the first.
     */
    private void startDialogPleaseUpdate(){
        if(mDialog == null){
            mDialog = DialogHandler.showTooOldAppDialog(SIDialogMaker.cretate().getMultiChoiceDialog(this), this, new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Tries the store app's URI first; if no activity handles it, the same page
                    // opens through an https link instead.
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.example.invoiceapp")));
                    }catch(ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.invoiceapp")));
                    }
                }
            });
        }
    }

    /**
     * An inner class, so its result can update mForceUpdate and show the dialog on this activity.
     */
    private class LoginScreenVersionRequesterAsyncTask extends VersionRequesterAsyncTask{
        @Override
        protected void onPostExecute(Boolean forceUpdate){
            super.onPostExecute(forceUpdate);
            // Stored before the dialog is shown, so a later onStart or a saved state still knows
            // about a required update.
            mForceUpdate = forceUpdate;
            setUIInProgress(false);
            if(mForceUpdate){
                SILoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDialogPleaseUpdate();
                    }
                });
            }
        }
    }

    /**
     * An encoding failure shows the email-format message and restores the inputs. A
     * WrongArgumentException ends in the general error, which also restores them.
     */
    protected void startRequestLogin(String email, String password, String code) {
        try {
            getRequestHandler().startRequestLogin(email, password, code);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException", e);
            showToast(R.string.wrong_format_of_email);
            showProgress(false);
            enableInputs();
        } catch (WrongArgumentException e) {
            Log.e(TAG, "WrongArgumentException", e);
            showGeneralError(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // onCreate reads this back before onPostCreate decides whether to reopen the dialog.
        outState.putBoolean(KEY_FORCE_APP_UPDATE, mForceUpdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is picked at runtime from the name stored under LOGIN_LAYOUT in the
        // configuration.
        setContentView(ProjectConfiguration.getResourseIdetifier((String)ProjectConfiguration.get("LOGIN_LAYOUT")));
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        // Restored here, so the else branch of onPostCreate sees the value from before recreation.
        if(savedInstanceState != null)
            mForceUpdate = savedInstanceState.getBoolean(KEY_FORCE_APP_UPDATE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        TextView txtLegalNote = (TextView) findViewById(R.id.txtLegalNote);
        // The legal note string is formatted with the current year as four digits.
        if (txtLegalNote != null)
            txtLegalNote.setText(getString(R.string.legal_note, LocalDate.now().toString("yyyy")));

        TextView txtWebsite = (TextView) findViewById(R.id.txtWebsite);
        if (txtWebsite != null)
            txtWebsite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the progress bar before leaving for the browser.
                    if(progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    String url = "http://www.billing.example/";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
    }

    @Override
    public void logout(){
        UserProfileManager.getInstance().removeCurrent();
    }

    protected void showGeneralError(String errorMessage) {
        // A null message falls back to the generic "something went wrong" text.
        showToast(errorMessage == null ? getString(R.string.something_went_wrong) : errorMessage);
        showProgress(false);
        enableInputs();
    }

    protected void startMainActivity() {
        showProgress(false);
        Intent intent = new Intent(getApplicationContext(), SINavigationActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() leaves no login screen behind in the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public LoginActivityRequestHandler getRequestHandler() {
        // Created once and kept in the static field, so later instances reuse the same handler.
        if (requestHandler == null)
            requestHandler = new LoginActivityRequestHandler();
        return requestHandler;
    }

    @NonNull
    private final RequestHandlerListener listener = new RequestHandlerListener() {
        @Override
        public void onErrorResponse(@NonNull String tag, @Nullable VolleyErrorResponse error) {
            // An error on the "ONESIGNAL" request does not stop login; the flow goes on to the
            // permissions request as if it had succeeded.
            if (isOneSignalDeviceRegistered(tag, error)) {
                onSuccessResponseOneSignal();
            } else {
                // Any other error discards the current user profile before the error is handled.
                UserProfileManager.getInstance().removeCurrent();
                // 15018: the account requires a two-factor code
                if(error != null && error.getErrorcode() == 15018){
                    // The code field appears with no toast, so the next login click sends the
                    // typed code along with email and password.
                    twoFactorContainer.setVisibility(View.VISIBLE);
                    showProgress(false);
                    enableInputs();
                } else
                    showGeneralError(error != null ? error.getErrormessage() : null);
            }
        }

        @Override
        public void onSuccessResponse(@NonNull String tag, @Nullable String response) {
            // Replies with any other tag are ignored.
            switch (tag) {
                case "LOGIN":
                    onSuccessResponseLogin(response);
                    break;
                case "PERMISSIONS":
                    onSuccessResponsePermissions(response);
                    break;
                case "ONESIGNAL":
                    onSuccessResponseOneSignal();
                    break;
            }
        }

        private void onSuccessResponsePermissions(@Nullable String response) {
            try {
                // A null result and any thrown exception both end in the general error instead of
                // opening the main screen.
                ResponsePermissions rp = ResponsePermissions.fromJson(response);
                if (rp != null) {
                    rp.apply();
                    startMainActivity();
                } else {
                    showGeneralError(null);
                }
            } catch (Exception e) {
                showGeneralError(null);
            }
        }

        private void onSuccessResponseLogin(@Nullable String response) {
            try {
                // Gson returns null for a null response, so the isError call then throws. The
                // catch below turns that into the general error.
                ResponseLogin resp = new Gson().fromJson(response, ResponseLogin.class);
                if (resp.isError())
                    showGeneralError(resp.errormessage);
                else if (etEmail != null) {
                    SIUser user = UserProfileManager.getInstance().getCurrent();
                    UserService.consumeResponse(user, resp);
                    // The email comes from the input field, not from the response.
                    user.setEmail(etEmail.getText().toString());
                    user.setToken(resp.getToken());
                    // The stored remember-me value is replaced only when the response carries a
                    // usable string.
                    if(StringHandler.isGoodString(resp.getRememberMe()))
                        user.setRememberMe(resp.getRememberMe());
                    // Next step of the chain; its reply arrives with the tag "PERMISSIONS".
                    getRequestHandler().startRequestUpdatePermissions();
                }
            } catch (Exception e) {
                showGeneralError(null);
            }
        }

        private boolean isOneSignalDeviceRegistered(@Nullable  String tag,
                                                    @Nullable VolleyErrorResponse error){
            // True only when both an error and a tag are present and the tag is "ONESIGNAL". For
            // example, a null error with tag "ONESIGNAL" gives false.
            return  error != null && tag != null ?
                    tag.equals("ONESIGNAL") :
                    false;
        }

        private void onSuccessResponseOneSignal(){
            try{
                getRequestHandler().startRequestUpdatePermissions();
            } catch(UnsupportedEncodingException | WrongArgumentException e){
                showGeneralError(null);
            }
        }
    };

    protected void initUI() {
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etCode = (EditText) findViewById(R.id.etCode);
        twoFactorContainer = findViewById(R.id.twoFactorContainer);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        if (btnLogin != null)
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoginClicked();
                }
            });
        // Also moves focus to the email field once the screen is set up.
        enableInputs();
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, String result) {
        super.onError(resApi, result);
        // Posted to the UI thread, so the views are changed there whichever thread calls onError.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableInputs();
            }
        });
    }

    protected void onLoginClicked() {
        // A click that UIHandler reports as a double click is only logged, so a second login
        // request is not sent.
        if (UIHandler.isDoubleClick())
            Log.w(TAG, "double click");
        else
            startLoginProcess();
    }

    protected void startLoginProcess() {
        String email = null;
        String password = null;
        // Defaults to an empty string rather than null, and stays empty while the two-factor
        // container is gone.
        String code = "";
        if (etEmail != null)
            email = etEmail.getText().toString();
        if (etPassword != null)
            password = etPassword.getText().toString();
        if (twoFactorContainer.getVisibility() != View.GONE && etCode != null)
            code = etCode.getText().toString();
        // If either field is not a usable string, nothing happens: no message and no progress.
        if (StringHandler.isGoodString(email) && StringHandler.isGoodString(password)) {
            setUIInProgress(true);
            startRequestLogin(email, password, code);
        }
    }

    protected void enableInputs() {
        if (etEmail != null) {
            etEmail.setEnabled(true);
            etEmail.requestFocus();
        }
        if (etPassword != null)
            etPassword.setEnabled(true);
        if (btnLogin != null)
            btnLogin.setEnabled(true);
    }

    /**
     * The code field is not touched here, so it stays editable while a request is in progress.
     */
    protected void setUIInProgress(boolean inProgress) {
        showProgress(inProgress);
        if (etEmail != null)
            etEmail.setEnabled(!inProgress);
        if (etPassword != null)
            etPassword.setEnabled(!inProgress);
        if (btnLogin != null)
            btnLogin.setEnabled(!inProgress);
    }
}
