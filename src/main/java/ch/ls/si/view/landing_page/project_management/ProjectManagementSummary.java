/*
 * Holds the data behind the project management tabs as four arrays of row objects: project status
 * counts, cost units, clients and time entries. Each row class implements
 * ProjectManagementTabData, so one view can ask any row for an icon, a title and a description
 * without knowing its kind. The row classes are non-static inner classes, so each instance needs
 * an enclosing ProjectManagementSummary. The array getters turn null into an empty array, so
 * callers never get null, and getMax uses them to find the longest array.
 */
package ch.ls.si.view.landing_page.project_management;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Client;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Project;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * All four arrays stay null until a setter runs. Reading them through the getters rather than the
 * fields avoids null checks.
 */
public class ProjectManagementSummary implements Serializable {

    /**
     * One row per project status, showing how many projects have that status and their summed
     * hours.
     */
    public class ProjectSummary implements Serializable, ProjectManagementTabData {

        /**
         * When null, the title is the count followed by a trailing space and nothing else.
         */
        @Nullable
        private Project.Status status;

        private int count;

        private float total_hours;

        @Nullable
        public Project.Status getStatus() {
            return status;
        }

        public void setStatus(@Nullable Project.Status status) {
            this.status = status;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public float getTotal_hours() {
            return total_hours;
        }

        public void setTotal_hours(float total_hours) {
            this.total_hours = total_hours;
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_dashboard;
        }

        @Override
        @NonNull
        public String getTitleReadableText(Context context) {
            // A null context gives an empty string so the @NonNull contract holds. Otherwise the
            // status title is a string resource looked up through the context. For example, count
            // 3 with a title resource reading "Open" gives "3 Open".
            return context == null ? "" : String.valueOf(count) + " " + (status != null ? context.getString(status.getTitle()) : "");
        }

        @Override
        @NonNull
        public String getDescriptionReadableText(Context context) {
            // Java's float-to-string rules apply, so 7.5 prints as "7.5 h" and 8 prints as "8.0
            // h". Unlike the other row types, this one returns an empty string when the context is
            // null.
            return context == null ? "" : total_hours + " h";
        }

        // todo: check if this method is a good idea at all ...
        public Project getProject() {
            // Returns a new default Project on each call. None of this row's status, count or
            // hours are copied into it.
            return new Project();
        }
    }

    /**
     * One row per cost unit. It keeps the id, name and status needed to rebuild a CostUnit, plus
     * the hours booked on it.
     */
    public class CostUnitsSummary implements Serializable, ProjectManagementTabData {

        private int id;

        @Nullable
        private String name;

        @Nullable
        private CostUnit.Status status;

        private float total_hours;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Nullable
        public String getName() {
            return name;
        }

        public void setName(@Nullable String name) {
            this.name = name;
        }

        @Nullable
        public CostUnit.Status getStatus() {
            return status;
        }

        public void setStatus(@Nullable CostUnit.Status status) {
            this.status = status;
        }

        public float getTotal_hours() {
            return total_hours;
        }

        public void setTotal_hours(float total_hours) {
            this.total_hours = total_hours;
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_cost_units;
        }

        @Override
        @NonNull
        public String getTitleReadableText(Context context) {
            // The context is not used, so a null context still yields the name, or an empty string
            // when the name is unset.
            return name != null ? name : "";
        }

        @Override
        @NonNull
        public String getDescriptionReadableText(Context context) {
            // The context is ignored here, so the hours text is produced even when the context is
            // null.
            return total_hours + " h";
        }

        public CostUnit toCostUnit() {
            // Builds a new CostUnit from the id, name and status. total_hours is not carried over.
            return new CostUnit(id, name, status);
        }
    }

    /**
     * One row per client. It keeps the id and name needed to rebuild a Client, plus that client's
     * hours.
     */
    public class ClientsSummary implements Serializable, ProjectManagementTabData {

        private int id;

        @Nullable
        private String name;

        private float total_hours;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Nullable
        public String getName() {
            return name;
        }

        public void setName(@Nullable String name) {
            this.name = name;
        }

        public float getTotal_hours() {
            return total_hours;
        }

        public void setTotal_hours(float total_hours) {
            this.total_hours = total_hours;
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_customers;
        }

        @Override
        @NonNull
        public String getTitleReadableText(Context context) {
            return name != null ? name : "";
        }

        @Override
        @NonNull
        public String getDescriptionReadableText(Context context) {
            return total_hours + " h";
        }

        public Client getClient() {
            // Only the id and name go into the new Client. The hours stay on this row.
            return new Client(id, name);
        }
    }

    /**
     * One recorded time entry: a day plus optional start and end times, shown as the date title
     * and a "from - to" description.
     */
    public class TimesSummary implements Serializable, ProjectManagementTabData {

        private int id;

        @Nullable
        private DateTime date;

        @Nullable
        private LocalTime from;

        @Nullable
        private LocalTime to;

        /**
         * These are transient, so they are not serialized and are null after deserialization. The
         * lazy getters below rebuild them on first use.
         */
        private transient DateTimeFormatter mDteTimeFormatter;
        private transient DateTimeFormatter mLocalTimeFormatter;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Nullable
        public DateTime getDate() {
            return date;
        }

        public void setDate(@Nullable DateTime date) {
            this.date = date;
        }

        @Nullable
        public LocalTime getFrom() {
            return from;
        }

        public void setFrom(@Nullable LocalTime from) {
            this.from = from;
        }

        @Nullable
        public LocalTime getTo() {
            return to;
        }

        public void setTo(@Nullable LocalTime to) {
            this.to = to;
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_time_report;
        }

        @Override
        @NonNull
        public String getTitleReadableText(Context context) {
            // The date is printed as zero-padded day.month.four-digit year. A null date gives an
            // empty title.
            return date != null ? getDateTimeFormatter().print(date) : "";
        }

        @Override
        @NonNull
        public String getDescriptionReadableText(Context context) {
            // The " - " separator is always present, even when a side is missing. Start 08:00 with
            // no end gives "08:00 - ", and both unset gives " - ".
            String out = (from != null ? getLocalTimeFormatter().print(from) : "") + " - ";
            return out + (to != null ? getLocalTimeFormatter().print(to) : "");
        }

        public DateTimeFormatter getDateTimeFormatter() {
            // Created on first call and cached, so repeated title rendering reuses one formatter.
            if (mDteTimeFormatter == null) {
                mDteTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
            }
            return mDteTimeFormatter;
        }

        public DateTimeFormatter getLocalTimeFormatter() {
            if (mLocalTimeFormatter == null) {
                // HH is 24-hour and zero-padded, so a quarter past nine in the evening prints as
                // "21:15".
                mLocalTimeFormatter = DateTimeFormat.forPattern("HH:mm");
            }
            return mLocalTimeFormatter;
        }
    }

    /**
     * Nullable because the setters accept null. Each getter below replaces null with an empty
     * array.
     */
    @Nullable
    private ProjectSummary[] projects;

    @Nullable
    private CostUnitsSummary[] cost_units;

    @Nullable
    private ClientsSummary[] clients;

    @Nullable
    private TimesSummary[] times;

    @NonNull
    public ProjectSummary[] getProjects() {
        // The empty array is stored back into the field, so later calls return that same instance.
        // Calling setProjects(null) clears it again, and the next get creates a fresh empty array.
        if (projects == null) {
            projects = new ProjectSummary[0];
        }
        return projects;
    }

    public void setProjects(@Nullable ProjectSummary[] projects) {
        this.projects = projects;
    }

    @NonNull
    public CostUnitsSummary[] getCost_units() {
        if (cost_units == null) {
            cost_units = new CostUnitsSummary[0];
        }
        return cost_units;
    }

    public void setCost_units(@Nullable CostUnitsSummary[] cost_units) {
        this.cost_units = cost_units;
    }

    @NonNull
    public ClientsSummary[] getClients() {
        if (clients == null) {
            clients = new ClientsSummary[0];
        }
        return clients;
    }

    public void setClients(@Nullable ClientsSummary[] clients) {
        this.clients = clients;
    }

    @NonNull
    public TimesSummary[] getTimes() {
        if (times == null) {
            times = new TimesSummary[0];
        }
        return times;
    }

    public void setTimes(@Nullable TimesSummary[] times) {
        this.times = times;
    }

    /**
     * Returns the length of the longest of the four arrays. For example, lengths 3, 5, 0 and 2
     * give 5, and all empty gives 0. Because it reads through the getters, it also turns any null
     * array field into an empty one.
     */
    public int getMax() {

        int max = getProjects().length;
        if (getCost_units().length > max) {
            max = getCost_units().length;
        }
        if (getClients().length > max) {
            max = getClients().length;
        }
        if (getTimes().length > max) {
            max = getTimes().length;
        }
        return max;
    }
}
