/*
 * Builds on FragStackActivity to drive a navigation drawer and the action bar's burger, arrow or
 * close icon from the state of the fragment stack. Drawer taps arrive through
 * onNavigationDrawerItemSelected. If a fragment is in edit mode, the user is asked to discard
 * changes first. The dialog handlers then either post a rollback event and repeat the selection
 * with force set, or restore the previous drawer selection. onCreateOptionsMenu picks the icon,
 * the drawer lock mode and the title each time the menu is built. Subclasses supply the drawer
 * groups, the dialog and the per-item actions.
 */
package ch.ls.core.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import ch.dorroria.basecore.R;
import ch.ls.core.drawer.DrawerChild;
import ch.ls.core.drawer.DrawerFragment;
import ch.ls.core.drawer.DrawerGroup;
import ch.ls.core.events.EventRollbackAllBeingEdited;
import ch.ls.core.fragments.BaseFragment;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.helpers.Requestable;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.core.utils.FragStack;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.Tuple;
import ch.ls.si.config.Analytics;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.extras.toolbar.MaterialMenuIconCompat;

/**
 * Provides you a starting point to start with an application.
 */
public abstract class NavigationActivity extends FragStackActivity
        implements DrawerFragment.NavigationDrawerCallbacks,
        BaseFragment.BaseFragmentCallbacks, Requestable {

    private static final String KEY_IS_FOOTER_CLICKED = "KEY_IS_FOOTER_CLICKED";
    private static final String TAG = NavigationActivity.class.getSimpleName();

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    @Nullable
    protected DrawerFragment mDrawerFragment;
    /**
     * Burger icon helper; its state is saved in onSaveInstanceState and restored in onPostCreate.
     */
    @Nullable
    private MaterialMenuIconCompat materialMenu;
    /**
     * Pairs the footer button with whether it is currently selected; either part may be null until
     * set.
     */
    @Nullable
    private Tuple<Button, Boolean> mDrawerFooter;

    @Override
    public void setActionBarTitle(String title) {
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean isNavigationDrawerOpen() {
        return mDrawerFragment != null && mDrawerFragment.isDrawerOpen();
    }

    /**
     * Called when a non-expandable {@link DrawerGroup} is tapped in the drawer.
     * Override to handle it; the default only logs a warning.
     */
    protected void performClickOnParent(DrawerGroup drawerGroup) {
        Log.w(TAG, "there is no such parent as " + drawerGroup.toString());
    }

    /**
     * Called when a {@link DrawerChild} is chosen in the drawer.
     * Override to show the desired fragment; the default only logs a warning.
     */
    protected void performClickOnChild(DrawerChild destinationChild) {
        Log.w(TAG, "there is no such child as " + destinationChild.toString());
    }

    /**
     * replaces the fragment and resets the footer selection
     *
     * @param fragment
     */
    @Override
    public void replaceFragment(UIBaseFragment fragment) {
        super.replaceFragment(fragment);
        // Every replaced fragment clears the footer highlight, so only onFooterButtonClicked turns
        // it back on.
        this.setFooterClicked(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.materialMenu != null) materialMenu.onSaveInstanceState(outState);
        // The footer state is written under KEY_IS_FOOTER_CLICKED only once a value has been
        // stored in the tuple.
        if (mDrawerFooter != null && mDrawerFooter.getValue() != null) {
            outState.putBoolean(KEY_IS_FOOTER_CLICKED, mDrawerFooter.getValue());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_navigation);

        /*handle burger menu on drawer fragment*/
        this.materialMenu = new MaterialMenuIconCompat(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);

        /* setup footer layout here */
        this.setupDrawerFooter(savedInstanceState);
    }

    /**
     * Creates the holder for the drawer footer button and its clicked state
     */
    private void setupDrawerFooter(Bundle savedInstanceState) {
        // Both parts start empty, so setFooterClicked does nothing until the tuple holds a button.
        mDrawerFooter = new Tuple<>();
    }

    /**
     * marks the drawer footer button as clicked
     */
    protected void onFooterButtonClicked() {
        this.setFooterClicked(true);
    }

    /**
     * highlights the footer button text and stores its clicked state
     *
     * @param isClicked true if we clicked on the footer button
     */
    private void setFooterClicked(boolean isClicked) {
        if (mDrawerFooter != null && mDrawerFooter.getKey() != null) {
            // Clicked text uses the accent color; otherwise the text is black.
            int color = isClicked ? R.color.accent_500 : R.color.black;
            mDrawerFooter.getKey().setTextColor(ContextCompat.getColor(this, color));
            mDrawerFooter.setValue(isClicked);
        }
    }

    @Override
    public final void onNavigationDrawerItemSelected(DrawerGroup destinationParent, DrawerChild destinationChild, DrawerGroup previousParent, DrawerChild previousChild) {
        // Normal drawer taps always go through the edit-mode check; only the dialog's positive
        // button passes force as true.
        this.onNavigationDrawerItemSelected(destinationParent, destinationChild, previousParent, previousChild, false);
    }

    private void onNavigationDrawerItemSelected(DrawerGroup destinationParent, DrawerChild destinationChild,
                                                DrawerGroup previousParent, DrawerChild previousChild,
                                                boolean force) {
        /*clic on the drawer is not allowed to load new fragments*/
        if (doesTopFragmentPreventNavigationTap() && !force) {
            // No navigation happens yet; the dialog's buttons decide whether to continue or
            // restore the previous item.
            showDialogDoYouWantToCancelEdit(destinationParent, destinationChild, previousParent, previousChild);

        } else if (destinationParent != null && !destinationParent.isExpandable()) {
            // A non-expandable group is handled as a direct destination, and the child argument is
            // ignored.
            performClickOnParent(destinationParent);

        } else {

            // With no child chosen, the default child of the first group that has children is
            // used; if no group has children, nothing happens.
            if (destinationChild == null) {
                for (DrawerGroup drawerGroup : this.getDrawerGroups()) {
                    if (drawerGroup.getChildren().length > 0) {
                        destinationChild = drawerGroup.getDefaultChild();
                        break;
                    }
                }
            }

            if (destinationChild != null) {
                performClickOnChild(destinationChild);
            }
        }
    }

    protected abstract DrawerGroup[] getDrawerGroups();

    /**
     * showing a dialog to ask if we want to stay at edit mode or not on the tapped fragment
     *
     * @param destinationParent
     * @param destinationChild
     */
    private void showDialogDoYouWantToCancelEdit(final DrawerGroup destinationParent, final DrawerChild destinationChild, final DrawerGroup previousParent, final DrawerChild previousChild) {

        String mText = this.getString(R.string.are_you_sure_you_want_to_discard_changes);
        // Confirming continues to the tapped item. The negative button and cancelling the dialog
        // share one handler that reselects the previous item.
        PositiveButtonHandler pos = new PositiveButtonHandler(destinationParent, destinationChild);

        DiscardDialogHandler nbh = new DiscardDialogHandler(previousParent, previousChild);
        try {
            DialogHandler.showYesNoDialog(this.getDialog(), this, mText, pos, nbh, nbh);
        } catch (DialogMaker.DialogMakerException e) {
            // A dialog that cannot be built is reported to Analytics and the tap is dropped, so
            // the fragment stays in edit mode.
            Analytics.reportException(e);
        }
    }

    protected abstract Dialog getDialog() throws DialogMaker.DialogMakerException;

    @Override
    public void popBackStack(UIBaseFragment fragment) {
        // Pops the current top and pushes the given fragment in its place; onFragmentChanged is
        // called after each of the two steps.
        this.popBackStack();
        this.addFragment(fragment);
    }

    @Override
    public void surppressProgressBarVisibility() {

        // Posting to the decor view's queue runs the hide after messages already queued, so a show
        // queued just before it does not override it.
        this.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                NavigationActivity.this.setSupportProgressBarIndeterminateVisibility(false);
            }
        });

    }

    @Override
    protected void onFragmentChanged(int fragmentSize) {
        //don't do stuff here
    }

    /**
     * Syncs the state of the burger menu icon.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the icon state that onSaveInstanceState stored.
        if (this.materialMenu != null) this.materialMenu.syncState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        ActionBar actionbar = this.getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        String title;
        int drawerLocMode;
        MaterialMenuDrawable.IconState actionBarMenuState;

        // Edit mode takes priority, so an editing top fragment shows the close icon even on deeper
        // levels. The drawer is locked closed whenever the screen is in edit mode or the stack
        // holds more than one fragment.
        if (this.isFragmentInEditMode()) {
            /* button to leave edit mode */
            actionBarMenuState = MaterialMenuDrawable.IconState.X;
            drawerLocMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        } else if (this.getFragStackSize() > 1) {
            /* this button appears on all sublevels of this application, and its different from x icon */
            actionBarMenuState = MaterialMenuDrawable.IconState.ARROW;
            drawerLocMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        } else {
            /* standard drawer button */
            actionBarMenuState = MaterialMenuDrawable.IconState.BURGER;
            drawerLocMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        }

        if (mDrawerFragment != null) {
            mDrawerFragment.setDrawerLockMode(drawerLocMode);
        }
        if (materialMenu != null) materialMenu.animatePressedState(actionBarMenuState);

        // An open drawer always shows the application name. Otherwise the top fragment's own title
        // is used only when that fragment has a context and reports that it handles the title.
        if (mDrawerFragment != null && mDrawerFragment.isDrawerOpen()) {

            String applicationName = this.getString(R.string.application_name);
            title = applicationName;

        } else {

            FragStack fragStack = this.getFragStack();

            UIBaseFragment topFrag = fragStack.topBackStack();

            if (topFrag != null && !topFrag.isNullContext() && topFrag.handlesTitle()) {
                title = topFrag.getActionBarTitle();
            } else {
                String applicationName = this.getString(R.string.application_name);
                title = applicationName;
            }
        }

        if (actionbar != null) {
            actionbar.setTitle(title);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private class PositiveButtonHandler implements View.OnClickListener {

        private DrawerGroup _destinationParent;
        private DrawerChild _destinationChild;

        public PositiveButtonHandler(DrawerGroup destinationParent, DrawerChild destinationChild) {
            _destinationParent = destinationParent;
            _destinationChild = destinationChild;
        }

        @Override
        public void onClick(View v) {
        /* tell all fragments to roll back their edits */
            SimpleBus.getBus().post(new EventRollbackAllBeingEdited(this));
            // force is true, so the edit-mode check is skipped; the previous selection is passed
            // as null because nothing needs restoring.
            onNavigationDrawerItemSelected(_destinationParent, _destinationChild, null, null, true);
        }
    }

    private class DiscardDialogHandler implements View.OnClickListener, DialogInterface.OnCancelListener {

        private DrawerGroup _previousParent;
        private DrawerChild _previousChild;

        public DiscardDialogHandler(DrawerGroup previousParent, DrawerChild previousChild) {
            _previousParent = previousParent;
            _previousChild = previousChild;
        }

        @Override
        public void onClick(View v) {
            // The negative button and dismissing the dialog both end in the same restore.
            this.onCancel();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            this.onCancel();
        }

        protected void onCancel() {
            // The drawer highlight is restored only when both the previous group and child are
            // known and the drawer exists.
            if (_previousParent != null && _previousChild != null && mDrawerFragment != null) {
                mDrawerFragment.setItemSelected(_previousParent, _previousChild);
            }
        }

    }


}
