/*
 * Both calls fetch the activity's InputMethodManager through getInputMethodManager.
 */
package ch.ls.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Opens and closes the soft keyboard of an activity's window. */
public class KeyboardHandler {

    public static void openKeyboard(Activity activity) {
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // shown hides it.
        getInputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeKeyboard(Activity activity) {
        // The decor view's token belongs to the whole window, so the keyboard closes whichever
        // view has focus.
        getInputMethodManager(activity).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
