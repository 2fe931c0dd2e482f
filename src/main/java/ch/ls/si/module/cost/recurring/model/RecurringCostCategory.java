/*
 * Holds one category line of a recurring cost (id, name, amount, VAT fields) and parcels it so
 * RecurringCost can carry a list of these inside its own Parcel. The write method and the Parcel
 * constructor must match field for field, and CREATOR ties them together.
 */
package ch.ls.si.module.cost.recurring.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecurringCostCategory implements Parcelable {

	private int id;
	private	String name;
	private float amount;
	private int including_vat;
	private int vat_rates;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getIncluding_vat() {
		return including_vat;
	}

	public void setIncluding_vat(int including_vat) {
		this.including_vat = including_vat;
	}

	public int getVat_rates() {
		return vat_rates;
	}

	public void setVat_rates(int vat_rates) {
		this.vat_rates = vat_rates;
	}

	@Override
	public String toString() {
		return "CostCategory{" +
				"id=" + id +
				", name='" + name + '\'' +
				", amount=" + amount +
				", including_vat=" + including_vat +
				", vat_rates=" + vat_rates +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, name, amount, including_vat, vat_rates is the parcel format; the
		// constructor below reads it back in exactly this sequence.
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeFloat(this.amount);
		dest.writeInt(this.including_vat);
		dest.writeInt(this.vat_rates);
	}

	public RecurringCostCategory() {
	}

	/**
	 * Used only through CREATOR, including when RecurringCost rebuilds its category list with
	 * createTypedArrayList.
	 */
	protected RecurringCostCategory(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.amount = in.readFloat();
		this.including_vat = in.readInt();
		this.vat_rates = in.readInt();
	}

	public static final Parcelable.Creator<RecurringCostCategory> CREATOR = new Parcelable.Creator<RecurringCostCategory>() {
		@Override
		public RecurringCostCategory createFromParcel(Parcel source) {
			return new RecurringCostCategory(source);
		}

		@Override
		public RecurringCostCategory[] newArray(int size) {
			return new RecurringCostCategory[size];
		}
	};
}
