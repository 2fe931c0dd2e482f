package ch.ls.si.view.helpers.interfaces;

/**
 * Implementations return false for an event their current screen does not handle.
 */
public interface ActionBarActionHandler {


    /**
     * Defines how the actions of the action bar items are handled
     *
     * @param itemId
     * @return true if the action is handled for the current fragment screen, otherwise false.
     */
    boolean onOptionsItemSelected(int itemId);

    /**
     * Defines behaviour when back navigation button is pressed.
     *
     * @return true if the back navigation is handled for the current fragment screen, otherwise false.
     */
    boolean onBackPressed();


    /**
     * Defines behaviour when back navigation button on ActionBar is pressed.
     *
     * @return true if the back navigation is handled for the current fragment screen, otherwise false.
     */
    boolean onHomeActionClicked();

    boolean isAdded();
}
