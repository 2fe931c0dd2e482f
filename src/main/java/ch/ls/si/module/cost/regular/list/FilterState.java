/*
 * Holds the costs list's three optional filter choices (status, currency and period), turns each
 * into a label for the screen, and carries them through a Parcel. The setters only store values,
 * and the *AsText methods read them when the labels are drawn. The private Parcel constructor must
 * read status, currency and period in the same order that writeToParcel writes them.
 */
package ch.ls.si.module.cost.regular.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Currency;
import ch.ls.si.module.cost.regular.model.CostStatus;

import org.joda.time.YearMonth;

/**
 * Filter for the costs list. A null field means no restriction and is shown with the
 * filter_title_all text. It is Parcelable so it can be stored in saved state.
 */
class FilterState implements Parcelable {
    @Nullable
    private CostStatus status;
    @Nullable
    private Currency currency;
    @Nullable
    private YearMonth period;

    @Nullable
    public CostStatus getStatus() {
        return status;
    }

    public void setStatus(@Nullable CostStatus status) {
        this.status = status;
    }

    @Nullable
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable Currency currency) {
        this.currency = currency;
    }

    @Nullable
    public YearMonth getPeriod() {
        return period;
    }

    public void setPeriod(@Nullable YearMonth period) {
        this.period = period;
    }

    /**
     * Status labels come from the status's own string resource, so they follow the device
     * language.
     */
    String getStatusAsText(Context context) {
        return status == null ? context.getString(R.string.filter_title_all) : context.getString(status.getTitle());
    }

    String getCurrencyAsText(Context context) {
        // A currency is labelled by its bare code, not by a translated name.
        return currency == null ? context.getString(R.string.filter_title_all) : currency.getCode();
    }

    String getPeriodAsText(Context context) {
        // The period is shown as the four-digit year, a hyphen and the two-digit month.
        return period == null ? context.getString(R.string.filter_title_all) : period.toString("yyyy-MM");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status is stored as its ordinal, with -1 meaning null.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeParcelable(this.currency, flags);
        dest.writeSerializable(this.period);
    }

    /**
     * A new filter has every field null, so it restricts nothing.
     */
    FilterState() {
    }

    private FilterState(Parcel in) {
        int tmpStatus = in.readInt();
        // The ordinal maps back through CostStatus.values(), so reordering its constants changes
        // which status an earlier saved parcel restores.
        this.status = tmpStatus == -1 ? null : CostStatus.values()[tmpStatus];
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.period = (YearMonth) in.readSerializable();
    }

    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel source) {
            return new FilterState(source);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
