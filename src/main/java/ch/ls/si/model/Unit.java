/*
 * Base type for a dated line item tied to a `Parent` and an `LSActivity`, with an employee, a name
 * and a billed flag, shown as a swipeable list row. Getters for required links throw the inner
 * `CostException` when the value is missing. Other getters fill in defaults: empty name, today's
 * date, a parent type read from the parent. The activity name is kept in its own field and is
 * copied to and from the `LSActivity` by `setActivity_id` and `assemble`.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.model.enums.Bool;
import ch.ls.si.utilities.exceptions.BaseException;

import java.io.Serializable;

import org.joda.time.LocalDate;

public abstract class Unit extends Partial implements Listable, Serializable, Cloneable {

    private static final String TAG = Unit.class.getSimpleName();
    /**
     * The parent link. `type` below caches its `ParentType` so it only has to be read from the
     * parent once.
     */
    @Nullable
    private Parent type_id;
    private Bool billed;
    @Nullable
    protected LocalDate date;
    @InternalOnly
    private int id;
    @Nullable
    private ParentType type;
    @Nullable
    private String employee;
    @InternalOnly
    @Nullable
    protected String activity;
    @Nullable
    private String name;
    @Nullable
    private LSActivity activity_id;

    public void setType(@Nullable ParentType type) {
        this.type = type;
    }

    /**
     * A shallow copy through `Object.clone`, so the copy shares its `Parent`, `LSActivity` and
     * `LocalDate` with the original. It returns null if `super.clone` throws.
     */
    @Override
    public Unit clone(){
        Unit context = null;
        try {
            context = (Unit) super.clone();
        }catch (Exception e){

        }
        return context;
    }

    @NonNull
    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * If no type was set, it is read from the parent and stored. A unit with neither a type nor a
     * parent throws `CostException` here through `getParent`.
     */
    @NonNull
    public ParentType getParentType() throws CostException {
        if (type == null) {
            Parent parentTyped = getParent();
            type = parentTyped.getParentType();
        }
        return type;
    }

    @NonNull
    public String getDateAsText() {
        return this.date == null ? "" : JodaHandler.getConvertForUI(this.date);
    }

    @NonNull
    public LSActivity getActivity_id() throws CostException {
        if (this.activity_id == null) {
            throw new CostException("assign is not set");
        }
        return activity_id;
    }

    /**
     * Storing a non-null activity also copies its name into `activity`. Passing null clears the
     * link but keeps the last name.
     */
    public void setActivity_id(@Nullable LSActivity activity_id) {
        if (activity_id != null) {
            this.activity = activity_id.getName();
        }
        this.activity_id = activity_id;
    }

    public void setActivity(@Nullable String activity){
        this.activity = activity;
    }

    /**
     * The opposite direction to `setActivity_id`: it writes the separately held `activity` name
     * back into the linked `LSActivity`. It does nothing unless both are set.
     */
    public void assemble() {
        if (this.activity_id != null && this.activity != null) {
            this.activity_id.setName(this.activity);
        }
    }

    /**
     * An unset billed value counts as not billed, as in `getBilled` and `getBilledAsText`.
     */
    public CharSequence getSwipeRightTitle(Context ctx, String locale) {
        return this.billed == Bool.YES ? ctx.getString(R.string.billed) : ctx.getString(R.string.not_billed);
    }

    public Unit() {}

    public String getBilledAsText(Context ctx) {
        return this.billed == Bool.YES ? ctx.getString(R.string.yes) : ctx.getString(R.string.no);
    }

    @NonNull
    public String getEmployee() throws CostException {
        if (this.employee == null) {
            throw new CostException("employee is null");
        }
        return this.employee;
    }

    public void setEmployee(@Nullable String employee) {
        this.employee = employee;
    }

    public boolean getBilled() {
        return this.billed == Bool.YES;
    }

    public void setBilled(int val) {
        this.billed = Bool.fromId(val);
    }

    public void setBilled(boolean val) {
        this.billed = Bool.fromBoolean(val);
    }

    public Unit(@Nullable Parent parent) {
        this.type_id = parent;
        if (parent != null) {
            this.type = parent.getParentType();
        }
    }

    public void setParent(Parent parent) {
        this.type_id = parent;
    }

    public void setDate(@Nullable LocalDate date) {
        this.date = date;
    }

    /**
     * On first call with no date, today's date is stored in the field, so later calls return that
     * same day.
     */
    public LocalDate getDate() {
        if (date == null) {
            date = LocalDate.now();
        }
        return date;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @NonNull
    public Parent getParent() throws CostException {
        if (this.type_id == null) {
            throw new CostException("parent is not set");
        }
        return this.type_id;
    }

    public boolean matchesConstraint(Context ctx, CharSequence text) {
        return false;
    }

    /**
     * Reads the `date` field directly, not `getDate`, so a unit whose date was never set or
     * requested sorts as undated. Null dates go last, and a null argument or one that is not a
     * `Unit` gives -1.
     */
    public int compare(Searchable smth) {
        int result = -1;
        if (smth != null && smth instanceof Unit) {
            Unit doc = (Unit) smth;
            if (this.date == null) {
                result = doc.date == null ? 0 : 1;
            } else {
                result = doc.date == null ? -1 : this.date.compareTo(doc.date);
            }
        }
        return result;
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing `Unit`. It is thrown by
     * the getters for a parent, activity or employee that is missing.
     */
    public class CostException extends BaseException {

        public CostException(String detailMessage) {
            super(detailMessage);
        }
    }
}
