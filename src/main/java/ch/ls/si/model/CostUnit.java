/*
 * Models a cost unit with an id, name, description and productivity status, and fits it to the
 * shared list, search and parent interfaces. The getters for name, description and status turn a
 * null field into "" or PRODUCTIVE and store that value. The swipe-row methods read the raw fields
 * and substitute locally. Search matches on description or name, and compare orders units by id.
 * The nested Status enum supplies tab titles, path filter values and the lookup from a numeric key
 * back to a constant.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.StringHandler;

import java.io.Serializable;
import java.util.HashMap;

public final class CostUnit extends Partial implements Parent, Searchable, Listable, Serializable {
    public String description;
    @InternalOnly
    public int id;
    public String name;
    public Status status;

    public CostUnit() { }

    public CostUnit(int id, String name, Status status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }


    @Override
    public int getId() {
        return this.id;
    }

    @NonNull
    @Override
    public String getName() {
        // Writes the empty string back into the field, so a later direct read of name also sees ""
        // rather than null.
        if(this.name == null){
            this.name = "";
        }
        return name;
    }

    @NonNull
    @Override
    public ParentType getParentType() {
        return ParentType.COST_UNIT;
    }

    /**
     * Falls back from name to description to "", e.g. a name of "" with description "Rent" gives
     * "Rent".
     */
    @Override
    public String getTitle() {
        if (!StringHandler.isEmptyString(name))
            return name;
        if (!StringHandler.isEmptyString(description))
            return description;
        return "";
    }

    public String getDescription() {
        if (this.description == null) {
            this.description = "";
        }
        return description;
    }

    @NonNull
    public Status getStatus() {
        // Lazily defaults a missing status to PRODUCTIVE and keeps it. getSwipeRightSubtitle reads
        // the field directly, so it shows a title only once this getter or a setter has run.
        if (this.status == null) {
            this.status = Status.PRODUCTIVE;
        }
        return status;
    }

    public void setDescription(String text) {
        this.description = text;
    }

    public void setStatus(Status option) {
        this.status = option;
    }


    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String keyword) {
        // Copies the field into a local so a null description is shown as empty without changing
        // the stored value, unlike getDescription.
        String txt = this.description;
        if (txt == null) {
            txt = "";
        }
        return new BoldStringBuilder(context, txt)
            .constraint(keyword)
            .boldStyle(R.style.TextRowSubtitleBold)
            .build();
    }

    @Override
    public CharSequence getSwipeRightTitle(Context ctx, String keyword) {
        return "";
    }

    @Override
    public CharSequence getSwipeLeftTitle(Context ctx, String keyword) {
        String txt = this.name;
        if (txt == null) {
            txt = "";
        }
        return new BoldStringBuilder(ctx, txt)
            .constraint(keyword)
            .boldStyle(R.style.TextRowTitleBold)
            .build();
    }

    @Override
    public CharSequence getSwipeRightSubtitle(Context ctx, String keyword) {
        // Returns an empty subtitle when no status is set, instead of the PRODUCTIVE default that
        // getStatus would apply.
        if (this.status == null) return "";
        return ctx.getString(this.status.getTitle());
    }

    @Override
    public boolean matchesConstraint(Context context, CharSequence constraint) {
        // True when either description or name matches; constraint must be non-null because
        // toString is called on it.
        return   StringHandler.matchesConstraint(this.description, constraint.toString()) ||
             StringHandler.matchesConstraint(this.name, constraint.toString());
    }

    @Override
    public int compare(Searchable rhs) {
        // Null and any argument whose runtime class is neither CostUnit nor one of its supertypes
        // gets -1.
        if (rhs == null || !rhs.getClass().isAssignableFrom(CostUnit.class)) {
            return -1;
        }
        CostUnit c = (CostUnit)rhs;
        // Two zero ids compare equal, a zero id on this side always compares greater, and a zero
        // id on the other side always compares less.
        // Otherwise the result is the id difference, e.g. 3 against 7 gives -4.
        return this.id == 0 ? (c.id == 0 ? 0 : 1 ) : (c.id == 0 ? -1 : this.id - c.id);
    }

    public enum Status implements TabEnabled {
        PRODUCTIVE(1, R.string.productive),
        UNPRODUCTIVE(2, R.string.unproductive),
        ;

        private final int id;
        @StringRes
        private final int title;
        /**
         * Mutable flag on a shared enum constant, so a value set on PRODUCTIVE is seen by every
         * user of PRODUCTIVE for the rest of the process.
         */
        private boolean reload;

        Status(int id, @StringRes int title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public boolean shouldReloadList() {
            return reload;
        }

        @Override
        public void shouldReloadList(boolean b) {
            this.reload = b;
        }

        @Override
        @StringRes
        public int getTitle() {
            return title;
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> arguments) {
            // Joins the values from getStatusesForPathParam with commas and no trailing comma;
            // since that array holds only this id, PRODUCTIVE yields "1" and UNPRODUCTIVE yields
            // "2".
            String param = "";
            int[] filters = this.getStatusesForPathParam();
            for(int i=0; i<filters.length; i++) {
                param += String.valueOf(filters[i]);
                param += ((i != filters.length-1) ? "," : "");
            }
            return param;
        }

        public int[] getStatusesForPathParam() {
            int[] result = { this.id };
            return result;
        }

        /**
         * Linear search by id that returns null for a key with no constant, e.g. 0 or 3, so
         * callers must handle null.
         */
        public static Status fromKey(int asInt) {
            for(Status status : values()) {
                if(status.getId() == asInt) return status;
            }
            return null;
        }
    }
}
