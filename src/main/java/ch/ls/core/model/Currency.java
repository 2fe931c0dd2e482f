/*
 * Wraps a currency code string that can be filtered by prefix, ordered, and passed between Android
 * components as a Parcelable or Serializable.
 */
package ch.ls.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.ls.core.model.helpers.Searchable;

import java.io.Serializable;

public class Currency implements Serializable, Searchable, Parcelable {
    private static final String TAG = Currency.class.getSimpleName();

    public String short_name;

    public Currency(String name) {
        short_name = name;
    }

    /**
     * Replaces a null code with an empty string on the first call, so toString also returns an
     * empty string afterwards.
     */
    public String getCode() {
        if (short_name == null) {
            short_name = "";
        }
        return short_name;
    }

    public static Currency fromString(String currency) {
        return new Currency(currency);
    }

    /**
     * Case-insensitive prefix match: code CHF matches the constraint "ch" but not "hf"; a null
     * code never matches.
     */
    @Override
    public boolean matchesConstraint(Context context, CharSequence constraint) {
        return short_name != null && short_name.toLowerCase().startsWith(constraint.toString().toLowerCase());
    }

    @Override
    public int compare(Searchable rhs) {
        // Case-sensitive order by code with null codes last; a null or non-Currency rhs gives -1.
        if (rhs == null || !(rhs instanceof Currency)) return -1;

        Currency c = (Currency) rhs;
        return short_name == null ? (c.short_name == null ? 0 : 1) : (c.short_name == null ? -1 : short_name.compareTo(c.short_name));
    }

    @Override
    public String toString() {
        return short_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the code, which the Parcel constructor reads back as the same single field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.short_name);
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Parcelable.Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    protected Currency(Parcel in) {
        this.short_name = in.readString();
    }
}
