/*
 * Models a project with name, description, estimate, hourly cost, client, client name, start date
 * and a Status. newInstance creates a project already in the OPEN status. getStatus and getClient
 * throw when their field is null, and the text helpers catch this and fall back to empty strings.
 * The swipe title and subtitle methods and matchesConstraint render and filter the project in a
 * searchable list. compare sorts projects by start date, latest first and undated last, and the
 * string setters turn parse failures into WrongProjectArgumentException.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.JodaHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.HashMap;

import org.joda.time.LocalDate;

public final class Project implements Searchable, Parent, Listable, Serializable, Cloneable {

    @InternalOnly
    public int id;
    public String name;
    public String description;
    public float estimate;
    public float costperhour;
    public Client client_id;
    public String client_name;
    public LocalDate start;
    public Status status;
    public static Project newInstance() {
        Project project = new Project();
        project.setStatus(Status.OPEN);
        return project;
    }
    /**
     * Makes a shallow copy through super.clone(), then replaces the client with its own clone.
     * With no client set, the ClientNotSetException is ignored and the copy keeps a null client.
     * If cloning itself fails, null is returned.
     */
    @Override
    public Project clone() {
        Project c = null;
        try {
            c = (Project) super.clone();
            try {
                c.client_id = c.getClient().clone();
            } catch (ClientNotSetException e) {

            }
        }catch (Exception e) {
        }
        return c;
    }

    /**
     * Project states, each with a numeric id used as its key and a string resource title.
     */
    public enum Status implements TabEnabled {
        OPEN(1, R.string.open),
        PENDING(2, R.string.is_pending),
        CLOSED(3, R.string.closed),
        BILLED(4, R.string.billed),;
        @StringRes
        private final int title;
        private final int id;
        /**
         * Mutable flag on a shared enum constant, so setting it through one list is seen by every
         * other user of that status.
         */
        private boolean reload;

        Status(int id, @StringRes int title) {
            this.id = id;
            this.title = title;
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
        public int getId() {
            return id;
        }

        @Override
        @StringRes
        public int getTitle() {
            return title;
        }

        /**
         * Joins the values of getStatusesForPathParam with commas. Each status returns only its
         * own id, so the result is a single number; for example, CLOSED gives "3". The arguments
         * map is not read.
         */
        @Override
        public String filterAsPathParam(HashMap<String, String> arguments) {
            String param = "";
            int[] filters = getStatusesForPathParam();
            for (int i = 0; i < filters.length; i++) {
                param = param + String.valueOf(filters[i]);
                param += i != filters.length - 1 ? "," : "";
            }
            return param;
        }

        public int[] getStatusesForPathParam() {
            int[] result =  {id};
            return result;
        }

        /**
         * Linear search over the ids. An unknown id such as 5 returns null rather than throwing.
         */
        public static Status fromKey(int asInt) {
            for (Status s : Status.values()) {
                if (s.getId() == asInt) return s;
            }
            return null;
        }
    }

    /**
     * Returns an empty string when no status is set instead of passing StatusNotSetException on.
     */
    public String getStatusAsText(Context context) {
        String title = "";
        try {
            final Status status = getStatus();
            title = context.getString(status.getTitle());
        } catch (StatusNotSetException e) {

        }
        return title;
    }

    public Client getClient_id() {
        return client_id;
    }

    public void setClient_id(Client client_id) {
        this.client_id = client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public float getCostperhour() {
        return costperhour;
    }

    public void setCostperhour(float costperhour) {
        this.costperhour = costperhour;
    }

    /**
     * Parses through floatFromStringOrZero and turns any NumberFormatException into
     * WrongProjectArgumentException, leaving costperhour unchanged on failure; setEstimate below
     * follows the same pattern for estimate.
     */
    public void setCostPerHour(String string) throws Project.WrongProjectArgumentException{
        try {
            costperhour= StringHandler.floatFromStringOrZero(string);
        }catch(NumberFormatException e){
            throw new WrongProjectArgumentException("wrong value provided to costperhour");
        }
    }
    public void setEstimate(String string) throws Project.WrongProjectArgumentException{
        try {
            estimate= StringHandler.floatFromStringOrZero(string);
        }catch(NumberFormatException e){
            throw new WrongProjectArgumentException("wrong value provided to costperhour");
        }
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public ParentType getParentType() {
        return ParentType.PROJECT;
    }

    @Override
    public String getName() {
        if(name == null) name = "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return  !StringHandler.isEmptyString(name) ?
                name :
                "";
    }

    public String getDescription() {
        if(description == null) description = "";
        return description;
    }

    public float getEstimate() {
        return estimate;
    }

    public float getCostPerHour() {
        return costperhour;
    }

    @NonNull
    public Status getStatus() throws StatusNotSetException {
        if(status == null) throw new StatusNotSetException("status is not set");
        return status;
    }

    public LocalDate getStart() {
        return start;
    }

    public String getStartAsText() {
        LocalDate v = getStart();
        return v == null ?
                "" :
                JodaHandler.getConvertForUI(v);
    }

    /**
     * Throws ClientNotSetException when no client is set; otherwise returns the client's name.
     */
    public String getClientName() throws ClientNotSetException{
        Client client = getClient();
        return client != null ? client.getName() : "";
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setEstimate(float text) {
        estimate = text;
    }

    public void setCostPerHour(float newval){
        costperhour = newval;
    }

    public void setStatus(Status s) {
        status = s;
    }

    public void setDate(LocalDate date) {
        start = date;
    }

    public ch.ls.si.model.Client getClient() throws ClientNotSetException{
        if(client_id == null) throw new ClientNotSetException("client is not set for this project");
        return client_id;
    }

    public void setClient(ch.ls.si.model.Client client) {
        this.client_id = client;
    }

    public void setStart(LocalDate time) {
        start = time;
    }


    /**
     * Shows the client_name field, not the Client object's name, and uses an empty string when the
     * field is null. BoldStringBuilder highlights the search constraint in the text.
     */
    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String constraint) {
        return new BoldStringBuilder(context, client_name != null ? client_name : "")
                .constraint(constraint)
                .boldStyle(R.style.TextRowSubtitleBold)
                .build();
    }

    @Override
    public CharSequence getSwipeRightTitle(Context ctx, String constraint) {
        String txt = "";
        if (start != null) {
            txt = JodaHandler.getConvertForUI(start);
        }
        return new BoldStringBuilder(ctx, txt)
                .constraint(constraint)
                .boldStyle(R.style.TextRowTitleBold)
                .build();
    }

    @Override
    public CharSequence getSwipeLeftTitle(Context ctx, String constraint) {
        String txt = name != null ? name : "";
        return new BoldStringBuilder(ctx,txt)
                .constraint(constraint)
                .boldStyle(R.style.TextRowTitleBold)
                .build();
    }

    /**
     * An unset status yields a plain empty subtitle instead of a styled one.
     */
    @Override
    public CharSequence getSwipeRightSubtitle(Context context, String constraint) {
        if(status == null) {
            return "";
        }else {
            String txt = context.getString(status.getTitle());
            return new BoldStringBuilder(context, txt)
                    .constraint(constraint)
                    .boldStyle(R.style.TextRowSubtitleBold)
                    .build();
        }
    }

    /**
     * Matches the search text against the status title, the name or the formatted start date. A
     * null status or name is skipped before matching.
     */
    @Override
    public boolean matchesConstraint(Context context, CharSequence constraint) {
        return (status != null && StringHandler.matchesConstraint(context.getString(status.getTitle()), constraint.toString())) ||
                (name != null && StringHandler.matchesConstraint(name, constraint.toString())) ||
                StringHandler.matchesConstraint(JodaHandler.getConvertForUI(start), constraint.toString());
    }
    /**
     * Only another Project can be compared; anything else, including null, gives -1. Dates compare
     * in reverse, so a later start sorts first: if this start is later than the other's,
     * c.start.compareTo(this.start) is negative. Projects without a start sort after dated ones
     * and equal to each other.
     */
    @Override
    public int compare(Searchable rhs) {
        if (rhs == null || !rhs.getClass().isAssignableFrom(Project.class)) {
            return -1;
        }
        Project c = (Project) rhs;
        if (this.start == null) {
            return c.start == null ? 0 : 1;
        }
        if (c.start == null) {
            return -1;
        }
        return c.start.compareTo(this.start);
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Project; the string
     * setters create it from inside that project.
     */
    public class WrongProjectArgumentException extends BaseException {

        public WrongProjectArgumentException(String msg) {
            super(msg);
        }
    }
}
