/*
 * Holds one time entry: an employee, a start and end time of day, and a date, shown as a swipeable
 * list row. The row methods format these values into display text, and `compare` orders entries by
 * date, putting undated entries last.
 */
package ch.ls.si.model;

import android.content.Context;

import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.JodaHandler;

import java.io.Serializable;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;

public final class Time extends Partial implements Listable, Serializable {

    public String employee;
    public LocalTime start;
    public LocalTime end;
    public LocalDate date;
    @InternalOnly
    public int id;

    public CharSequence getSwipeLeftSubtitle(Context ctx, String locale) {
        return employee != null ? employee : "";
    }

    public CharSequence getSwipeRightTitle(Context ctx, String locale) {
        return "";
    }

    public CharSequence getSwipeLeftTitle(Context ctx, String locale) {
        // Each missing end shows as empty text. A start of 08:00 with no end gives "08:00 - ", and
        // with neither value set the result is " - ".
        return (start != null ? start.toString("HH:mm") : "") + " - " + (end != null ? end.toString("HH:mm") : "");
    }

    /**
     * The duration comes from a Joda `Period` between the two times, with minutes padded to two
     * digits. 09:00 to 17:05 gives 8 hours and 5 minutes, so "5" becomes "05" and the text is
     * "8:05 h". If either time is missing, the text is empty.
     */
    public CharSequence getSwipeRightSubtitle(Context ctx, String locale) {
        String text = "";
        if (start != null && end != null) {
            Period duration = new Period(start, end);
            String minutes = String.valueOf(duration.getMinutes());
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            text = duration.getHours() + ":" + minutes + " h";
        }
        return text;
    }

    public boolean matchesConstraint(Context ctx, CharSequence text) {
        return false;
    }

    /**
     * Ascending by date, with null dates after real ones. If this date is null and the other is
     * set, the result is 1. Both null gives 0. A null argument or one that is not a `Time` gives
     * -1.
     */
    public int compare(Searchable smth) {
        int result = -1;
        if (smth != null && smth instanceof Time) {
            Time time = (Time) smth;
            if (this.date == null) {
                result = time.date == null ? 0 : 1;
            } else {
                result = time.date == null ? -1 : this.date.compareTo(time.date);
            }
        }
        return result;
    }

    public String getStartAsText() {
        return this.start == null ? "" : JodaHandler.getConvertForUI(this.start);
    }

    public String getEndAsText() {
        return this.end == null ? "" : JodaHandler.getConvertForUI(this.end);
    }

    public String getDateAsText() {
        return this.date == null ? "" : JodaHandler.getConvertForUI(this.date);
    }

    public void setStart(LocalTime date) {
        this.start = date;
    }

    public void setEnd(LocalTime date) {
        this.end = date;
    }
    public LocalTime getStart() {
        return this.start;
    }

    public LocalTime getEnd() {
        return this.end;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return this.id;
    }
}
