/*
 * Holds the creditors list filter: an optional currency and an optional year-month period. A null
 * value in either field means no restriction. The text getters turn null into the "all" filter
 * title. The Parcelable code lets the filter survive being saved and restored.
 */
package ch.ls.si.module.creditors.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Currency;

import org.joda.time.YearMonth;

class CreditorsFilterState implements Parcelable {

    @Nullable
    private Currency currency;

    @Nullable
    private YearMonth period;

    CreditorsFilterState() {
    }

    @Nullable
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable final Currency currency) {
        this.currency = currency;
    }

    @Nullable
    public YearMonth getPeriod() {
        return period;
    }

    public void setPeriod(@Nullable final YearMonth period) {
        this.period = period;
    }

    /**
     * A null currency is shown as the "all" filter title; otherwise the currency code is shown.
     */
    String getCurrencyAsText(final Context context) {
        if (currency == null) {
            return context.getString(R.string.filter_title_all);
        }
        return currency.getCode();
    }

    String getPeriodAsText(final Context context) {
        if (period == null) {
            return context.getString(R.string.filter_title_all);
        }
        // The yyyy-MM pattern gives a four-digit year, a dash and a two-digit month.
        return period.toString("yyyy-MM");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the private constructor: first the currency
        // as a Parcelable, then the period as a Serializable.
        dest.writeParcelable(this.currency, flags);
        dest.writeSerializable(this.period);
    }

    public static final Parcelable.Creator<CreditorsFilterState> CREATOR = new Parcelable.Creator<CreditorsFilterState>() {
        @Override
        public CreditorsFilterState createFromParcel(final Parcel source) {
            return new CreditorsFilterState(source);
        }

        @Override
        public CreditorsFilterState[] newArray(final int size) {
            return new CreditorsFilterState[size];
        }
    };

    private CreditorsFilterState(final Parcel in) {
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        // A null period written as a Serializable reads back as null, so "no period" survives the
        // round trip.
        this.period = (YearMonth) in.readSerializable();
    }

    @NonNull
    String getCurrencyCode() {
        // Returns an empty string when no currency is set, while getCurrencyAsText shows the "all"
        // title in that case.
        return currency != null ? currency.getCode() : "";
    }
}
