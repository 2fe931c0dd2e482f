/*
 * Holds one creditor's identity (id, number), name, address and two cost totals as a mutable bean,
 * and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order. CREATOR is how the platform
 * rebuilds instances from a Parcel. equals and hashCode compare every field, so two copies with
 * the same data match as map keys.
 */
package ch.ls.si.module.creditors.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Creditor implements Parcelable
{
	private int id;
	private int number;
	private String name;
	private String address;
	private float costs_total;
	private float costs_unpaid;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public float getCosts_total()
	{
		return costs_total;
	}

	public void setCosts_total(float costs_total)
	{
		this.costs_total = costs_total;
	}

	public float getCosts_unpaid()
	{
		return costs_unpaid;
	}

	public void setCosts_unpaid(float costs_unpaid)
	{
		this.costs_unpaid = costs_unpaid;
	}

	@Override
	public String toString()
	{
		return "Creditor{" +
				"id=" + id +
				", number=" + number +
				", name='" + name + '\'' +
				", address='" + address + '\'' +
				", costs_total=" + costs_total +
				", costs_unpaid=" + costs_unpaid +
				'}';
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order (id, number, name, address, costs_total, costs_unpaid) is the wire
		// format, and the Parcel constructor must read it back in this same sequence.
		dest.writeInt(this.id);
		dest.writeInt(this.number);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeFloat(this.costs_total);
		dest.writeFloat(this.costs_unpaid);
	}

	public Creditor()
	{
	}

	/**
	 * Reads fields in the order writeToParcel wrote them; reordering either side silently shifts
	 * values into the wrong fields.
	 */
	protected Creditor(Parcel in)
	{
		this.id = in.readInt();
		this.number = in.readInt();
		this.name = in.readString();
		this.address = in.readString();
		this.costs_total = in.readFloat();
		this.costs_unpaid = in.readFloat();
	}

	/**
	 * Used by the platform to unparcel single creditors and to size arrays of them.
	 */
	public static final Parcelable.Creator<Creditor> CREATOR = new Parcelable.Creator<Creditor>()
	{
		@Override
		public Creditor createFromParcel(Parcel source)
		{
			return new Creditor(source);
		}

		@Override
		public Creditor[] newArray(int size)
		{
			return new Creditor[size];
		}
	};

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		Creditor creditor = (Creditor) o;

		if(id != creditor.id) return false;
		if(number != creditor.number) return false;
		// Float.compare rather than == makes NaN equal to NaN and treats 0.0f and -0.0f as
		// different.
		if(Float.compare(creditor.costs_total, costs_total) != 0) return false;
		if(Float.compare(creditor.costs_unpaid, costs_unpaid) != 0) return false;
		if(name != null ? !name.equals(creditor.name) : creditor.name != null) return false;
		return address != null ? address.equals(creditor.address) : creditor.address == null;

	}

	@Override
	public int hashCode()
	{
		int result = id;
		result = 31 * result + number;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		// -0.0f != +0.0f is false, so both zeros hash as 0, while any other value, NaN included,
		// hashes by its float bits.
		result = 31 * result + (costs_total != +0.0f ? Float.floatToIntBits(costs_total) : 0);
		result = 31 * result + (costs_unpaid != +0.0f ? Float.floatToIntBits(costs_unpaid) : 0);
		return result;
	}
}
