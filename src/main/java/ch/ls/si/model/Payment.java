/*
 * Holds one payment record with amount, date, note, type, keep status and payment channel, plus
 * text helpers for display. Several getters fill a null field with a default and store it, so
 * reading can change the object: type becomes CASH_DISCOUNT, channel BANK_TRANSFER, keep status
 * AUTOMATICALLY_CHANGE_STATUS and note "".
 */
package ch.ls.si.model;

import android.content.Context;

import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.utils.JodaHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.KeepStatus;
import ch.ls.si.model.enums.PaymentMethod;
import ch.ls.si.model.enums.PaymentType;

import java.io.Serializable;

import org.joda.time.LocalDate;

public final class Payment extends Partial implements Serializable
{
    @InternalOnly
    private int id;
    private String note;
    private PaymentType type;
    private KeepStatus keep_status;
    /**
     * Read by both getChannel and getPaymentMethod, which apply the same BANK_TRANSFER default.
     */
    private PaymentMethod channel;
    private LocalDate date;
    /**
     * Zero until setAmount is called.
     */
    private float amount;

    @Override
    public int getId()
    {
        return id;
    }

    public void setId(final int id)
    {
        this.id = id;
    }

    public LocalDate getDate()
    {
        return this.date;
    }

    public float getAmount()
    {
        return this.amount;
    }

    public PaymentType getType()
    {
        if (this.type == null) this.type = PaymentType.CASH_DISCOUNT;
        return this.type;
    }

    public PaymentMethod getChannel()
    {
        if (this.channel == null) this.channel = PaymentMethod.BANK_TRANSFER;
        return this.channel;
    }

    public void setDate(final LocalDate date)
    {
        this.date = date;
    }

    public void setAmount(final float amount)
    {
        this.amount = amount;
    }

    public void setType(final PaymentType type)
    {
        this.type = type;
    }

    /**
     * Reads the field directly, so a null type gives "" here, while getTypeAsString goes through
     * getType and shows the CASH_DISCOUNT default.
     */
    public String getTypeAsText(final Context context)
    {
        return this.type == null ? "" : type.getTitle(context);
    }

    public String getDateAsText()
    {
        // Gives "" for a missing date; otherwise JodaHandler formats it for the UI.
        return date == null ? "" : JodaHandler.getConvertForUI(date);
    }

    public String getAmountAsText()
    {
        // Formatting is left to StringHandler.getInPrettyFormat; an unset amount is formatted as
        // 0.
        return StringHandler.getInPrettyFormat(this.amount);
    }

    public String getTypeAsString(final Context ctx)
    {
        return getType().getTitle(ctx);
    }

    public String getPaymentMethodAsText(final Context context)
    {
        return getPaymentMethod().getTitle(context);
    }

    public String getNote()
    {
        if (this.note == null) this.note = "";
        return this.note;
    }

    /**
     * Text of the keep status, defaulting through getKeepStatus when none is set.
     */
    public String getThenAsText(final Context c)
    {
        return getKeepStatus().getTitle(c);
    }

    public KeepStatus getKeepStatus()
    {
        if (this.keep_status == null) this.keep_status = KeepStatus.AUTOMATICALLY_CHANGE_STATUS;
        return this.keep_status;
    }

    public void setKeepStatus(final KeepStatus keepStatus)
    {
        this.keep_status = keepStatus;
    }

    public PaymentMethod getPaymentMethod()
    {
        if (this.channel == null) this.channel = PaymentMethod.BANK_TRANSFER;
        return this.channel;
    }

    public void setPaymentMethod(final PaymentMethod paymentMethod)
    {
        this.channel = paymentMethod;
    }

    /**
     * Passing null here makes the next getNote call store and return "".
     */
    public void setNotes(final String nodes)
    {
        this.note = nodes;
    }
}
