/*
 * Abstract fragment base that offers toast helpers, access to the shared SimpleBus and a link to
 * the hosting activity through BaseFragmentCallbacks. The link is set in onAttach when the
 * activity implements the interface and cleared in onDetach. Between those calls, navigation
 * requests reach the activity; outside them, addFragment does nothing and getNavigationActivity
 * throws CallbackIsNullException. Each instance takes an id from FragmentHandler when it is
 * constructed.
 */
package ch.ls.core.fragments;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.utilities.exceptions.BaseException;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    @Nullable private BaseFragmentCallbacks mBaseFragmentCallbacks;

    /**
     * Assigned once per instance at construction, before any lifecycle callback runs.
     */
    public int mObjectId = FragmentHandler.createFlowId();

    public void setCallback(BaseFragmentCallbacks callback) {
        this.mBaseFragmentCallbacks = callback;
    }

    /**
     * Checks for an attached activity before getString, because getString on a detached fragment
     * throws IllegalStateException.
     */
    public void showToast(int txt){
        if (getActivity() == null) {
            return;
        }
        showToast(getString(txt));
    }

    /**
     * A null text or a detached fragment makes this a no-op; otherwise a long toast is shown
     * against the activity.
     */
    public void showToast(String txt){
        if (txt == null || getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(),txt,Toast.LENGTH_LONG).show();
    }

    /**
     * Throws the checked exception before an implementing activity attaches or after onDetach, so
     * callers must handle that case rather than test for null.
     */
    @NonNull
    public BaseFragmentCallbacks getNavigationActivity() throws CallbackIsNullException {
        if (mBaseFragmentCallbacks == null){
            throw new CallbackIsNullException("fragment callback is null");
        }
        return mBaseFragmentCallbacks;
    }

    public class CallbackIsNullException extends BaseException {
        public CallbackIsNullException(String s) {
            super(s);
        }
    }

    /**
     * If the activity does not implement the interface, any callback set earlier through
     * setCallback is left in place.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseFragmentCallbacks){
            setCallback((BaseFragmentCallbacks) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBaseFragmentCallbacks = null;
    }

    protected SimpleBus getBus(){
        return SimpleBus.getBus();
    }

    /**
     * Silently dropped when no callback is set.
     */
    public void addFragment(UIBaseFragment fragment) {
        if (mBaseFragmentCallbacks != null){
            mBaseFragmentCallbacks.addFragment(fragment);
        }
    }

    public interface BaseFragmentCallbacks {
        void onFragmentCreated(UIBaseFragment fragment);

        void updatePrivateBackstack(double objectId, UIBaseFragment fragment);

        void popBackStack(UIBaseFragment fragment);

        void addFragment(UIBaseFragment fragment);

        void showProgress(boolean isVisible);

        void popBackStack();

        void surppressProgressBarVisibility();

        boolean isNavigationDrawerOpen();

        void setActionBarTitle(String actionBarTitle);

        void popToFragment(Class<? extends UIBaseFragment> fragment);

        void relaunch();
    }
}
