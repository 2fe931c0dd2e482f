package ch.ls.si.module.categories.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * One cost category of the categories list. Gson reads "name", "last_used" (as
 * "yyyy-MM-dd HH:mm:ss", see GsonUtils.gsonForCategories), "costs_unpaid" and "costs_total".
 * writeToParcel and Category(Parcel) must keep the same field order.
 */
public class Category implements Parcelable
{
    private String name;
    private DateTime last_used;
    private float costs_unpaid;
    private float costs_total;

    public String getName()
    {
        return name;
    }

    public DateTime getLast_used()
    {
        return last_used;
    }

    public float getCosts_unpaid()
    {
        return costs_unpaid;
    }

    public float getCosts_total()
    {
        return costs_total;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        // DateTime goes through Java serialization, so null round-trips as null.
        dest.writeSerializable(this.last_used);
        dest.writeFloat(this.costs_unpaid);
        dest.writeFloat(this.costs_total);
    }

    protected Category(Parcel in)
    {
        this.name = in.readString();
        this.last_used = (DateTime) in.readSerializable();
        this.costs_unpaid = in.readFloat();
        this.costs_total = in.readFloat();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>()
    {
        @Override
        public Category createFromParcel(Parcel source)
        {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size)
        {
            return new Category[size];
        }
    };
}
