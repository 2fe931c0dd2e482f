/*
 * A Unit that records the hours, an optional comment and a primary flag for one assignment of
 * time. fromId and newInstance build instances, and newInstance takes the parent and the date from
 * its caller. The swipe methods turn the date, activity, employee and hours into list labels.
 * getName and getSwipeLeftTitle return an empty string when the parent or employee lookup throws
 * CostException.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

/**
 * This class represents the Object of assigned Time to an company, project or a minute execution.
 */

public class Assign extends Unit implements Serializable{

    private static final String TAG = Assign.class.getSimpleName();

    /**
     * Hours as a fraction, e.g. 1.5 for an hour and a half, as getSwipeRightSubtitle reads it.
     */
    public float hours;

    @Nullable
    public String comment;


    @InternalOnly
    public boolean primary;

    public Assign() {
        super();
    }


    /**
     * A non-static inner class, so each instance needs an enclosing Assign; setHours(String)
     * throws it for input that cannot be parsed.
     */
    public class AssignException extends BaseException {

        public AssignException(String message) {
            super(message);
        }
    }

    /**
     * Only the id is set; all other fields keep their defaults.
     */
    public static Assign fromId(int id) {
        Assign assign = new Assign();
        assign.setId(id);
        return assign;
    }

    /**
     * This creates a new instance for a sub object on an entry eg. reports or any other comment
     * element.
     *
     * @param parent parent to attach
     * @param page   page providing the date
     * @return an assign object with the attached parent object
     */
    public static Assign newInstance(Parent parent, @NonNull Pageable page) {
        Assign assign = new Assign();
        assign.setParent(parent);
        assign.setDate(page.getDate());
        return assign;
    }

    @Override
    public Assign clone() {

        // Stays null if super.clone throws, because the exception is swallowed, so callers may
        // receive null.
        Assign clone = null;

        try {
            clone = (Assign) super.clone();


        } catch (Exception e) {

        }

        return clone;
    }

    @NonNull
    @Override
    public String getName() {
        String name = "";
        Parent parent;
        try{
            parent = getParent();
        } catch (CostException e){
            return name;
        }
        name = parent.getName();

        return name;
    }

    @NonNull
    public String getHoursAsText() {
        return StringHandler.getInPrettyFormat(getHours());
    }

    public float getHours() {
        return this.hours;
    }

    @NonNull
    public String getComment() {

        // Writes the empty string back into the field, so later direct reads of comment also see a
        // non-null value.
        if (this.comment == null) {
            this.comment = "";
        }

        return this.comment;
    }


    public void setComment(@Nullable String comment) {

        this.comment = comment;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public void setHours(float hours) {
        this.hours = hours;
    }

    public void setHours(String hours) throws AssignException {


        try {
            // On NumberFormatException the field keeps its old value and the caller gets an
            // AssignException.
            this.hours = StringHandler.floatFromStringOrZero(hours);
        } catch (NumberFormatException e) {
            throw new AssignException("wrong value provided to hours");
        }


    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @NonNull
    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String type) {
        // The date as day, month and four-digit year separated by dots; empty when no date is set.
        return (this.date != null) ? this.date.toString("dd.MM.yyyy") : "";
    }

    @Override
    public CharSequence getSwipeRightTitle(Context context, String type) {
        return (this.activity != null) ? this.activity : "";
    }

    @NonNull
    @Override
    public CharSequence getSwipeLeftTitle(Context context, String type) {
        String title = "";

        try {
            title = this.getEmployee();
        } catch (CostException ignore) {

        }

        return title;
    }

    @NonNull
    @Override
    public CharSequence getSwipeRightSubtitle(Context context, String type) {
        // Hours and minutes, two digits: 1.5 hours is shown as "1:30 h".
        int minutes = Math.round(this.hours * 60);
        // Rounding to whole minutes first keeps the split exact: 2.75 hours gives 165 minutes,
        // which splits into 2 and 45 and shows as "2:45 h". 0.1 hours gives 6 minutes, which is
        // padded to "0:06 h".
        int left = minutes / 60;
        int right = minutes % 60;

        return new StringBuilder().append(left).append(":").append(right < 10 ? "0" : "").append(right).append(" h").toString();
    }

    @NonNull
    @Override
    public String getDateAsText() {

        // Uses the date's default toString rather than the dd.MM.yyyy pattern of the swipe
        // subtitle.
        return this.getDate().toString();
    }

}
