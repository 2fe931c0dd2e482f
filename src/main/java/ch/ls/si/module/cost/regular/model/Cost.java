/*
 * Holds one cost record (creditor, amount, attachment, status, dates, comment and category lines)
 * as a mutable bean that Android can pass between components through a Parcel. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order and with the same types,
 * and CREATOR calls that constructor when a Cost is restored. The status is stored by enum
 * ordinal, with -1 for null. The two dates are written through Java serialization. The category
 * list is written element by element using CostCategory's own parcel code.
 */
package ch.ls.si.module.cost.regular.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class Cost implements Parcelable {

    private int id;
    private int creditor_id;
    private float cost;
    private boolean attachment;
    private int attachment_pages;
    private int creditor_account_id;
    private int employee_id;
    /**
     * May be null; it is parcelled by ordinal, not by CostStatus key, so PAID travels as 2 even
     * though its key is 4.
     */
    private CostStatus status;
    private String number;
    private String creditor_name;
    private String payment_information;
    private String currency;
    private LocalDate date;
    private LocalDate due;
    private String comment;
    /**
     * May be null on a freshly built Cost, but the Parcel constructor always assigns a new
     * ArrayList, so a restored Cost never has a null list.
     */
    private List<CostCategory> category;

    @Nullable
    public List<CostCategory> getCategory() {
        return category;
    }

    public void setCategory(@Nullable List<CostCategory> category) {
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    public int getCreditor_id() {
        return creditor_id;
    }

    public void setCreditor_id(int creditor_id) {
        this.creditor_id = creditor_id;
    }

    @Nullable
    public String getCreditor_name() {
        return creditor_name;
    }

    public void setCreditor_name(@Nullable String creditor_name) {
        this.creditor_name = creditor_name;
    }

    public int getCreditor_account_id() {
        return creditor_account_id;
    }

    public void setCreditor_account_id(int creditor_account_id) {
        this.creditor_account_id = creditor_account_id;
    }

    @Nullable
    public String getPayment_information() {
        return payment_information;
    }

    public void setPayment_information(@Nullable String payment_information) {
        this.payment_information = payment_information;
    }

    public float getCost() {
        return cost;
    }

    /**
     * An int argument selects this overload and is widened to float, which loses precision above
     * 2^24: for example, 16777217 is stored as 16777216.
     */
    public void setCost(int cost) {
        this.cost = cost;
    }

    @Nullable
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable String currency) {
        this.currency = currency;
    }

    @Nullable
    public LocalDate getDate() {
        return date;
    }

    public void setDate(@Nullable LocalDate date) {
        this.date = date;
    }

    @Nullable
    public LocalDate getDue() {
        return due;
    }

    public void setDue(@Nullable LocalDate due) {
        this.due = due;
    }

    public int getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(int employee_id) {
        this.employee_id = employee_id;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    @Nullable
    public CostStatus getStatus() {
        return status;
    }

    public void setStatus(@Nullable CostStatus status) {
        this.status = status;
    }

    public boolean getAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public int getAttachment_pages() {
        return attachment_pages;
    }

    public void setAttachment_pages(int attachment_pages) {
        this.attachment_pages = attachment_pages;
    }

    /**
     * Leaves every field at its Java default: numbers 0, attachment false, and all references,
     * including status, dates and category, null.
     */
    public Cost() {
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and nested categories use CostCategory.toString; a
        // null field prints as null.
        return "Cost{" +
                "id=" + id +
                ", creditor_id=" + creditor_id +
                ", cost=" + cost +
                ", attachment=" + attachment +
                ", attachment_pages=" + attachment_pages +
                ", creditor_account_id=" + creditor_account_id +
                ", employee_id=" + employee_id +
                ", status=" + status +
                ", number='" + number + '\'' +
                ", creditor_name='" + creditor_name + '\'' +
                ", payment_information='" + payment_information + '\'' +
                ", currency='" + currency + '\'' +
                ", date=" + date +
                ", due=" + due +
                ", comment='" + comment + '\'' +
                ", category=" + category +
                '}';
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format, and the constructor below reads it back in exactly
        // this order; inserting, removing or reordering a field here without the same change there
        // shifts every later read.
        dest.writeInt(this.id);
        dest.writeInt(this.creditor_id);
        dest.writeFloat(this.cost);
        // A Parcel has no boolean writer, so true goes out as byte 1 and false as byte 0, and the
        // constructor treats any non-zero byte as true.
        dest.writeByte(this.attachment ? (byte) 1 : (byte) 0);
        dest.writeInt(this.attachment_pages);
        dest.writeInt(this.creditor_account_id);
        dest.writeInt(this.employee_id);
        // Ordinals follow declaration order in CostStatus, so reordering its constants changes
        // which status a written number means; -1 marks a missing status.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.number);
        dest.writeString(this.creditor_name);
        dest.writeString(this.payment_information);
        dest.writeString(this.currency);
        // LocalDate is written through Java serialization; a null date is written and read back as
        // null.
        dest.writeSerializable(this.date);
        dest.writeSerializable(this.due);
        dest.writeString(this.comment);
        // Each element is written with its CostCategory writeToParcel, so that class's field order
        // matters here too.
        dest.writeList(this.category);
    }

    protected Cost(Parcel in) {
        this.id = in.readInt();
        this.creditor_id = in.readInt();
        this.cost = in.readFloat();
        this.attachment = in.readByte() != 0;
        this.attachment_pages = in.readInt();
        this.creditor_account_id = in.readInt();
        this.employee_id = in.readInt();
        int tmpStatus = in.readInt();
        // Reverses the -1 convention; any other value indexes values(), so for example 3 gives
        // DELETED.
        this.status = tmpStatus == -1 ? null : CostStatus.values()[tmpStatus];
        this.number = in.readString();
        this.creditor_name = in.readString();
        this.payment_information = in.readString();
        this.currency = in.readString();
        this.date = (LocalDate) in.readSerializable();
        this.due = (LocalDate) in.readSerializable();
        this.comment = in.readString();
        // readList adds into an existing list, so one is created first; this is what makes
        // category non-null after restoring.
        this.category = new ArrayList<CostCategory>();
        // The class loader lets the Parcel find CostCategory.CREATOR for each element.
        in.readList(this.category, CostCategory.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name to rebuild a Cost, and it uses newArray for
     * typed Cost arrays.
     */
    public static final Parcelable.Creator<Cost> CREATOR = new Parcelable.Creator<Cost>() {
        @Override
        public Cost createFromParcel(Parcel source) {
            return new Cost(source);
        }

        @Override
        public Cost[] newArray(int size) {
            return new Cost[size];
        }
    };
}
