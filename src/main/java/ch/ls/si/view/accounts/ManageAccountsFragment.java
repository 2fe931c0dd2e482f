/*
 * Shows the saved accounts in a list and lets the user add, remove and edit them. Adding opens a
 * login dialog. The login request then leads to device registration with OneSignal and then to a
 * permission update. Each later step starts from the listener's handling of the previous tag
 * (LOGIN, ONESIGNAL, PERMISSIONS). A finished permission update rebuilds the list and posts
 * EventUserChanged on SimpleBus. All requests go through one static LoginActivityRequestHandler
 * shared by every instance, and this fragment's listener is registered only between onStart and
 * onStop.
 */
package ch.ls.si.view.accounts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.BaseActivity;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.ResponseLogin;
import ch.ls.core.request_handler.LoginActivityRequestHandler;
import ch.ls.core.request_handler.RequestHandlerListener;
import ch.ls.core.request_handler.VolleyErrorResponse;
import ch.ls.core.request_handler.WrongArgumentException;
import ch.ls.core.service.UserService;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.service.ResponsePermissions;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.session.UserProfileManagerException;
import ch.ls.si.view.accounts.event.EventUserChanged;
import ch.ls.si.view.accounts.event.EventUserRemoved;
import ch.ls.si.widgets.dialog.SimpleDialog;
import ch.ls.si.widgets.dialog.base.SimpleDialogButton;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class ManageAccountsFragment extends UIBaseFragment implements ManageAccountRecyclerViewCallback, View.OnClickListener {

    private static final String TAG = ManageAccountsFragment.class.getSimpleName();
    /**
     * Static, so the handler and its registrations outlive any one fragment instance; it is
     * created lazily by getRequestHandler.
     */
    @Nullable
    private static LoginActivityRequestHandler requestHandler;
    /**
     * Built lazily by getAdapter; it is reset and redrawn after removals and permission updates.
     */
    @Nullable
    private ManageAccountAdapter mAdapter;
    @Nullable
    private FloatingActionsMenu mFloatingActionsMenu;
    /**
     * Email of the login in progress. It is set when a login request starts, read when the LOGIN
     * response arrives to build the SIUser, and used to prefill the next login dialog.
     */
    @Nullable
    private String mEmail;
    @Nullable
    private MaterialMenuDrawable mDrawable;
    /**
     * Non-null only while the progress dialog is showing, which keeps showProgress from stacking
     * dialogs.
     */
    @Nullable
    private ProgressDialog mProgressDialog;
    /**
     * Set only when the host activity is a BaseActivity; it is used to log out when removing an
     * account fails and no other account remains.
     */
    @Nullable
    private BaseActivity mBaseActivity;
    @NonNull
    private final RequestHandlerListener listener = new RequestHandlerListener() {

        // A null parse result or any exception, including one thrown by apply, ends in the general
        // error, which also hides progress.
        private void onSuccessResponsePermissions(@Nullable String response) {
            try {
                ResponsePermissions rp = ResponsePermissions.fromJson(response);
                if (rp != null) {
                    rp.apply();
                    try {
                        ManageAccountAdapter adapter = getAdapter();
                        adapter.resetItems();
                        adapter.notifyDataSetChanged();
                        showProgress(false);
                        SimpleBus.getBus().post(new EventUserChanged(ManageAccountsFragment.this));
                    } catch (ManageAccountAdapterException e) {
                        Log.e(TAG, "ManageAccountAdapterException", e);
                        showGeneralError();
                    }
                } else {
                    showGeneralError();
                }
            } catch (Exception e) {
                showGeneralError();
            }
        }

        // Hides progress first because every path below ends this step. A server-side error flag
        // only shows its message as a toast.
        private void onSuccessResponseLogin(@Nullable String response) {
            showProgress(false);
            try {
                ResponseLogin resp = new Gson().fromJson(response, ResponseLogin.class);
                if (resp.isError()) {
                    showToast(resp.errormessage);
                } else {
                    // The user is made current before consumeResponse runs, and the setters below
                    // then act on that same object.
                    @NonNull SIUser user = SIUser.create(resp, mEmail);
                    UserProfileManager.getInstance().setCurrent(user);
                    UserService.consumeResponse(user, resp);

                    user.setEmail(mEmail);
                    user.setToken(resp.getToken());
                    // Only a remember-me value that StringHandler accepts replaces the one the
                    // user already has.
                    if (StringHandler.isGoodString(resp.getRememberMe())) {
                        user.setRememberMe(resp.getRememberMe());
                    }

                    // Registration waits until OneSignal has ids; its ONESIGNAL response then
                    // starts the permission update.
                    OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                        @Override
                        public void idsAvailable(String userId, String registrationId) {
                            try {
                                getRequestHandler().startRequestRegisterDevice(userId);
                            } catch (JSONException | WrongArgumentException e) {
                                showGeneralError();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                showGeneralError();
            }
        }

        // Both tag helpers match only when an error object is present, so a null error with these
        // tags falls through to the general error branch.
        private boolean isTagPermissions(@Nullable String tag, @Nullable VolleyErrorResponse error) {
            return error != null && tag != null && tag.equals("PERMISSIONS");
        }

        private boolean isOneSignalDeviceRegistered(@Nullable String tag, @Nullable VolleyErrorResponse error) {
            return error != null && tag != null && tag.equals("ONESIGNAL");
        }

        // Shared by the ONESIGNAL success and error paths, so a failed device registration still
        // continues to the permission update.
        private void onSuccessResponseOneSignal() {
            try {
                getRequestHandler().startRequestUpdatePermissions();
            } catch (UnsupportedEncodingException | WrongArgumentException e) {
                showGeneralError();
            }
        }

        @Override
        public void onErrorResponse(@NonNull String tag, @Nullable VolleyErrorResponse error) {
            if (tag.equals("LOGIN")) { // If server complains over the login
                showProgress(false);
                // A null error counts as code 0 and takes the dialog branch with the generic
                // message. Code 15018 instead reopens the login dialog with the code field shown
                // and the email prefilled from mEmail.
                int errorCode = error != null ? error.getErrorcode() : 0;
                if (errorCode != 15018) {
                    new SimpleDialog.SimpleDialogBuilder(getActivity())
                        .message(error != null ? error.getErrormessage() : getString(R.string.something_went_wrong))
                        .display();
                } else {
                    startShowLoginDialog(true);
                }
            } else if (isOneSignalDeviceRegistered(tag, error)) {
                onSuccessResponseOneSignal();
            } else if (isTagPermissions(tag, error)) {
                showProgress(false);
                // A failed permission update drops the current profile before the server's message
                // is shown; error is non-null here because isTagPermissions checked it.
                UserProfileManager.getInstance().removeCurrent();
                new SimpleDialog.SimpleDialogBuilder(getActivity())
                    .buttons(new SimpleDialogButton[]{
                        new SimpleDialogButton.Builder()
                            .title(getString(R.string.ok))
                            .build()
                    })
                    .message(error.getErrormessage())
                    .display();
            } else {
                showProgress(false);
                showGeneralError();
            }
        }

        @Override
        public void onSuccessResponse(@NonNull String tag, @Nullable String response) {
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
                // Responses with unknown tags are ignored, and the progress dialog stays as it is.
                default:
                    break;
            }
        }
    };

    /**
     * Creates the static handler on first use, so every fragment instance shares it.
     */
    public LoginActivityRequestHandler getRequestHandler() {
        if (requestHandler == null) requestHandler = new LoginActivityRequestHandler();
        return requestHandler;
    }

    /**
     * Also hides progress, so failure paths need no separate call.
     */
    protected void showGeneralError() {
        showToast(R.string.something_went_wrong);
        showProgress(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so this listener is registered only while the fragment is started.
        getRequestHandler().register(listener);
    }

    @Override
    public void onStop() {
        // Reads the field directly so that stopping never creates a handler.
        if (requestHandler != null) {
            requestHandler.unregister(listener);
        }
        super.onStop();
    }

    @Override
    public void showProgress(boolean show) {
        // Showing while a dialog already exists, or hiding while none exists, does nothing.
        if (show && mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(
                getActivity(), getString(R.string.dialog_progress_title), getString(R.string.dialog_progress_content), true);
        } else if (!show && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.manage_accounts_screen_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_manage_accounts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                try {
                    // If the adapter can't be built, the list stays without one and the exception
                    // is only reported.
                    recyclerView.setAdapter(getAdapter());
                } catch (ManageAccountAdapterException e) {
                    Analytics.reportException(e);
                }
            }
            mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.floatingActionsMenu);
            mFloatingActionsMenu.setOnClickListener(this);
            // Settings
            FloatingActionButton mFloatingActionButtonSettings = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonSettings);
            TypedValue typedValue = new TypedValue();
            // The settings icon takes its colour from the theme's contactTabTextColor attribute;
            // mDrawable is kept so it can later animate between menu and check shapes.
            getContext().getTheme().resolveAttribute(R.attr.contactTabTextColor, typedValue, true);
            mDrawable = new MaterialMenuDrawable(getActivity(), typedValue.data, MaterialMenuDrawable.Stroke.THIN);
            mFloatingActionButtonSettings.setImageDrawable(mDrawable);
            mFloatingActionButtonSettings.setOnClickListener(this);
            View floatingActionButtonAdd = view.findViewById(R.id.floatingActionButtonAdd);
            if (floatingActionButtonAdd != null) floatingActionButtonAdd.setOnClickListener(this);
            View floatingActionButtonEdit = view.findViewById(R.id.floatingActionButtonEdit);
            if (floatingActionButtonEdit != null) floatingActionButtonEdit.setOnClickListener(this);
        }
    }

    /**
     * Builds the adapter once, with this fragment as its callback. A build failure throws and
     * leaves mAdapter null, so the next call tries again.
     */
    private ManageAccountAdapter getAdapter() throws ManageAccountAdapterException {
        if (mAdapter == null) mAdapter = new ManageAccountAdapter.Builder(getActivity())
            .callback(this)
            .build();
        return mAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a BaseActivity host is kept; with any other host mBaseActivity stays null and
        // logout is skipped.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) mBaseActivity = (BaseActivity) fragmentActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBaseActivity = null;
    }

    @Override
    public void onUserClicked(@Nullable SIUser user) {
        manageSessionRemoveUser(user);
    }

    /**
     * A null user only refreshes the list. If removal throws, the list is not refreshed here. With
     * more than one stored user, the current one is removed and a permission update starts, and
     * its response refreshes the list. With one user or none, the activity logs out.
     */
    private void manageSessionRemoveUser(@Nullable SIUser user) {
        if (user != null) {
            UserProfileManager manager = UserProfileManager.getInstance();
            try {
                manager.remove(user);
                SimpleBus.getBus().post(new EventUserRemoved(this));
            } catch (UserProfileManagerException e) {
                ArrayList<SIUser> everyUser = manager.getAllUsers();
                // For example, with two stored users the current one is dropped and progress shows
                // until the PERMISSIONS response; with one user the whole session ends.
                if (everyUser.size() > 1) {
                    try {
                        manager.removeCurrent();
                        getRequestHandler().startRequestUpdatePermissions();
                        // Progress is shown only after the request has started, so a request that
                        // fails to start leaves no dialog open.
                        showProgress(true);
                    } catch (UnsupportedEncodingException | WrongArgumentException ex) {
                        Log.e(TAG, "UnsupportedEncodingException | WrongArgumentException", ex);
                    }
                } else {
                    if (mBaseActivity != null) mBaseActivity.logout();
                }
                // Skips the list refresh below, since this branch either waits for the permission
                // response or logs out.
                return;
            }
        }
        try {
            ManageAccountAdapter adapter = getAdapter();
            adapter.resetItems();
            adapter.notifyDataSetChanged();
        } catch (ManageAccountAdapterException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.floatingActionButtonAdd) {
            onFloatingActionButtonAddClicked();
        } else if (id == R.id.floatingActionButtonEdit) {
            onFloatingActionButtonEditClicked();
        } else if (id == R.id.floatingActionButtonSettings) {
            onFloatingActionButtonSettingsClicked();
        }
    }

    public void onFloatingActionButtonAddClicked() {
        // Collapses the menu before the dialog opens.
        if (mFloatingActionsMenu != null) mFloatingActionsMenu.collapse();
        startShowLoginDialog(false);
    }

    /**
     * Always returns true. A DialogException is only logged, and then no dialog appears.
     */
    private boolean startShowLoginDialog(final boolean showCodeField) {
        try {
            new LoginDialog.Builder(getActivity()).onLoginDialogClickListener(new OnLoginDialogClickListener() {
                @Override
                public void onSubmitClicked(final String login, String password, String code) {
                    boolean cancel = false;
                    // An empty login or password shows an error whose OK button reopens this
                    // dialog with the same code-field setting; no request is sent.
                    if (TextUtils.isEmpty(login)) { // Null or empty
                        new SimpleDialog.SimpleDialogBuilder(getActivity())
                            .title(getString(R.string.error))
                            .message(getString(R.string.error_you_cant_leave_the_email_empty))
                            .buttons(new SimpleDialogButton[]{
                                new SimpleDialogButton.Builder()
                                    .callback(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startShowLoginDialog(showCodeField);
                                        }
                                    }).title(getString(R.string.ok))
                                    .build()
                            }).display();
                        cancel = true;
                    } else if (TextUtils.isEmpty(password)) {
                        new SimpleDialog.SimpleDialogBuilder(getActivity())
                            .title(getString(R.string.error))
                            .message(getString(R.string.error_you_cant_leave_the_password_empty))
                            .buttons(new SimpleDialogButton[]{
                                new SimpleDialogButton.Builder()
                                    .callback(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startShowLoginDialog(showCodeField);
                                        }
                                    }).title(getString(R.string.ok))
                                    .build()
                            }).display();
                        cancel = true;
                    }
                    if (!cancel) {
                        try {
                            // Set before the request so the LOGIN response can use it, and cleared
                            // again if the request can't start.
                            mEmail = login;
                            getRequestHandler().startRequestLogin(login, password, code);
                            showProgress(true);
                        } catch (UnsupportedEncodingException | WrongArgumentException e) {
                            Log.e(TAG, "UnsupportedEncodingException | WrongArgumentException", e);
                            mEmail = null;
                        }
                    }
                }
            }).showCodeEditText(showCodeField)
                .fillEmailField(mEmail)
                .build()
                .create()
                .show();
        } catch (DialogException e) {
            Log.e(TAG, "DialogException", e);
        }
        return true;
    }

    public void onFloatingActionButtonEditClicked() {
        try {
            ManageAccountAdapter adapter = getAdapter();
            // Entering edit mode turns the settings icon into a check; the settings button then
            // serves to leave edit mode.
            adapter.inEditMode(true);
            adapter.notifyDataSetChanged();
            if (mDrawable != null) mDrawable.animateIconState(MaterialMenuDrawable.IconState.CHECK);
        } catch (ManageAccountAdapterException e) {
            Log.e(TAG, "ManageAccountAdapterException", e);
        }
        if (mFloatingActionsMenu != null) {
            mFloatingActionsMenu.collapse();
        }
    }

    public void onFloatingActionButtonSettingsClicked() {
        try {
            ManageAccountAdapter adapter = getAdapter();
            // While editing, this button only leaves edit mode and restores the menu icon.
            // Otherwise it toggles the floating menu open or closed.
            if (adapter.inEditMode()) {
                adapter.inEditMode(false);
                adapter.notifyDataSetChanged();
                if (mDrawable != null) mDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
            } else {
                if (mFloatingActionsMenu != null) {
                    if (mFloatingActionsMenu.isExpanded()) {
                        mFloatingActionsMenu.collapse();
                    } else {
                        mFloatingActionsMenu.expand();
                    }
                }
            }
        } catch (ManageAccountAdapterException e) {
            Log.e(TAG, "ManageAccountAdapterException", e);
        }
    }

}
