/*
 * Routes fragment navigation through a FragStack that all instances share through a static field,
 * and keeps the home button, the back key and fragment attachment in line with that stack.
 * addFragment and replaceFragment change the stack, report the screen to Analytics and then call
 * the abstract onFragmentChanged with the new size. popBackStack changes the stack and calls
 * onFragmentChanged without reporting to Analytics. The home and back actions first let the top
 * fragment handle them, then pop the stack. onCreate re-roots an existing stack at each new
 * activity.
 */
package ch.ls.core.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MenuItem;

import ch.ls.core.drawer.DrawerFragment;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.helpers.ActionBarHandlable;
import ch.ls.core.utils.FragStack;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;

/**
 * Use this class to wrap all the code to manage FragStack handling
 */
public abstract class FragStackActivity extends EventHandlerActivity {

    private static final String TAG = FragStackActivity.class.getSimpleName();
    /**
     * Static, so it outlives any single activity; getFragStack creates it lazily with the first
     * activity that asks for it.
     */
    private static FragStack mFragStack;

    /*do not allow navigation drawer, it means top fragment has entered edit mode*/
    protected boolean doesTopFragmentPreventNavigationTap() {
        FragStack fragStack = getFragStack();
        return fragStack.isAnyFragmentInEditMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*the shared FragStack is rooted at the new activity*/
        if (mFragStack != null) mFragStack.setNewRoot(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Rapid repeated taps are ignored but still reported as handled.
        if (UIHandler.isDoubleClick()) {

            Log.v(TAG, "double click");

        } else if (item == null) {

            Log.e(TAG, "you can not pass null as parameter for this method");

        }else {

            FragStack fragStack = getFragStack();

            if (fragStack == null) {
                Log.e(TAG, "fragstack can not be null at this point");
            } else {
                switch (item.getItemId()) {
                    case android.R.id.home:
                        // The fragment stack gets the home tap first; the superclass sees it only
                        // when nothing on the stack consumes it.
                        result = manageHomeClickInFragment() || super.onOptionsItemSelected(item);
                        break;
                    default:
                        result = super.onOptionsItemSelected(item);
                        break;

                }
            }
        }
        return result;
    }

    public int getFragStackSize() {
        FragStack fragStack = this.getFragStack();
        return fragStack.getSize();
    }

    /**
     * this method implements a mechanism to prevent an existing fragments
     * with a higher level to be attached when a lower level fragment
     * is created again, which causes the top level to be attached again
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        FragStack fragStack = this.getFragStack();
        UIBaseFragment currentTopFragment = fragStack.topBackStack();

        // Before any fragment is on the stack, nothing is hidden or shown. After that, a fragment
        // whose simple class name matches the top's, or any drawer fragment, is shown and every
        // other attached fragment is hidden, so only the top screen and the drawer stay visible.
        if (currentTopFragment != null){
            if (!isOnTopOfStack(fragment) && !isNavigationDrawer(fragment))
                this.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            else {
                this.getSupportFragmentManager().beginTransaction().show(fragment).commit();
            }
        }
    }

    /**
     * Tries in order the top fragment's home handler, then its back handler, then popping the
     * stack, and returns true as soon as one succeeds. It returns false when the stack is empty or
     * none of them applies.
     */
    private boolean manageHomeClickInFragment() {
        boolean containParent = false;
        FragStack fragStack = this.getFragStack();
        UIBaseFragment fragment = fragStack.topBackStack();

        if (fragment != null) {
            if (fragment.onHomeActionClicked()) {
                containParent = true;
            } else if (fragment.onBackPressed()) {
                containParent = true;
            } else if (fragStack.popBackStack()) {
                this.onFragmentChanged(this.getFragStackSize());
                containParent = true;
            }
        }
        return containParent;
    }

    /**
     * @param fragment
     * @return true if fragment is on top of the stack
     */
    private boolean isOnTopOfStack(Fragment fragment) {
        boolean isOnTopOfStack = false;
        FragStack fragStack = this.getFragStack();

        if (fragStack != null && fragment != null) {
            UIBaseFragment tbs = fragStack.topBackStack();
            if (tbs != null) {
                String topBackStackName = tbs.getClass().getSimpleName();
                String incommingFragmentName = fragment.getClass().getSimpleName();
                // Compares simple class names, so any instance of the top fragment's class counts
                // as being on top.
                isOnTopOfStack = topBackStackName.equals(incommingFragmentName);
            }
        }

        return isOnTopOfStack;
    }

    /**
     * @param fragment
     * @return true if fragment is the navigation drawer
     */
    private boolean isNavigationDrawer(Fragment fragment) {
        // True when the fragment's class is DrawerFragment or one of its subclasses.
        return DrawerFragment.class.isAssignableFrom(fragment.getClass());
    }

    @Override
    public void onBackPressed() {
        // Reached only when manageHomeClickInFragment declines, meaning the top fragment did not
        // consume back and FragStack did not pop.
        if (!this.manageHomeClickInFragment()) {
            FragStack fragStack = this.getFragStack();
            //only one fragment left: close the activity
            if (fragStack.getSize() == 1) {
                this.finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    public boolean isFragmentInEditMode() {
        FragStack fragStack = getFragStack();
        UIBaseFragment tbs = fragStack.topBackStack();
        // Only the top fragment's edit mode counts here.
        return tbs != null && tbs.isInEditMode();
    }

    protected int getMenuForEditMode() {
        // Stays 0, meaning no edit-mode menu, when the stack is empty.
        int menu = 0;
        FragStack fragStack = this.getFragStack();
        ActionBarHandlable tbs = fragStack.topBackStack();
        if (tbs != null) {
            menu = tbs.getMenuForEditMode();
        }

        return menu;
    }

    public void onFragmentCreated(UIBaseFragment fragment) {
        FragStack fragStack = this.getFragStack();
        fragStack.onFragmentCreated(fragment);
    }

    /**
     * @param index
     */
    public void updatePrivateBackstack(double index, UIBaseFragment fragment) {
        FragStack fragStack = getFragStack();
        fragStack.updatePrivateBackstack(index, fragment);
    }

    public void popToFragment(Class<? extends UIBaseFragment> fragment) {
        FragStack fragStack = this.getFragStack();
        UIBaseFragment top = fragStack.topBackStack();
        //recursive with pop
        if (top != null && fragStack.getSize() > 1 && !isFinishing()) {
            // Pops one level and recurses until the top is an instance of the requested class,
            // only one fragment is left, or the activity is finishing. For example, with stack A,
            // B, C and target A, first C and then B are popped.
            if (!fragment.isAssignableFrom(top.getClass())) {
                this.popBackStack();
                this.popToFragment(fragment);
            }
        }
    }

    public FragStack getFragStack() {
        if (mFragStack == null) mFragStack = new FragStack(this);
        return mFragStack;
    }

    public void addFragment(UIBaseFragment fragment) {
        if (!isFinishing()) {
            // Hides the spinner before the new screen is pushed.
            setSupportProgressBarIndeterminateVisibility(false);

            FragStack fragStack = this.getFragStack();
            fragStack.addFragment(fragment);

            Analytics.sendScreen(fragment);

            this.onFragmentChanged(this.getFragStackSize());
        }
    }

    public void replaceFragment(UIBaseFragment fragment) {
        if (!isFinishing()) {

            FragStack fragStack = this.getFragStack();
            fragStack.replaceFragment(fragment);

            Analytics.sendScreen(fragment);

            this.onFragmentChanged(this.getFragStackSize());

            //hint the VM to free memory
            System.gc();
        }
    }

    public void popBackStack() {
        if (!isFinishing()) {

            FragStack fragStack = this.getFragStack();
            fragStack.popBackStack();

            this.onFragmentChanged(this.getFragStackSize());
        }
    }

    /**
     * callback to override in the implementing methods
     *
     * @param newFrags
     */
    protected abstract void onFragmentChanged(int newFrags);


}
