/*
 * Receipt document type built on SIDocument, with its own Status enum and a Builder that sets the
 * id. getType always reports RECEIPT. setStatus accepts only Receipt.Status values, and getStatus
 * throws when none was set.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.model.helpers.SwipeTabEnabled;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.HashMap;

public final class Receipt extends SIDocument implements Serializable {

    private static final String TAG = Receipt.class.getSimpleName();
    private Status status;
    public static class Builder {
        @NonNull
        private final Receipt _recipt = new Receipt();

        /**
         * Parses the string into the receipt id. A non-numeric value is logged and skipped,
         * leaving the id as it was.
         */
        @NonNull
        public Builder userId(String userId) {
            try {
                _recipt.setId(Integer.parseInt(userId));
            }catch (NumberFormatException e) {
                Log.d(TAG, "NumberFormatException", e);
            }
            return this;
        }
        @NonNull
        public Builder id(int id) {
            this._recipt.setId(id);
            return this;
        }


        /**
         * Returns the same instance every time, so builder calls made after build still change the
         * receipt already returned.
         */
        @NonNull
        public Receipt build() {
            return _recipt;
        }
    }

    /**
     * Creates a receipt holding a single position copied from the catalog entry.
     */
    public static Receipt fromCatalog(Catalog catalog) {
        Receipt recipt =  new Receipt();
        recipt.addPosition(Position.fromCatalog(catalog));
        return recipt;
    }

    @Override
    @NonNull
    public SIDocument.Type getType() {
        return Type.RECEIPT;
    }

    /**
     * Any DocumentStatus that is not a Receipt.Status, including null, is ignored, and the current
     * status stays.
     */
    @Override
    public void setStatus(DocumentStatus status) {
        if(status instanceof Status) {
            this.status = (Status)status;
        }
    }

    @Override
    @NonNull
    public Status getStatus() throws StatusNotSetException {
        if (status == null) throw new StatusNotSetException("status is not set");
        return status;
    }

    public enum Status implements SwipeTabEnabled {
        SENT_OPEN(1, R.string.sent_open, "open"),
        DRAFT(7, R.string.draft, "draft"),
        BILLED(10, R.string.billed, "billed");

        private final int id;
        private final int title;
        private final String name;

        /**
         * Every receipt status reports SENT_OPEN as its sent status.
         */
        @Override
        public SwipeTabEnabled getStatusSend() {
            return SENT_OPEN;
        }
        Status(int id, int title, String name) {
            this.id = id;
            this.title = title;
            this.name = name;
        }

        private boolean reload;
        @Override
        public boolean shouldReloadList() {
            return reload;
        }

        @Override
        public void shouldReloadList(boolean b) {
            this.reload = b;
        }

        @Override
        public int getTitle() {
            return title;
        }
        public String getName() {
            return this.name;
        }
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

        @Override
        public int getId() {
            return id;
        }

        /**
         * Returns null for any id other than 1, 7 and 10.
         */
        public static Status fromKey(int asInt) {
            for (Status s : Status.values()) {
                if (s.getId() == asInt) return s;
            }
            return null;
        }
    }
}
