/*
 * Holds the settings for one reminder step: which `Status` it belongs to, whether it is active,
 * how many days after the due date it applies, the `Action` to take and its `Option`s. Instances
 * come from a service response, from a bare status, or from the `Builder`. `getAll` yields one
 * default process per status. `Status` also turns each reminder level into a numeric id for a path
 * parameter.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.model.enums.Action;
import ch.ls.si.model.service.recurring.response_piece.ResponsePieceProcess;

import java.io.Serializable;
import java.util.HashMap;

import org.joda.time.LocalDate;

public class WorkflowProcess implements Serializable {

    private static final String TAG = WorkflowProcess.class.getSimpleName();
    public boolean active;
    public int days;
    public Action action;
    public Option options;
    public Status status;

    public WorkflowProcess() {

    }

    /**
     * Fills status, days, action and options from the response. `active` is left false. If
     * `Option.create` throws `ProcessOptionException`, the exception is dropped and `options`
     * stays null.
     */
    public WorkflowProcess(Status status, ResponsePieceProcess process) {
        this.setAction(Action.fromKey(process.getAction()));
        this.setStatus(status);
        this.setDays(process.getDays());
        this.setAction(Action.fromKey(process.getAction()));
        try {
            this.setOptions(Option.create(process.getOptions()));
        } catch (ResponsePieceProcess.ProcessOptionException e) {
        }
    }

    public WorkflowProcess(Status status) {
        this.status = status;
        this.action = Action.getDefault();
    }

    private WorkflowProcess(Builder builder) {
        setActive(builder.active);
        setDays(builder.days);
        setAction(builder.action);
        setOptions(builder.options);
        setStatus(builder.status);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setOptions(Option options) {
        this.options = options;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Parses text into `days`. A value such as "abc" only logs the error and leaves the previous
     * count unchanged.
     */
    public void setDays(String msg) {
        try {
            this.days = Integer.parseInt(msg);
        } catch (NumberFormatException e) {
            Log.e(TAG, "", e);
        }
    }

    public boolean getActive() {
        return active;
    }

    /**
     * Needs a non-null `status`, unlike `getTitle` below, which returns an empty string when the
     * `Context` is null.
     */
    public String getText(Context ctx) {
        return ctx.getString(status.getTitle());
    }

    public String getActiveAsJsonValue() {
        return String.valueOf(active ? 1 : 0);
    }

    @NonNull
    public String getTitle(@Nullable Context ctx) {
        return ctx == null ? "" : ctx.getString(status.getTitle());
    }

    /**
     * Adds `days` to the given due date with Joda date arithmetic, so month and year ends roll
     * over. With `days` = 10, the result is the date ten days later.
     */
    public String getDateDaysAfterDueAsString(LocalDate due_date) {
        LocalDate date = due_date.plusDays(this.days);
        return JodaHandler.getConvertForUI(date);
    }

    public Option getOptions() {
        return this.options;
    }

    /**
     * One process per `Status` in declaration order, so four entries starting with `REMINDER`.
     * Each is inactive, has 0 days and the default action.
     */
    public static WorkflowProcess[] getAll() {
        Status[] statuses = Status.values();
        WorkflowProcess[] processess = new WorkflowProcess[statuses.length];
        for (int i = 0; i < processess.length; i++) {
            processess[i] = new WorkflowProcess(statuses[i]);
        }
        return processess;
    }

    public Action getAction() {
        if (this.action == null) {
            this.action = Action.getDefault();
        }
        return this.action;
    }

    public int getDays() {
        return days;
    }

    public boolean isActive() {
        return this.active;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status implements DocumentStatus, Serializable {
        REMINDER(12, R.string.reminder),
        FIRST_REMINDER(3, R.string.first_reminder),
        SECOND_REMINDER(4, R.string.second_reminder),
        THIRD_REMINDER(5, R.string.third_reminder);


        private final int id;
        @StringRes
        private final int title;

        Status(int key, @StringRes int title) {
            this.id = key;
            this.title = title;
        }

        @Override
        public int getId() {
            return id;
        }

        @StringRes
        public int getTitle() {
            return title;
        }

        /**
         * Joins the ids from `getStatusesForPathParam` with commas, adding no comma after the last
         * one. Every constant yields one id, so the result is a single number.
         */
        public String filterAsPathParam(HashMap<String, String> arguments) {
            String param = "";
            int[] ids = this.getStatusesForPathParam();
            for (int i = 0; i < ids.length; i++) {
                param += String.valueOf(ids[i]);
                param += i != (ids.length - 1) ? "," : "";
            }
            return param;
        }

        /**
         * `REMINDER` maps to the id of `FIRST_REMINDER` and gives 3. Each other constant gives its
         * own id, for example `SECOND_REMINDER` gives 4.
         */
        public int[] getStatusesForPathParam() {
            switch (this) {
                case REMINDER:
                    return new int[]{FIRST_REMINDER.id};
                default:
                    return new int[]{this.id};
            }
        }

        /**
         * Uses the constant's own id, so `REMINDER` gives "12" here while `filterAsPathParam`
         * gives "3".
         */
        public String key() {
            return String.valueOf(id);
        }
    }

    /**
     * Unset builder fields keep Java defaults: false, 0 and null. `build` passes each value
     * through the regular setters of the private constructor.
     */
    public static final class Builder {
        private boolean active;
        private int days;
        private Action action;
        private Option options;
        private Status status;

        public Builder() {
        }

        public Builder active(boolean val) {
            active = val;
            return this;
        }

        public Builder days(int val) {
            days = val;
            return this;
        }

        public Builder action(Action val) {
            action = val;
            return this;
        }

        public Builder options(Option val) {
            options = val;
            return this;
        }

        public Builder status(Status val) {
            status = val;
            return this;
        }

        public WorkflowProcess build() {
            return new WorkflowProcess(this);
        }
    }
}
