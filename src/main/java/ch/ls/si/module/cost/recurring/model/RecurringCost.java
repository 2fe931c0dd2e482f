/*
 * Holds one recurring cost record (creditor, amount, frequency, status, attachment info, currency,
 * execution dates, comment, employee and an optional category list) and lets Android pass it
 * between components as a Parcelable. writeToParcel and the protected Parcel constructor must
 * handle the same fields in the same order and with the same types, because a Parcel has no field
 * names. CREATOR is the entry point Android uses to rebuild an instance through that constructor.
 * Nested categories travel in RecurringCostCategory's own parcel format.
 */
package ch.ls.si.module.cost.recurring.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ch.ls.core.model.Currency;

import java.util.List;

import org.joda.time.LocalDate;

public class RecurringCost implements Parcelable {

	private int id;
	private	int creditor_id;
	private String creditor_name;
	private float cost;
	private int	execution_frequency;
	private RecurringCostStatus	status;
	private boolean	attachment;
	private int	attachment_pages;
	private Currency currency;
	private LocalDate execution_first;
	private LocalDate execution_last;
	/**
	 * Unlike execution_first and execution_last, this is a String, so it is parceled with
	 * writeString rather than writeSerializable.
	 */
	private String execution_next;
	private String comment;
	private String employee_id;
	/**
	 * A null list survives parceling as null, because writeTypedList writes a negative count for
	 * it and createTypedArrayList turns that back into null.
	 */
	@Nullable
	private List<RecurringCostCategory> category;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreditor_id() {
		return creditor_id;
	}

	public void setCreditor_id(int creditor_id) {
		this.creditor_id = creditor_id;
	}

	public String getCreditor_name() {
		return creditor_name;
	}

	public void setCreditor_name(String creditor_name) {
		this.creditor_name = creditor_name;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public int getExecution_frequency() {
		return execution_frequency;
	}

	public void setExecution_frequency(int execution_frequency) {
		this.execution_frequency = execution_frequency;
	}

	public RecurringCostStatus getStatus() {
		return status;
	}

	public void setStatus(RecurringCostStatus status) {
		this.status = status;
	}

	public boolean isAttachment() {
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

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public LocalDate getExecution_first() {
		return execution_first;
	}

	public void setExecution_first(LocalDate execution_first) {
		this.execution_first = execution_first;
	}

	public LocalDate getExecution_last() {
		return execution_last;
	}

	public void setExecution_last(LocalDate execution_last) {
		this.execution_last = execution_last;
	}

	public String getExecution_next() {
		return execution_next;
	}

	public void setExecution_next(String execution_next) {
		this.execution_next = execution_next;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEmployee_id() {
		return employee_id;
	}

	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}


	@Nullable
	public List<RecurringCostCategory> getCategory() {
		return category;
	}

	public void setCategory(@Nullable List<RecurringCostCategory> category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return "RecurringCost{" +
				"id=" + id +
				", creditor_id=" + creditor_id +
				", creditor_name='" + creditor_name + '\'' +
				", cost=" + cost +
				", execution_frequency=" + execution_frequency +
				", status=" + status +
				", attachment=" + attachment +
				", attachment_pages=" + attachment_pages +
				", currency=" + currency +
				", execution_first=" + execution_first +
				", execution_last=" + execution_last +
				", execution_next='" + execution_next + '\'' +
				", comment='" + comment + '\'' +
				", employee_id='" + employee_id + '\'' +
				", category=" + category +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: any field added, removed or reordered here must change
		// the constructor below in the same way, or every later read is shifted.
		dest.writeInt(this.id);
		dest.writeInt(this.creditor_id);
		dest.writeString(this.creditor_name);
		dest.writeFloat(this.cost);
		dest.writeInt(this.execution_frequency);
		// Stores the enum ordinal, not RecurringCostStatus.getId(): INACTIVE is written as 1, not
		// 6. Null is written as -1 so the reader can tell it apart from ordinal 0 (ACTIVE).
		dest.writeInt(this.status == null ? -1 : this.status.ordinal());
		// Parcel has no boolean writer here, so the flag is sent as byte 1 or 0.
		dest.writeByte(this.attachment ? (byte) 1 : (byte) 0);
		dest.writeInt(this.attachment_pages);
		// writeParcelable records the concrete class, so the reader must supply a class loader
		// that can find Currency.
		dest.writeParcelable(this.currency, flags);
		// LocalDate goes through Java serialization and is cast back to LocalDate on read.
		dest.writeSerializable(this.execution_first);
		dest.writeSerializable(this.execution_last);
		dest.writeString(this.execution_next);
		dest.writeString(this.comment);
		dest.writeString(this.employee_id);
		dest.writeTypedList(this.category);
	}

	/**
	 * Leaves every field at its Java default (0, false or null) for callers that fill it through
	 * setters.
	 */
	public RecurringCost() {
	}

	protected RecurringCost(Parcel in) {
		this.id = in.readInt();
		this.creditor_id = in.readInt();
		this.creditor_name = in.readString();
		this.cost = in.readFloat();
		this.execution_frequency = in.readInt();
		int tmpStatus = in.readInt();
		// Reverses the ordinal encoding: 2 becomes DELETED and -1 becomes null. Reordering the
		// enum constants would change this mapping.
		this.status = tmpStatus == -1 ? null : RecurringCostStatus.values()[tmpStatus];
		this.attachment = in.readByte() != 0;
		this.attachment_pages = in.readInt();
		this.currency = in.readParcelable(Currency.class.getClassLoader());
		this.execution_first = (LocalDate) in.readSerializable();
		this.execution_last = (LocalDate) in.readSerializable();
		this.execution_next = in.readString();
		this.comment = in.readString();
		this.employee_id = in.readString();
		// Each element is rebuilt with RecurringCostCategory.CREATOR, matching writeTypedList
		// above.
		this.category = in.createTypedArrayList(RecurringCostCategory.CREATOR);
	}

	public static final Parcelable.Creator<RecurringCost> CREATOR = new Parcelable.Creator<RecurringCost>() {
		@Override
		public RecurringCost createFromParcel(Parcel source) {
			return new RecurringCost(source);
		}

		@Override
		public RecurringCost[] newArray(int size) {
			return new RecurringCost[size];
		}
	};
}
