/*
 * Groups Unit items under one LocalDate so a Pageable list can page them. The date supplies the
 * day, month and year that the pager asks for. The items list backs lookup, counting, adding and
 * removal. The list is created lazily, so any method that reads it first replaces null with an
 * empty ArrayList.
 */
package ch.ls.si.view.helpers;

import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.helpers.Listable;
import ch.ls.si.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

public final class CostGroup extends Partial implements Pageable {

	@EditOnly
    public int id;
    private LocalDate date;

    private boolean isPending;
    protected ArrayList<Unit> items;

    public CostGroup(LocalDate date) {
        init(date);
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;

    }

    public void init(LocalDate date) {
        // A null date falls back to the first day of the current month, e.g. a call on the 17th
        // yields day 1 of that same month.
        this.date = date != null ? date : LocalDate.now().withDayOfMonth(1);
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#getMonth()
     */
    @Override
    public int getMonth() {
        return date.getMonthOfYear();
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#getYear()
     */
    @Override
    public int getYear() {
        return date.getYear();
    }

    @Override
    public LocalDate getDate() {
        return date;
    }


    @Override
    public String toString() {
        return date.toString();
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#isPending()
     */
    @Override
    public boolean isPending() {
        return isPending;
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#isPending(boolean)
     */
    @Override
    public void isPending(boolean isPending) {
        this.isPending = isPending;
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#isNothingToShow()
     */
    @Override
    public boolean isNothingToShow() {
        return items == null || items.size() == 0;
    }

    /* (non-Javadoc)
     * @see ch.ls.core.helpers.Pageable#addItemUnique(java.lang.Object)
     */
    @Override
    public void addItemUnique(Object j) {
        // Objects that are not Unit are ignored without notice. Duplicates are found by a linear
        // scan that compares ids, so adding a Unit whose id is already present leaves the list
        // unchanged.
        if (j instanceof Unit) {
            if (items == null) items = new ArrayList<>();
            Unit casted = (Unit) j;
            boolean exist = false;
            for (Unit cost : items) {
                if (cost.getId() == casted.getId()) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                items.add(casted);
        }
    }

    public void addItem(Unit c) {
        if (items == null) items = new ArrayList<>();
        items.add(c);
    }

    /**
     * (non-Javadoc)
     *
     * @see ch.ls.core.helpers.Pageable#getItems()
     */
    @Override
    public List<Listable> getItems() {
        if (items == null) items = new ArrayList<>();
        // The double cast returns the same list object, not a copy, so callers that add or remove
        // through it change this group's items directly.
        return (List<Listable>) (List<?>) items;
    }


    @Override
    public void clearItems() {
        // Replaces the list instead of emptying it, so a list obtained earlier from getItems keeps
        // its old contents.
        items = new ArrayList<>();
    }

    /**
     * Sets date
     *
     * @param date
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * remove c from items
     *
     * @param c
     * @return true if removed succesfully
     */
    public boolean remove(Unit c) {
        List<Listable> itms = getItems();
        return itms.remove(c);
    }

    @Override
    public Listable getItem(int i) {
        List<Listable> items = getItems();
        // An index at or past the end is clamped to the last item: with 3 items, getItem(5)
        // returns index 2; an empty list gives null.
        return items.size() == 0 ? null : items.get(items.size() <= i ? items.size() - 1 : i);
    }

    @Override
    public int getDay() {
        return date.getDayOfMonth();
    }

}
