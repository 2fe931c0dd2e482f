package ch.ls.core.helpers;

import ch.ls.core.model.helpers.Listable;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Pageable interface
 */
public interface Pageable {


	/**
	 * Adds tag only if it is not already held.
	 */
	void addItemUnique(Object tag);

	Object getItem(int position);

	int getDay();

	int getMonth();

	int getYear();

	boolean isPending();

	/**
	 * Setter overload of isPending().
	 */
	void isPending(boolean isPending);

	/**
	 * clears the items
	 */
	void clearItems();

	/**
	 * @return true if this data interval has found no data
	 */
	boolean isNothingToShow();

	LocalDate getDate();

	List<Listable> getItems();

}
