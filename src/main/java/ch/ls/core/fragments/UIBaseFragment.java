/*
 * Base for the app's UI fragments, tracking visibility, edit mode and the attached activity, and
 * routing navigation, progress and title calls to the navigation activity. Visibility and edit
 * mode are saved in onSaveInstanceState and restored in onCreate, which also registers the
 * fragment and replays the saved object id into the private back stack. Every call through
 * getNavigationActivity() catches CallbackIsNullException, so without a navigation activity it
 * does nothing, prints a trace, reports to Analytics or returns false instead of throwing.
 * mIsVisible gates showProgress: onBeforeEnterBackground clears it and onFragmentResumed sets it.
 * API error bodies become toasts, and log helpers tag with the runtime class name.
 */
package ch.ls.core.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.helpers.ActionBarHandlable;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.utils.KeyboardHandler;
import ch.ls.si.config.Analytics;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public abstract class UIBaseFragment extends BaseFragment implements ActionBarHandlable, ContextEnabled {
    private static final String TAG = UIBaseFragment.class.getSimpleName();
    private static final String KEY_OBJECT_ID = "OBJECT_ID";
    private static final String KEY_IS_VISIBLE = "KEY_IS_VISIBLE";
    private static final String KEY_IS_IN_EDIT_MODE = "IS_IN_EDIT_MODE";

    /**
     * Setter for the edit-mode flag read by isInEditMode(); the value survives recreation through
     * the saved state.
     */
    public void isInEditMode(boolean mIsInEditMode) {
        this.mIsInEditMode = mIsInEditMode;
    }

    private boolean mIsInEditMode;
    /**
     * True when the fragment may change the progress indicator; it defaults to true on a fresh
     * create and is restored from saved state otherwise.
     */
    private boolean mIsVisible;

    /**
     * Set in onAttach and cleared in onDetach; isNullContext reads it instead of getActivity().
     */
    @Nullable
    private Activity mActivity;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_VISIBLE, mIsVisible);
        // mObjectId is saved as a double so that updatePrivateBackStack can hand it back to the
        // navigation activity after recreation.
        outState.putDouble(KEY_OBJECT_ID, mObjectId);
        // putSerializable stores the boxed Boolean, which getBoolean in onCreate reads back as a
        // boolean.
        outState.putSerializable(KEY_IS_IN_EDIT_MODE, mIsInEditMode);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    public SearchManager getSearchManager() {
        Context context = getActivity();
        // Returns null while the fragment has no activity, so callers must check before use.
        return context == null ? null : (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
    }

    public ComponentName getComponentName() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getComponentName();
    }

    protected void supressProgressBarVisibility() {
        try {
            BaseFragmentCallbacks na = getNavigationActivity();
            na.surppressProgressBarVisibility();
        } catch (CallbackIsNullException e) {
            //No navigation activity
        }
    }

    public void onMenuCollapsed(MenuItem item) {
        supressProgressBarVisibility();
    }

    protected void resetFragment() {
        // Detaching and re-attaching in one transaction tears down and rebuilds the fragment's
        // view while keeping the same instance.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    @Override
    public int getMenuForEditMode() {
        return R.menu.save;
    }

    @Override
    public boolean onHomeActionClicked() {
        return false;
    }

    public String getActionBarTitle() {
        return getString(R.string.application_name);
    }

    public void refreshActionBar() {
        invalidateOptionsMenu();
    }

    /**
     * Final and always false, so subclasses cannot handle menu items through this id-based
     * callback.
     */
    @Override
    public final boolean onOptionsItemSelected(int id) {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mIsVisible = savedInstanceState.getBoolean(KEY_IS_VISIBLE);
            mIsInEditMode = savedInstanceState.getBoolean(KEY_IS_IN_EDIT_MODE);
        } else {
            // A freshly created fragment counts as visible; only a restored one takes the saved
            // flags.
            mIsVisible = true;
        }

        try {
            BaseFragmentCallbacks controller = getNavigationActivity();
            // A missing navigation activity is reported to Analytics rather than thrown, and setup
            // continues.
            controller.onFragmentCreated(this);
        } catch (CallbackIsNullException e) {
            Analytics.reportException(e);
        }

        setHasOptionsMenu(true);
        // Acts only on recreation, and runs after the fragment has been registered with the
        // navigation activity.
        updatePrivateBackStack(savedInstanceState);
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, @Nullable String result) {
        // A null body, or one that does not parse to an APIResponse, shows the generic message;
        // otherwise the server's errormessage is shown as is.
        if (result == null) {
            showToast(getString(R.string.something_went_wrong));
        } else {
            // Gson yields null when the body holds no JSON value. Malformed JSON throws
            // JsonSyntaxException, which is treated the same way.
            APIResponse r;
            try {
                r = new Gson().fromJson(result, APIResponse.class);
            } catch (JsonSyntaxException ex) {
                r = null;
            }

            if (r == null) {
                showToast(getString(R.string.something_went_wrong));
            } else {
                showToast(r.errormessage);
            }
        }
    }


    protected void v(String msg) {
        // Each log helper tags with the runtime subclass name, so messages show which concrete
        // fragment logged them.
        Log.v(getClass().getSimpleName(), msg);
    }

    protected void d(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    protected void w(String msg) {
        Log.w(getClass().getSimpleName(), msg);
    }

    protected void w(String msg, Throwable t) {
        Log.w(getClass().getSimpleName(), msg, t);
    }


    protected void e(String msg, Throwable e) {
        Log.e(getClass().getSimpleName(), msg, e);
    }

    protected void e(String msg) {
        Log.e(getClass().getSimpleName(), msg);
    }

    protected void wtf(String msg, Throwable e) {
        Log.wtf(getClass().getSimpleName(), msg, e);
    }

    protected void wtf(String msg) {
        Log.wtf(getClass().getSimpleName(), msg);
    }

    protected void i(String msg) {
        Log.i(getClass().getSimpleName(), msg);
    }

    public boolean handlesTitle() {
        return true;
    }

    public boolean isChildFragment() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onFragmentResumed() {
        // Marks the fragment visible again so showProgress calls take effect, and rebuilds the
        // menu for the current state.
        mIsVisible = true;
        invalidateOptionsMenu();
    }

    public void onBeforeEnterBackground() {
        // Cleared before the keyboard is closed so progress changes requested while backgrounded
        // are dropped by showProgress.
        mIsVisible = false;
        Activity activity = getActivity();

        if (activity != null) {
            KeyboardHandler.closeKeyboard(activity);
        }
    }

    public void showProgress(boolean b) {
        // Calls made while mIsVisible is false are logged and skipped, and a missing navigation
        // activity is silently ignored.
        if (!mIsVisible) {
            Log.w(TAG, "Fragment not visible, cannot change progress visibility");
            return;
        }

        try {
            BaseFragmentCallbacks activity = getNavigationActivity();
            activity.showProgress(b);
        } catch (CallbackIsNullException e) {
        }
    }

    @Override
    public void addFragment(UIBaseFragment fragment) {
        // Hides any progress indicator before handing the new fragment to the base addFragment.
        showProgress(false);
        super.addFragment(fragment);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void invalidateOptionsMenu() {
        // Does nothing while the fragment has no activity.
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    protected void updatePrivateBackStack(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double objectId = savedInstanceState.getDouble(KEY_OBJECT_ID, 0);
            try {
                BaseFragmentCallbacks controller = getNavigationActivity();
                controller.updatePrivateBackstack(objectId, this);
            } catch (CallbackIsNullException e) {
                //No navigation activity
            }
        }
    }

    protected void popBackStack() {
        try {
            BaseFragmentCallbacks controller = getNavigationActivity();
            controller.popBackStack();
        } catch (CallbackIsNullException e) {
            e.printStackTrace();
        }
    }

    protected void popBackStack(UIBaseFragment fragment) {
        try {
            BaseFragmentCallbacks controller = getNavigationActivity();
            controller.popBackStack(fragment);
        } catch (CallbackIsNullException e) {
        }
    }

    protected void popBackStack(Class<? extends UIBaseFragment> classOf) {
        try {
            BaseFragmentCallbacks controller = getNavigationActivity();
            controller.popToFragment(classOf);
        } catch (CallbackIsNullException e) {
        }
    }

    protected boolean isDrawerClosed() {
        try {
            BaseFragmentCallbacks controller = getNavigationActivity();

            // Returns true only when a navigation activity exists and reports its drawer closed;
            // with no navigation activity it returns false.
            if (!controller.isNavigationDrawerOpen()) {
                return true;
            }
        } catch (CallbackIsNullException e) {
        }

        return false;
    }

    protected void setActionBarTitle(String title) {
        try {
            BaseFragmentCallbacks na = getNavigationActivity();
            na.setActionBarTitle(title);
        } catch (CallbackIsNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public boolean isNullContext() {
        // Uses the activity tracked by onAttach and onDetach, and logs a warning naming the
        // subclass when there is none.
        boolean nullContext = mActivity == null;
        if (nullContext) {
            Log.w(TAG, "fragment " + this.getClass().getSimpleName() + " is null activity");
        }
        return nullContext;
    }

    @NonNull
    public String getTransactionTag() {
        // The tag is the same for every instance of a class, so two instances of one fragment
        // class share a tag.
        return this.getClass().getSimpleName();
    }

    @Nullable
    public Analytics.Screen getScreen() {
        return null;
    }
}
