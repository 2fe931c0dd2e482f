package ch.ls.core.helpers;

/**
 * Handles action bar events
 */
public interface ActionBarHandlable {

	/**
	 * Reacts on selection of menu item
	 * 
	 * @param id of a menu item
	 * @return true to handle the item selection, false to allow the event to continue.
	 */
	boolean onOptionsItemSelected(int id);

	/**
	 * Back button pressed
	 * 
	 * @return true to handle the event, false to allow the event to continue.
	 */
	boolean onBackPressed();

	/**
	 * Home button pressed
	 * 
	 * @return true if handled by child, false otherwise
	 */
	boolean onHomeActionClicked();
	
	/**
	 * check to see if child is in some sort of edit mode
	 */
	boolean isInEditMode();
	
	/**
	 * @return the menu id of the menu to show depending on context
	 */
	int getMenuForEditMode();

}
