/*
 * Models an offer document of type OFFER, with its own status enum that also serves as a swipeable
 * list tab, plus an accept-online setting. fromCatalog adds one position from a catalog item but
 * sets no status, so getStatus throws StatusNotSetException until setStatus is called. The Builder
 * sets the id and, from a user id string, a client.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.model.enums.AcceptOnline;
import ch.ls.si.model.helpers.SwipeTabEnabled;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.HashMap;

public final class Offer extends SIDocument implements Serializable
{
    /**
     * Ids 1 and 7 match SENT_OPEN and DRAFT in NonrecurringInvoice.Status; 8 to 10 exist only for
     * offers.
     */
    public enum Status implements SwipeTabEnabled
    {
        SENT_OPEN(1, R.string.sent_open, "open"),
        DRAFT(7, R.string.draft, "draft"),
        DECLINED(8, R.string.declined, "declined"),
        ACCEPTED(9, R.string.accepted, "accepted"),
        BILLED(10, R.string.billed, "billed");

        /**
         * Held on the shared constant, so it is seen by every list that uses this status.
         */
        private boolean reload;
        private final int id;
        private final int title;
        private final String name;

        Status(final int id, final int title, final String name)
        {
            this.id = id;
            this.title = title;
            this.name = name;
        }
        
        @Override
        public SwipeTabEnabled getStatusSend()
        {
            return SENT_OPEN;
        }

        @Override
        public boolean shouldReloadList()
        {
            return reload;
        }

        @Override
        public void shouldReloadList(final boolean b)
        {
            reload = b;
        }

        @Override
        public int getTitle()
        {
            return this.title;
        }
        
        @Override
        public int getId()
        {
            return this.id;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Always one element, the constant's own id, e.g. {9} for ACCEPTED.
         */
        public int[] getStatusesForPathParam()
        {
            final int[] result = {
                    this.id,
            };
            return result;
        }

        /**
         * Comma-joins getStatusesForPathParam; with a single id the result is the bare id, e.g.
         * "10" for BILLED. arguments is not read.
         */
        @Override
        public String filterAsPathParam(final HashMap<String, String> arguments)
        {
            String param = "";
            final int[] filters = this.getStatusesForPathParam();
            for (int i = 0; i < filters.length; i++) {
                param += String.valueOf(filters[i]);
                param += (i != filters.length - 1 ? "," : "");
            }
            return param;
        }

        /**
         * Returns null for an unknown id, so callers must check the result before using it.
         */
        public static Status fromKey(final int asInt)
        {
            for (Status status : Status.values()) {
                if (status.getId() == asInt) {
                    return status;
                }
            }
            return null;
        }
    }

    static final private String TAG = Offer.class.getSimpleName();
    @EditOnly
    public Status status;
    public AcceptOnline acceptonline;

    public static Offer fromCatalog(final Catalog catalog)
    {
        final Offer offer = new Offer();
        offer.addPosition(Position.fromCatalog(catalog));
        return offer;
    }

    public void setAcceptOnline(final AcceptOnline acceptOnline)
    {
        acceptonline = acceptOnline;
    }

    @NonNull
    @Override
    public Type getType()
    {
        return Type.OFFER;
    }

    /**
     * Statuses of other document kinds are ignored, and the current status is kept.
     */
    @Override
    public void setStatus(final DocumentStatus status)
    {
        if (status instanceof Status) {
            this.status = (Status)status;
        }
    }

    @Override
    @NonNull
    public Status getStatus() throws StatusNotSetException
    {
        if (null == this.status) {
            throw new StatusNotSetException("status is not set");
        }
        return status;
    }

    /**
     * Stores AcceptOnline.getDefault() on first read, so this getter can change the field, and
     * later reads return that stored default.
     */
    @NonNull
    public AcceptOnline getAcceptOnline()
    {
        if (this.acceptonline == null) {
            this.acceptonline = AcceptOnline.getDefault();
        }
        return this.acceptonline;
    }

    public static class Builder
    {
        @NonNull
        private final Offer _offer;

        public Builder()
        {
            this._offer = new Offer();
        }

        @NonNull
        public Offer build()
        {
            return this._offer;
        }

        /**
         * Builds a new Client from the id string and sets it as the offer's client, replacing any
         * earlier one.
         */
        @NonNull
        public Builder userId(final String userId)
        {
            this._offer.setClient(new Client.Builder().id(userId).build());
            return this;
        }

        @NonNull
        public Builder id(final int id)
        {
            this._offer.setId(id);
            return this;
        }
    }
}
