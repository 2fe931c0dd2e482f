/*
 * Keeps an ordered list of UIBaseFragment objects alongside what the activity's fragment container
 * holds; index 0 is the bottom and the last element is the top. Replacing, adding and popping each
 * follow the same path. First the current top gets onBeforeEnterBackground. Then one
 * FragmentTransaction is begun from the activity's support fragment manager, the list is changed
 * to match, and the transaction is committed. If an IllegalStateException is thrown, the list is
 * put back as it was. bringFragmentToFront decides, inside that same transaction, which tracked
 * fragments are hidden or shown.
 */
package ch.ls.core.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.BaseActivity;
import ch.ls.core.drawer.DrawerFragment;
import ch.ls.core.fragments.UIBaseFragment;

import java.util.ArrayList;

/** Keeps a private back stack of the fragments shown in the activity's container. */

public final class FragStack {
    private static final String TAG = FragStack.class.getSimpleName();
    /**
     * Order matters: topBackStack and the pop methods treat the last element as the visible top.
     */
    private ArrayList<UIBaseFragment> mPrivateBackstack = new ArrayList<UIBaseFragment>();
    /**
     * Supplies the fragment manager for every transaction; setNewRoot can swap it without touching
     * the list.
     */
    private BaseActivity mFragstackableActivity;

    /**
     * Only fragments that are neither attached yet nor child fragments are put into the container,
     * and the private list is left unchanged.
     */
    public void onFragmentCreated(UIBaseFragment frag) {
        if (!frag.isAdded() && !frag.isChildFragment()) {
            addFragmentToContainer(frag, getTransaction());
        }
    }

    /**
     * The tag is the class name, so two instances of one class share the same tag.
     */
    private void addFragmentToContainer(UIBaseFragment fragment, FragmentTransaction transaction) {
        transaction.add(R.id.container, fragment, fragment.getClass().getName());
    }

    private void replaceFragmentInContainer(UIBaseFragment fragment, FragmentTransaction transaction) {
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
    }

    public FragStack(BaseActivity fragstackable) {
        this.mFragstackableActivity = fragstackable;
    }

    /**
     * Afterwards the list holds only the new fragment. A null argument is only logged.
     */
    public void replaceFragment(UIBaseFragment fragment) {
        if (fragment == null) {
            Log.e(TAG, "fragment can not be null");
        } else {
            ArrayList<UIBaseFragment> backupFragStackCopy = new ArrayList<>();
            try {
                notifyFragmentAboutToEnterBackground();
                FragmentTransaction transaction = getTransaction();
                // The removals are queued in the same transaction as the replace, so they take
                // effect together at commit.
                for (Fragment frag : mPrivateBackstack) {
                    transaction.remove(frag);
                }
                // The copy is taken before clearing so the catch block can restore the previous
                // list.
                backupFragStackCopy.addAll(mPrivateBackstack);
                mPrivateBackstack.clear();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                replaceFragmentInContainer(fragment, transaction);
                mPrivateBackstack.add(fragment);
                transaction.commit();
            } catch (java.lang.IllegalStateException e) {
                mPrivateBackstack.clear();
                mPrivateBackstack.addAll(backupFragStackCopy);
            }
        }
    }

    /**
     * Null and child fragments are ignored without any log.
     */
    public void addFragment(UIBaseFragment fragment) {
        if (fragment == null) {
        } else if (fragment.isChildFragment()) {
        } else {
            try {
                notifyFragmentAboutToEnterBackground();
                FragmentTransaction transaction = getTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.setCustomAnimations(R.anim.push_enter, R.anim.push_exit,
                        R.anim.pop_exit, R.anim.pop_enter);
                // Passing null makes bringFragmentToFront hide every visible non-drawer fragment,
                // show nothing and resume nothing, so the new fragment lands on top.
                bringFragmentToFront(null, transaction);
                addFragmentToContainer(fragment, transaction);
                mPrivateBackstack.add(fragment);
                transaction.commit();
            } catch (java.lang.IllegalStateException e) {
                // commit throws IllegalStateException when called after the activity saved its
                // state; only the list entry is rolled back.
                mPrivateBackstack.remove(fragment);
            }
        }
    }

    /**
     * Removes every entry from index up to the top. For example, with size 4 and index 2, entries
     * 3 and then 2 are removed and entry 1 becomes the front. An index of at least 1 is needed so
     * that a front fragment remains. An index at or past the size does nothing.
     */
    public void popBackStack(int index) {
        if (index < mPrivateBackstack.size()) {
            ArrayList<UIBaseFragment> removedFragments = new ArrayList<>();
            try {
                notifyFragmentAboutToEnterBackground();
                FragmentTransaction transaction = getTransaction();
                transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.push_enter, R.anim.push_exit);
                // The loop walks from the top down, so removedFragments holds the highest index
                // first.
                for (int is = mPrivateBackstack.size() - 1; index <= is; is--) {
                    transaction.remove(mPrivateBackstack.get(is)); // TODO: If something here fails nothing is removed
                    UIBaseFragment tmpFrag = mPrivateBackstack.get(is);
                    removedFragments.add(tmpFrag);
                    mPrivateBackstack.remove(tmpFrag);
                }
                // bringFragmentToFront hides the other visible fragments, shows this one if it is
                // hidden, and calls onFragmentResumed on it.
                UIBaseFragment front = mPrivateBackstack.get(mPrivateBackstack.size() - 1);
                bringFragmentToFront(front, transaction);
                // A tracked fragment may not be attached to the container, so it is added in the
                // same transaction.
                if (!front.isAdded()) {
                    addFragmentToContainer(front, transaction);
                }
                transaction.commit();
            } catch (java.lang.IllegalStateException e) {
                // The list is walked backwards to re-append in the original order: removed [D, C]
                // is added back as C, then D.
                for (int i = removedFragments.size() - 1; i >= 0; i--) {
                    mPrivateBackstack.add(removedFragments.get(i));
                }
            }
        }
    }

    /**
     * Pops only the top and always leaves one entry. It returns false for size 0 or 1 so the
     * caller can handle back itself, and true even if the inner pop hit an exception.
     */
    public boolean popBackStack() {
        boolean result = true;
        int size = getSize();
        if (size > 1) {
            popBackStack(size - 1);
        } else {
            result = false;
        }
        return result;
    }

    public int getSize() {
        return mPrivateBackstack != null ? mPrivateBackstack.size() : 0;
    }

    public UIBaseFragment topBackStack() {
        return mPrivateBackstack.size() > 0 ? mPrivateBackstack.get(mPrivateBackstack.size() - 1) :
                null;
    }

    /**
     * Only the activity used for later transactions changes; the tracked list is kept.
     */
    public void setNewRoot(BaseActivity mFragstackableActivity) {
        this.mFragstackableActivity = mFragstackableActivity;
    }

    /**
     * Runs before the list changes, so the fragment being covered or removed is the one notified.
     */
    private void notifyFragmentAboutToEnterBackground() {
        UIBaseFragment topFrag = topBackStack();
        if (topFrag != null) {
            topFrag.onBeforeEnterBackground();
        }
    }

    /**
     * Each call begins a fresh transaction that the caller must commit.
     */
    private FragmentTransaction getTransaction() {
        FragmentTransaction transaction =
                mFragstackableActivity.getSupportFragmentManager().beginTransaction();
        return transaction;
    }

    /**
     * A fragment not in the list is never shown, but it still gets onFragmentResumed when it is
     * non-null.
     */
    public void bringFragmentToFront(UIBaseFragment fragment, FragmentTransaction transaction) {
        if (mPrivateBackstack != null) {
            for (int i = 0; i < mPrivateBackstack.size(); i++) {
                Fragment currFrag = mPrivateBackstack.get(i);
                if (shouldHideFragment(fragment, currFrag)) {
                    transaction.hide(currFrag);
                } else if (shouldShowFragment(fragment, currFrag)) {
                    transaction.show(fragment);
                }
            }
            if (fragment != null) {
                fragment.onFragmentResumed();
            }
        }
    }

    /**
     * True only when currFrag is the target itself and it is currently not visible.
     */
    private boolean shouldShowFragment(UIBaseFragment fragment, Fragment currFrag) {
        boolean result = true;
        if (currFrag != null) {
            boolean isTheSame = currFrag == fragment;
            if (isTheSame) {
                result = !fragment.isVisible();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * True only for a visible fragment that is not the target and is not a DrawerFragment.
     */
    private boolean shouldHideFragment(UIBaseFragment fragment, Fragment currFrag) {
        boolean result = true;
        if (currFrag != null) {
            boolean notTheSame = currFrag != fragment;
            if (notTheSame) {
                boolean isVisible = currFrag.isVisible();
                if (isVisible) {
                    // This holds when currFrag's class is DrawerFragment or a subclass of it, so
                    // such fragments stay visible.
                    result = !DrawerFragment.class
                            .isAssignableFrom(currFrag.getClass());
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Swaps the first entry whose mObjectId equals forObjectId for withFragment at the same
     * position. It does nothing if no entry matches, and the container is not touched.
     */
    public void updatePrivateBackstack(double forObjectId, UIBaseFragment withFragment) {

        for (int i = 0; i < mPrivateBackstack.size(); i++) {
            UIBaseFragment fragment = mPrivateBackstack.get(i);
            if (fragment.mObjectId == forObjectId) {
                mPrivateBackstack.remove(i);
                mPrivateBackstack.add(i, withFragment);
                break;
            }
        }
    }

    /**
     * Returns false for an empty list and stops at the first fragment in edit mode.
     */
    public boolean isAnyFragmentInEditMode() {
        boolean result = false;
        for (UIBaseFragment fragment : mPrivateBackstack) {
            if (fragment.isInEditMode()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
