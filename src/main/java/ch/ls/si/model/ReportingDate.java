/*
 * Holds one day's time entries as a pageable list: the date given at construction plus a lazily
 * created list of Time items. addTimes and addItemUnique keep that list free of duplicate ids, and
 * clearItems empties it. getItems exposes the same list as Listable without copying, and the
 * pending flag is stored for the paging caller to set and read.
 */
package ch.ls.si.model;

import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.helpers.Listable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class ReportingDate implements Pageable, Serializable {

    private List<Time> times;
    private LocalDate date;
    private boolean isPending;

    public String getName() {
        return "time reporting";
    }

    public ReportingDate(LocalDate date) {
        this.date = date;
    }

    public ReportingDate() {
    }


    private List<Time> getTimes() {
        if (this.times == null) {
            this.times = new ArrayList<>();
        }
        return this.times;
    }

    /**
     * Appends each incoming entry whose id is not already present. Repeats within the incoming
     * list are dropped too, because earlier ones have already been added to the target.
     */
    public void addTimes(List<Time> times) {
        List<Time> targetList = getTimes();
        for (Time time : times) {
            boolean addTime = true;
            for (Time existingTime : targetList) {
                if (existingTime.id == time.id) {
                    addTime = false;
                    break;
                }
            }

            if (addTime) {
                targetList.add(time);
            }
        }

    }

    @Override
    public void isPending(boolean pending) {
        this.isPending = pending;
    }

    @Override
    public boolean isPending() {
        return isPending;
    }

    @Override
    public boolean isNothingToShow() {
        // True when there are no entries, whether or not the list has been created.
        return times == null || times.size() == 0;
    }

    /**
     * This and the other date-part getters rely on the date-taking constructor; the no-argument
     * one leaves the date null.
     */
    @Override
    public int getMonth() {
        return date.getMonthOfYear();
    }

    @Override
    public int getYear() {
        return date.getYear();
    }

    @Override
    public int getDay() {
        return date.getDayOfMonth();
    }


    @Override
    public void clearItems() {
        if (times == null) {
            times = new ArrayList<>();
        } else {
            times.clear();
        }
    }

    @Override
    public void addItemUnique(Object item) {

        if (item instanceof Time) {
            if (times == null) {
                times = new ArrayList<>();
            }
            Time time = (Time) item;
            for (Time aT : times) {
                if (aT.getId() == time.getId()) {
                    return;
                }
            }
            times.add(time);
        }
    }

    @Override
    public Object getItem(int position) {
        List<Listable> items = getItems();
        // An empty list yields null, and a position past the end is clamped to the last entry; for
        // example, with 3 items, position 5 returns the item at index 2.
        return items.size() == 0 ? null : items.get(items.size() <= position ? items.size() - 1 : position);
    }

    @Override
    public List<Listable> getItems() {
        if (times == null) {
            times = new ArrayList<>();
        }
        // The unchecked cast returns the backing list itself, so changes made through it affect
        // this object.
        return (List<Listable>)(List) times;
    }

    @Override
    public LocalDate getDate() {
        return date;
    }
}
