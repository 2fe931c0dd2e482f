/*
 * Holds the three filters of the categories list (status, currency and month), where null in any
 * of them means no filtering on it. The text getters turn each filter into a label, falling back
 * to the localized "all" string. The Parcelable methods carry the state across process and
 * configuration changes.
 */
package ch.ls.si.module.categories.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Currency;
import ch.ls.si.module.categories.model.CategoryStatus;

import org.joda.time.YearMonth;

class CategoriesFilterState implements Parcelable {
    @Nullable
    private CategoryStatus status;
    @Nullable
    private Currency currency;
    @Nullable
    private YearMonth period;

    @Nullable
    public CategoryStatus getStatus() {
        return status;
    }

    public void setStatus(@Nullable CategoryStatus status) {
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

    String getStatusAsText(Context context) {
        // Status titles are string resource ids resolved through the context, whereas currency is
        // shown by its code and period as a four-digit year, a dash and a two-digit month.
        return status == null ? context.getString(R.string.filter_title_all) : context.getString(status.getTitle());
    }

    String getCurrencyAsText(Context context) {
        return currency == null ? context.getString(R.string.filter_title_all) : currency.getCode();
    }

    String getPeriodAsText(Context context) {
        return period == null ? context.getString(R.string.filter_title_all) : period.toString("yyyy-MM");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status is stored by ordinal, with -1 for null, so reordering the CategoryStatus
        // constants changes which status a saved state restores. The write order here must match
        // the read order in the Parcel constructor.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeParcelable(this.currency, flags);
        dest.writeSerializable(this.period);
    }

    CategoriesFilterState() {
    }

    private CategoriesFilterState(Parcel in) {
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : CategoryStatus.values()[tmpStatus];
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.period = (YearMonth) in.readSerializable();
    }

    public static final Parcelable.Creator<CategoriesFilterState> CREATOR = new Parcelable.Creator<CategoriesFilterState>() {
        @Override
        public CategoriesFilterState createFromParcel(Parcel source) {
            return new CategoriesFilterState(source);
        }

        @Override
        public CategoriesFilterState[] newArray(int size) {
            return new CategoriesFilterState[size];
        }
    };

    String getCurrencyCode() {
        // Returns an empty string rather than null when no currency is selected.
        return currency != null ? currency.getCode() : "";
    }
}
