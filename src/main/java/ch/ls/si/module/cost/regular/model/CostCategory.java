/*
 * Describes one category line of a cost: an id, a name, a float amount and two int VAT fields. It
 * is parcelled in a fixed field order so that Cost can carry a list of these through writeList and
 * readList.
 */
package ch.ls.si.module.cost.regular.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CostCategory implements Parcelable {

    private int id;
    private String name;
    private float amount;
    /**
     * Kept as a plain int, not a boolean, both here and in the parcel.
     */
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
        // The name is quoted; a null name prints as null.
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
        // The constructor below reads in this same order (int, String, float, int, int); the two
        // must change together.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeFloat(this.amount);
        dest.writeInt(this.including_vat);
        dest.writeInt(this.vat_rates);
    }

    /**
     * Leaves id, amounts and VAT ints at 0 and the name null.
     */
    public CostCategory() {
    }

    protected CostCategory(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.amount = in.readFloat();
        this.including_vat = in.readInt();
        this.vat_rates = in.readInt();
    }

    /**
     * Found by name when Cost.readList restores its category list with this class's loader.
     */
    public static final Parcelable.Creator<CostCategory> CREATOR = new Parcelable.Creator<CostCategory>() {
        @Override
        public CostCategory createFromParcel(Parcel source) {
            return new CostCategory(source);
        }

        @Override
        public CostCategory[] newArray(int size) {
            return new CostCategory[size];
        }
    };
}
